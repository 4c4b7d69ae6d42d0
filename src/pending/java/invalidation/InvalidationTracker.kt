/*
 * Queues attach, update and detach requests as node and callback pairs and defers their processing
 * to the owner's layout-completed hook. Only the first request after a dispatch registers a
 * listener; later requests just append. dispatchChanges handles detach entries first, then attach
 * and update entries. It walks each qualifying subtree into one shared set, empties every queue,
 * and only then calls onInvalidated on the collected nodes.
 */
package invalidation

import androidx.compose.ui.Modifier
import collection.MutableVector
import node.DelegatableNode
import node.DelegatingNode
import node.LayoutNodeEntry
import node.NodeKind
import node.NodeUtils
import node.Owner
import util.Preconditions

/**
 * Collects nodes scheduled on attach, detach and update together with their [CallbackHolder]s
 * and, once the [Owner] reports that layout has completed, invalidates the matching
 * [DelegatableNode]s.
 */
internal class InvalidationTracker(private val owner: Owner) {
    /**
     * Nodes and callbacks are kept in parallel vectors: index i of one pairs with index i of the
     * other, so every add must go to both.
     */
    private val attachNodes = MutableVector(arrayOfNulls<DelegatableNode>(16), 0)
    private val attachCallbacks = MutableVector(arrayOfNulls<CallbackHolder>(16), 0)
    /**
     * Detach entries hold the LayoutNodeEntry from NodeUtils.nodeOf, not the node passed in.
     */
    private val detachNodes = MutableVector(arrayOfNulls<LayoutNodeEntry>(16), 0)
    private val detachCallbacks = MutableVector(arrayOfNulls<CallbackHolder>(16), 0)

    /**
     * True while a layout-completed listener is pending, so at most one is registered at a time.
     */
    private var isScheduled = false

    fun scheduleAttach(node: DelegatableNode, callback: CallbackHolder) {
        attachNodes.add(node)
        attachCallbacks.add(callback)
        scheduleDispatch()
    }

    fun scheduleDispatch() {
        // Repeated requests before layout completes share the single pending dispatch.
        if (isScheduled) return
        isScheduled = true
        owner.registerOnLayoutCompleted { dispatchChanges() }
    }

    fun scheduleDetach(node: DelegatableNode, callback: CallbackHolder) {
        detachNodes.add(NodeUtils.nodeOf(node))
        detachCallbacks.add(callback)
        scheduleDispatch()
    }

    fun scheduleUpdate(node: DelegatableNode, callback: CallbackHolder) {
        // Updates go into the attach queue and are processed exactly like attaches.
        attachNodes.add(node)
        attachCallbacks.add(callback)
        scheduleDispatch()
    }

    fun dispatchChanges() {
        // Reset first, so any request made from here on registers a fresh listener instead of
        // being dropped.
        isScheduled = false
        val callbackAndNode = hashSetOf<DelegatableNode>()
        val detachedCount = detachNodes.size
        for (i in 0 until detachedCount) {
            val node = detachNodes.content[i] as LayoutNodeEntry
            val callback = detachCallbacks.content[i] as CallbackHolder
            // Entries whose coordinator's node fails w1() are skipped, but are still cleared
            // below.
            if (node.coordinator().node().w1()) {
                collectInvalidatedNodes(
                    node = node.coordinator().node(),
                    callback = callback,
                    callbackAndNodes = callbackAndNode
                )
            }
        }

        // Both vectors are cleared together, so the pairing stays aligned for the next batch.
        detachNodes.clear()
        detachCallbacks.clear()
        val attachedCount = attachNodes.size
        for (i in 0 until attachedCount) {
            val node: Modifier.Node = attachNodes.content[i] as DelegatableNode
            val callback = attachCallbacks.content[i] as CallbackHolder
            if (node.w1()) {
                collectInvalidatedNodes(
                    node = node,
                    callback = callback,
                    callbackAndNodes = callbackAndNode
                )
            }
        }

        attachNodes.clear()
        attachCallbacks.clear()

        // Runs after every queue is empty, so the whole batch is collected before any node is
        // invalidated.
        callbackAndNode.forEach { it.onInvalidated() }
    }

