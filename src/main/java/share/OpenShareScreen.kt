package share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import zalbevik.android.gradehelper.CommitActivity

/**
 * Opens the editor screen (CommitActivity) for the entity in the extras: "entity_type" and "entity_id" (written
 * from its caller, TimetableActions.shareTimetable, which opens a timetable's properties, entity type 8).
 */
fun openShareScreen(activity: Activity, extras: Bundle) {
    activity.startActivity(Intent(activity, CommitActivity::class.java).putExtras(extras))
}
