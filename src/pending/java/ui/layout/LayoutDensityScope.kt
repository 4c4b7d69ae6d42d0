/*
 * Implements e_2 by forwarding density, x0 and layout direction to a replaceable densityProvider,
 * and builds LayoutContent objects from paint lambdas.
 */
package ui.layout

import U0.e_2
import U0.v_2
import l0.c_2

class LayoutDensityScope : e_2 {
    var drawScope: c_2? = null
    var densityProvider: DensityProvider = DensityDefaults.densityProvider

    val contentSize: Long
        get() = densityProvider.size

    override val density: Float
        get() = densityProvider.density.density

    override fun x0(): Float {
        return densityProvider.density.x0()
    }

    val layoutDirection: v_2
        get() = densityProvider.layoutDirection

    //region Content provisioning

    var content: LayoutContent? = null
    var contentProvider: (() -> Any?)? = null

    // Runs paint first, then draws the wrapped content on top of it.
    fun wrapContent(paint: (c_2) -> Unit): LayoutContent {
        return createContent {
            paint(it)
            it.h1()
        }
    }

    /**
     * Each call overwrites content, so content only ever holds the most recently created
     * LayoutContent, including ones made through wrapContent.
     */
    fun createContent(paint: (c_2) -> Unit): LayoutContent {
        return LayoutContent(paint).also {
            content = it
        }
    }

    //endregion
}
