/*
 * Offers a scroll capture target for the chosen scrollable node when the platform asks for one.
 * startLanreVan collects candidate nodes under the container's root and sorts them. It keeps
 * the last node and wraps it in a LanreVanCallbackImpl, which reports back to this controller
 * as its listener. Between onCaptureStarted and onCaptureEnded, isCapturing reads true.
 */
package lanrevan

import android.graphics.Point
import android.view.ScrollCaptureTarget
import android.view.View
import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.unit.roundToIntRect
import java.util.function.Consumer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import layout.getClipRect
import semantics.ScrollContainer

internal class LanreVanController : LanreVanCallbackImpl.CaptureListener {

    /**
     * Backed by Compose snapshot state, so composables that read it recompose when a capture
     * starts or ends; only the listener callbacks change it.
     */
    var isCapturing by mutableStateOf(false)
        private set

    override fun onCaptureStarted() {
        isCapturing = true
    }

    override fun onCaptureEnded() {
        isCapturing = false
    }

    /**
     * Collects the scroll candidates below the root node, sorts them and offers the last one
     * to [consumer] as a scroll capture target.
     */
    internal fun startLanreVan(
        view: View,
        container: ScrollContainer,
        coroutineContext: CoroutineContext,
        consumer: Consumer<ScrollCaptureTarget>,
    ) {
        val nodes = mutableVectorOf<PlannerStateFlags>().apply {
            container.rootNode().collectNodes { n ->
                add(n)
            }
        }
        // Sorts ascending by order(), then by viewportBounds().e(), so lastOrNull picks the
        // greatest: of nodes with orders 1, 2 and 2, the order-2 node with the larger e() wins.
        nodes.sortWith(compareBy<PlannerStateFlags>({ it.order() }, { it.viewportBounds().e() }))
        val scrollableNode = nodes.lastOrNull()

        // With no candidates the consumer is never called, so no target is offered.
        if (scrollableNode == null) {
            return
        }

        // A fresh scope over the caller's context, handed to the callback for its work.
        val scope = CoroutineScope(coroutineContext)
        val callback = LanreVanCallbackImpl(
            node = scrollableNode.node(),
            scope = scope,
            listener = this,
            containerInfo = scrollableNode.viewportBounds()
        )
        // The clip rect in float pixels, rounded to whole pixels for the platform rect passed to
        // the constructor.
        val scrollBounds = scrollableNode.coordinates().getClipRect().roundToIntRect().toAndroidRect()
        // The point comes from the x and y of viewportBounds().i().
        val localVisibleRect = scrollableNode.viewportBounds().i().let { Point(it.x, it.y) }
        val lanreVanTarget = ScrollCaptureTarget(
            view, scrollBounds, localVisibleRect, callback
        )
        // Replaces the constructor's clip-rect bounds, so the target reports the viewport bounds.
        lanreVanTarget.scrollBounds = scrollableNode.viewportBounds().toAndroidRect()
        consumer.accept(lanreVanTarget)
    }
}