    /**
     * Walks the subtree below [node] and stores every [DelegatableNode] whose delegate is a
     * [CallbackConsumer] and whose callbacks contain [callback].
     *
     * @param [node] the node whose subtree will be walked.
     * @param [callback] the callback to look for.
     * @param [callbackAndNodes] The set to write the found nodes into. They are invalidated after
     * the traversal, so each node is invalidated only once.
     */
    private fun collectInvalidatedNodes(
        node: Modifier.Node,
        callback: CallbackHolder,
        callbackAndNodes: MutableSet<DelegatableNode>
    ) {
        // Only nodes whose m1() or r1() bits overlap this mask are examined further.
        val mask = NodeKind.mask(32)
        // Calls Preconditions.fail when node.D0().w1() is false.
        if (!node.D0().w1()) {
            Preconditions.fail("visitSubtreeIf called on an unattached node")
        }
        // An explicit stack instead of recursion; nodes are taken from its end, so the walk is
        // depth first.
        val stack = MutableVector(arrayOfNulls<Modifier.Node>(16), 0)
        val child = node.D0().n1()
        // The walk starts from D0()'s n1() when there is one, otherwise from its layout-node
        // children.
        if (child == null) {
            NodeUtils.addLayoutNodeChildren(stack, node.D0())
        } else {
            stack.add(child)
        }
        branches@ while (stack.isNotEmpty()) {
            val next = stack.removeAt(stack.size - 1)
            // A node without mask bits is skipped, but its layout children are still pushed below.
            if (next.m1() and mask != 0) {
                var current: Modifier.Node? = next
                while (current != null) {
                    if (current.r1() and mask != 0) {
                        var delegatable: Modifier.Node? = current
                        var delegates: MutableVector<Modifier.Node>? = null
                        while (delegatable != null) {
                            // An ObserverModifierNode is collected only if it is also a
                            // DelegatableNode, its delegate is a CallbackConsumer and its
                            // callbacks contain this callback.
                            if (delegatable is ObserverModifierNode) {
                                if (delegatable is DelegatableNode && delegatable.delegate is CallbackConsumer &&
                                    delegatable.callbacks().contains(callback)
                                ) {
                                    callbackAndNodes.add(delegatable)
                                }
                                // Once the hooks report the callback, nothing below this node is walked
                                if (delegatable.hooks().add(callback)) {
                                    // This also abandons the rest of current's n1() chain and
                                    // skips pushing next's layout children.
                                    continue@branches
                                }
                            } else if (delegatable.r1() and mask != 0 && delegatable is DelegatingNode) {
                                // Follow a single matching delegate directly, queue the rest
                                var count = 0
                                // Example: with one matching delegate A, delegatable becomes A and
                                // the loop re-examines it. With matching A and B, both go into
                                // delegates and delegatable becomes null.
                                var candidate = delegatable.firstDelegate()
                                while (candidate != null) {
                                    if (candidate.r1() and mask != 0) {
                                        count++
                                        if (count == 1) {
                                            delegatable = candidate
                                        } else {
                                            if (delegates == null) {
                                                delegates = MutableVector(arrayOfNulls<Modifier.Node>(16), 0)
                                            }
                                            if (delegatable != null) {
                                                delegates.add(delegatable)
                                                delegatable = null
                                            }
                                            delegates.add(candidate)
                                        }
                                    }
                                    candidate = candidate.n1()
                                }
                                if (count == 1) {
                                    continue
                                }
                            }
                            // Takes the next queued delegate; the inner loop ends once this yields
                            // null.
                            delegatable = NodeUtils.pop(delegates)
                        }
                    }
                    current = current.n1()
                }
            }
            // Children are pushed whether or not next matched the mask, so deeper matches are
            // still found.
            NodeUtils.addLayoutNodeChildren(stack, next)
        }
    }
}
