/*
 * Keeps the teachers whose id appears in teacherIds, in the teachers list's own order; a null
 * argument gives an empty list.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Teacher

internal object FilterTeachers : (List<String>?, List<Teacher>?) -> List<Teacher> {
    override fun invoke(teacherIds: List<String>?, teachers: List<Teacher>?): List<Teacher> {
        return teachers?.filter { teacherIds?.contains(it.id) ?: false } ?: emptyList()
    }
}
