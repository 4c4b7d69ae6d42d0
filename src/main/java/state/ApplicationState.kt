package state

import android.app.Application

/**
 * The application that the editors register through BaseCommitFragment.initApplicationState (missing from
 * the first commit; written from that call): kept so that code without a context can reach it.
 */
object ApplicationState {
    var application: Application? = null
        private set

    fun initialize(application: Application) {
        this.application = application
    }
}
