package app.model

import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable

/**
 * An invitation to a shared timetable as the invitation sheet shows it (written from that caller): who invited,
 * to which timetable, and whether it can still be answered. The repository hands out only invitations that can
 * (others come back as an error code), so one made from a timetable is pending.
 */
class CollaborativeTimetableInvite(val inviterName: String, val timetableName: String, val status: Status) {
    enum class Status { PENDING }

    companion object {
        /** Only a timetable's owner can invite (CollaborativeRepository.createInvitation); profiles are not stored, so the owner's id names them. */
        fun of(timetable: CollaborativeTimetable) = CollaborativeTimetableInvite(
            timetable.roles.entries.firstOrNull { it.value == "owner" }?.key.orEmpty(),
            timetable.title,
            Status.PENDING
        )
    }
}
