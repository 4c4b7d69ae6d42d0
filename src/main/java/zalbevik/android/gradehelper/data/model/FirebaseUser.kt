package zalbevik.android.gradehelper.data.model

/**
 * One cached member of a shared timetable: a row of FirebaseUserDatabase's `firebaseUser` table,
 * whose `uid` column holds [id].
 */
data class FirebaseUser(
    val id: String,
    val displayName: String? = null,
    val email: String? = null,
)
