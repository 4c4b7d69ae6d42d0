/*
 * Builds dispatchers backed by Android Handlers, including a shared one for the main looper whose
 * handler posts asynchronous messages. createHandler chooses how to get an asynchronous handler
 * based on the platform level and falls back to a plain Handler.
 */
package dispatch.main

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import dispatch.main.d_2

@JvmField
val main: MainDispatcher? = runCatching {
    // Any exception during creation, including reflection failures on API 28 and above, leaves
    // main null instead of failing initialization.
    d_2(createHandler(Looper.getMainLooper(), true))
}.getOrNull()

@Suppress("DEPRECATION")
internal fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            // Handler.createAsync is called through reflection, and exceptions from it are not
            // caught here.
            val method = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )

            return method.invoke(
                null,
                looper
            ) as Handler
        } else {
            try {
                val constructor =
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )

                return constructor.newInstance(
                    looper,
                    null,
                    true
                )
            } catch (e: NoSuchMethodException) {
                // The hidden async constructor is not available
                return Handler(looper)
            }
        }
    }

    return Handler(looper)
}

@Volatile
private var choreographer: Choreographer? = null

fun createDispatcher(
    handler: Handler,
    name: String?
): MainDispatcher {
    return d_2(handler, name)
}
