package navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import zalbevik.android.gradehelper.CommitActivity

/**
 * Opens an entity's editor from an activity (missing from the first commit; written from its caller,
 * HolidayManagerActivity): CommitActivity with the caller's extras ("entity_type", "entity_id").
 */
object EntityNavigator {
    fun start(activity: Activity, extras: Bundle) {
        activity.startActivity(Intent(activity, CommitActivity::class.java).putExtras(extras))
    }
}
