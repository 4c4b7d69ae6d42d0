/*
 * Completes a waiting coroutine with the outcome of a Firebase token task, which is either the
 * token text or the exception.
 */
package app.data

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class JwtCompleteListener(
    private val continuation: CancellableContinuation<Any?>,
) : OnCompleteListener<GetTokenResult> {

    override fun onComplete(jwtResult: Task<GetTokenResult>) {
        try {
            // Task.getResult throws when the task failed, and the catch forwards that exception.
            // Both isCompleted checks skip a continuation that has already ended, for example one
            // cancelled by the timeout, because resuming it again would throw.
            if (!continuation.isCompleted) {
                continuation.resume(
                    jwtResult
                        .result
                        .token
                )
            }
        } catch (e: Exception) {
            if (!continuation.isCompleted) {
                continuation.resumeWithException(e)
            }
        }
    }
}
