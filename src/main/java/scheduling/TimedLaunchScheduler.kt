/*
 * Arms one pending stop per started-work token and lets `cancel` disarm it before it fires. The
 * default delay is 90 minutes, which is 5,400,000 ms. A lock guards the token-to-runnable map
 * shared by both methods.
 */
package scheduling

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

class TimedLaunchScheduler @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
    private val lock = Any()
    private val pendingRunnables = mutableMapOf<StartStopToken, Runnable>()

    /**
     * The runnable is removed under the lock, so at most one caller gets it. An unknown or
     * already-cancelled token returns without touching the scheduler.
     */
    fun cancel(token: StartStopToken) {
        val runnable = synchronized(lock) {
            pendingRunnables.remove(token)
        } ?: return
        runnableScheduler.cancel(runnable)
    }

    // Stops the work with reason code 3 once the delay has passed, unless cancelled first.
    fun schedule(token: StartStopToken) {
        val runnable = Runnable {
            launcher.stopWorkWithReason(token, 3)
        }
        synchronized(lock) {
            pendingRunnables[token] = runnable
        }
        runnableScheduler.scheduleWithDelay(delayMillis, runnable)
    }
}
