package realm

import android.content.Context
import app.data.plannerQuery
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * Missing from the first commit; written from its caller, PlannersActivity: the planners kept in the
 * local (not synced) store, which a move to the synced store would carry over.
 */
object RealmPlannerQuery {
    suspend fun getPlanners(context: Context): List<Planner> =
        (context.applicationContext as MyApplication).createDatabase().getLocalRealm()
            ?.plannerQuery()?.getAllPlanners().orEmpty()
}
