package app.data

import androidx.lifecycle.LiveData
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * A LiveData over live query results: it emits the results when it becomes active and again after each change,
 * and listens only while it has active observers.
 */
class RealmResultsWrapper<T>(private val results: RealmResults<T>) : LiveData<RealmResults<T>>() {
    private val listener = RealmChangeListener<RealmResults<T>> { value = it }

    override fun onActive() {
        if (!results.isValid) return
        results.addChangeListener(listener)
        value = results
    }

    override fun onInactive() {
        if (results.isValid) results.removeChangeListener(listener)
    }
}
