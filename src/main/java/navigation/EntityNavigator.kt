package navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import zalbevik.android.gradehelper.CommitActivity

/**
 * Opens an entity's editor (missing from the first commit; written from its callers,
 * HolidayManagerActivity, SubjectActivity and SubjectDashboardFragment): CommitActivity with the
 * caller's extras ("entity_type", "entity_id").
 */
object EntityNavigator {
    fun start(activity: Activity, extras: Bundle) {
        activity.startActivity(Intent(activity, CommitActivity::class.java).putExtras(extras))
    }

    fun open(activity: Activity, extras: Bundle) = start(activity, extras)

    fun open(fragment: Fragment, extras: Bundle) = start(fragment.requireActivity(), extras)
}
