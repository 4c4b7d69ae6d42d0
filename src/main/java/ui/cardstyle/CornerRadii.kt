/*
 * Holds four corner radii, taken as dp by cardCustomMaterialStyle, plus four preset combinations
 * of 4 and 12.
 */
package ui.cardstyle

data class CornerRadii(val topStart: Float, val bottomStart: Float, val bottomEnd: Float, val topEnd: Float) {

    /**
     * Overrides only the text form; equality, hashCode and copy still come from the four
     * constructor values.
     */
    override fun toString(): String {
        return "RectangleCornerRadii(topStart=${this.topStart}, bottomStart=${this.bottomStart}, bottomEnd=${this.bottomEnd}, topEnd=${this.topEnd})"
    }

    companion object {
        val SMALL = CornerRadii(
            topStart = 4f,
            bottomStart = 4f,
            bottomEnd = 4f,
            topEnd = 4f
        )

        val LARGE = CornerRadii(
            topStart = 12f,
            bottomStart = 12f,
            bottomEnd = 12f,
            topEnd = 12f
        )

        /**
         * Rounds both top corners at 12 and both bottom corners at 4.
         */
        val START_LARGE = CornerRadii(
            topStart = 12f,
            bottomStart = 4f,
            bottomEnd = 4f,
            topEnd = 12f
        )

        /**
         * The reverse of START_LARGE: 4 on both top corners, 12 on both bottom corners.
         */
        val END_LARGE = CornerRadii(
            topStart = 4f,
            bottomStart = 12f,
            bottomEnd = 12f,
            topEnd = 4f
        )
    }
}
