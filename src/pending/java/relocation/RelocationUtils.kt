package relocation

import androidx.compose.foundation.relocation.b_2
import geometry.Rect
import geometry.RectUtils
import layout.LayoutCoordinates
import node.LayoutNode
import node.NodeUtils
import unit.SizeUtils

/**
 * Asks the [BringIntoViewResponder] found for [node] to bring it into view.
 *
 * @param node the node to bring into view. Nothing happens while it is not attached.
 * @param rect the bounds to bring into view. If null, the bounds are taken from the size of the
 * node's [LayoutCoordinates] while they are attached.
 */
public suspend fun bringIntoViewIfNeeded(
    node: LayoutNode,
    rect: Rect? = null,
) {
    if (!node.getNode().w1()) return
    val localBringIntoViewCoordinates = NodeUtils.coordinatorOf(node)
    val responder = b_2.c(node)
    // With no responder found, nothing is requested.
    responder?.bringChildIntoView(localBringIntoViewCoordinates) {
        // Evaluated when the responder runs the lambda; yields null if no rect was passed and the
        // coordinates have detached by then.
        rect ?: localBringIntoViewCoordinates.takeIf { it.isAttached }?.let { c: LayoutCoordinates ->
            RectUtils.toRect(
                SizeUtils.toSize(c.size)
            )
        }
    }
}
