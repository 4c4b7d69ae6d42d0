package core

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The start-up step MyApplication.onCreate runs once its services are configured. The first commit
 * gives it no other caller and no task beyond being run once per process, which is what it does.
 */
class StartupManager private constructor() {
    private val initialized = AtomicBoolean(false)

    /** Returns whether this call was the one that ran start-up; later calls do nothing. */
    fun initialize(): Boolean = initialized.compareAndSet(false, true)

    companion object {
        private val instance = StartupManager()

        @JvmStatic
        fun getInstance(): StartupManager = instance
    }
}
