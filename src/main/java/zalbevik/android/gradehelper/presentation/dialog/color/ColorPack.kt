/*
 * Defines the fixed set of color palettes a color picker can offer, each pairing an id, a premium
 * flag, a theme style resource and an ordered list of swatches. Each swatch holds three color
 * resource ids (base, light and dark), not resolved ARGB values, so callers must resolve them
 * against a context before use. The companion object builds every pack once, when it is first
 * touched, and exposes them only through `default` and `all`. Two packs are free (classic with 19
 * swatches, greyscale with 5) and four are premium (pro 14, sunset 6, ocean 6, pastel 7).
 */
package zalbevik.android.gradehelper.presentation.dialog.color

import zalbevik.android.gradehelper.R

/**
 * A palette whose swatch list is fixed at construction; the vararg swatches are copied into a list
 * in the init block and never changed afterwards.
 */
class ColorPack(
    private val id: String,
    private val premium: Boolean,
    themeResId: Int,
    vararg color: Color
) {

    /**
     * Swatches contained in this pack
     * @return Copy of the list of swatches
     */
    val colors: List<Color>
        get() = ArrayList(field)

    /**
     * The resource id of the theme associated with this palette
     * @return Theme resource id
     */
    val themeResId: Int

    /**
     * One swatch as three `R.color` resource ids: the main shade and its light and dark variants,
     * in that order.
     */
    data class Color(
        val color: Int,
        val colorLight: Int,
        val colorDark: Int
    )

    /**
     * Both `colors` and `themeResId` have no initializer, so they must be assigned here; for
     * `colors`, this assignment writes the backing field that the getter copies from.
     */
    init {
        /**
         * `toList()` copies the vararg array, so later changes to the array the caller passed
         * cannot reach the pack.
         */
        this.colors = color.toList()
        this.themeResId = themeResId
    }

    /**
     * Whether the palette is exclusive to premium users
     * @return `true` if premium, `false` if free
     */
    /** The pack's name as the packs page shows it (its id, capitalised). */
    val name: String
        get() = id.replaceFirstChar { it.uppercase() }

    fun isPremium(): Boolean {
        // Set at construction only; in this file the pro, sunset, ocean and pastel packs return
        // `true`, classic and greyscale return `false`.
        return premium
    }

    /**
     * Holds the single shared instance of every pack; all of them are built together the first
     * time the companion is touched, for example by reading `default`.
     */
    companion object ColorPackCompanion {

        const val PALETTE_SIZE = 8
        /**
         * Free pack and the one `default` returns; its 19 swatches keep the order listed here,
         * which is the order `colors` returns.
         */
        private val CLASSIC = ColorPack(
            "classic",
            false,
            R.style.Theme_GradeHelper_ColorPack_Classic,
            Color(
                R.color.classic_1,
                R.color.classic_1_light,
                R.color.classic_1_dark
            ),
            Color(
                R.color.classic_2,
                R.color.classic_2_light,
                R.color.classic_2_dark
            ),
            Color(
                R.color.classic_3,
                R.color.classic_3_light,
                R.color.classic_3_dark
            ),
            Color(
                R.color.classic_4,
                R.color.classic_4_light,
                R.color.classic_4_dark
            ),
            Color(
                R.color.classic_5,
                R.color.classic_5_light,
                R.color.classic_5_dark
            ),
            Color(
                R.color.classic_6,
                R.color.classic_6_light,
                R.color.classic_6_dark
            ),
            Color(R.color.classic_7, R.color.classic_7_light, R.color.classic_7_dark),
            Color(
                R.color.classic_8,
                R.color.classic_8_light,
                R.color.classic_8_dark
            ),
            Color(
                R.color.classic_9,
                R.color.classic_9_light,
                R.color.classic_9_dark
            ),
            Color(R.color.classic_10, R.color.classic_10_light, R.color.classic_10_dark),
            Color(
                R.color.classic_11,
                R.color.classic_11_light,
                R.color.classic_11_dark
            ),
            Color(R.color.classic_12, R.color.classic_12_light, R.color.classic_12_dark),
            Color(R.color.classic_13, R.color.classic_13_light, R.color.classic_13_dark),
            Color(R.color.classic_14, R.color.classic_14_light, R.color.classic_14_dark),
            Color(R.color.classic_15, R.color.classic_15_light, R.color.classic_15_dark),
            Color(R.color.classic_16, R.color.classic_16_light, R.color.classic_16_dark),
            Color(R.color.classic_17, R.color.classic_17_light, R.color.classic_17_dark),
            Color(R.color.classic_18, R.color.classic_18_light, R.color.classic_18_dark),
            Color(R.color.classic_19, R.color.classic_19_light, R.color.classic_19_dark)
        )
        /**
         * Free pack with five swatches.
         */
        private val GREYSCALE = ColorPack(
            "greyscale",
            false,
            R.style.Theme_GradeHelper_ColorPack_Greyscale,
            Color(
                R.color.greyscale_1,
                R.color.greyscale_1_light,
                R.color.greyscale_1_dark
            ),
            Color(
                R.color.greyscale_2,
                R.color.greyscale_2_light,
                R.color.greyscale_2_dark
            ),
            Color(
                R.color.greyscale_3,
                R.color.greyscale_3_light,
                R.color.greyscale_3_dark
            ),
            Color(
                R.color.greyscale_4,
                R.color.greyscale_4_light,
                R.color.greyscale_4_dark
            ),
            Color(
                R.color.greyscale_5,
                R.color.greyscale_5_light,
                R.color.greyscale_5_dark
            )
        )
        /**
         * Premium pack with 14 swatches.
         */
        private val PRO = ColorPack(
            "pro",
            true,
            R.style.Theme_GradeHelper_ColorPack_Pro,
            Color(
                R.color.pro_1,
                R.color.pro_1_light,
                R.color.pro_1_dark
            ),
            Color(
                R.color.pro_2,
                R.color.pro_2_light,
                R.color.pro_2_dark
            ),
            Color(
                R.color.pro_3,
                R.color.pro_3_light,
                R.color.pro_3_dark
            ),
            Color(
                R.color.pro_4,
                R.color.pro_4_light,
                R.color.pro_4_dark
            ),
            Color(
                R.color.pro_5,
                R.color.pro_5_light,
                R.color.pro_5_dark
            ),
            Color(
                R.color.pro_6,
                R.color.pro_6_light,
                R.color.pro_6_dark
            ),
            Color(R.color.pro_7, R.color.pro_7_light, R.color.pro_7_dark),
            Color(
                R.color.pro_8,
                R.color.pro_8_light,
                R.color.pro_8_dark
            ),
            Color(
                R.color.pro_9,
                R.color.pro_9_light,
                R.color.pro_9_dark
            ),
            Color(R.color.pro_10, R.color.pro_10_light, R.color.pro_10_dark),
            Color(
                R.color.pro_11,
                R.color.pro_11_light,
                R.color.pro_11_dark
            ),
            Color(R.color.pro_12, R.color.pro_12_light, R.color.pro_12_dark),
            Color(R.color.pro_13, R.color.pro_13_light, R.color.pro_13_dark),
            Color(R.color.pro_14, R.color.pro_14_light, R.color.pro_14_dark)
        )
        /**
         * Premium pack with six swatches.
         */
        private val SUNSET = ColorPack(
            "sunset",
            true,
            R.style.Theme_GradeHelper_ColorPack_Sunset,
            Color(
                R.color.sunset_1,
                R.color.sunset_1_light,
                R.color.sunset_1_dark
            ),
            Color(
                R.color.sunset_2,
                R.color.sunset_2_light,
                R.color.sunset_2_dark
            ),
            Color(
                R.color.sunset_3,
                R.color.sunset_3_light,
                R.color.sunset_3_dark
            ),
            Color(
                R.color.sunset_4,
                R.color.sunset_4_light,
                R.color.sunset_4_dark
            ),
            Color(
                R.color.sunset_5,
                R.color.sunset_5_light,
                R.color.sunset_5_dark
            ),
            Color(
                R.color.sunset_6,
                R.color.sunset_6_light,
                R.color.sunset_6_dark
            )
        )
        /**
         * Premium pack with six swatches.
         */
        private val OCEAN = ColorPack(
            "ocean",
            true,
            R.style.Theme_GradeHelper_ColorPack_Ocean,
            Color(
                R.color.ocean_1,
                R.color.ocean_1_light,
                R.color.ocean_1_dark
            ),
            Color(
                R.color.ocean_2,
                R.color.ocean_2_light,
                R.color.ocean_2_dark
            ),
            Color(
                R.color.ocean_3,
                R.color.ocean_3_light,
                R.color.ocean_3_dark
            ),
            Color(
                R.color.ocean_4,
                R.color.ocean_4_light,
                R.color.ocean_4_dark
            ),
            Color(
                R.color.ocean_5,
                R.color.ocean_5_light,
                R.color.ocean_5_dark
            ),
            Color(
                R.color.ocean_6,
                R.color.ocean_6_light,
                R.color.ocean_6_dark
            )
        )
        /**
         * Premium pack with seven swatches.
         */
        private val PASTEL = ColorPack(
            "pastel",
            true,
            R.style.Theme_GradeHelper_ColorPack_Pastel,
            Color(
                R.color.pastel_1,
                R.color.pastel_1_light,
                R.color.pastel_1_dark
            ),
            Color(
                R.color.pastel_2,
                R.color.pastel_2_light,
                R.color.pastel_2_dark
            ),
            Color(
                R.color.pastel_3,
                R.color.pastel_3_light,
                R.color.pastel_3_dark
            ),
            Color(
                R.color.pastel_4,
                R.color.pastel_4_light,
                R.color.pastel_4_dark
            ),
            Color(
                R.color.pastel_5,
                R.color.pastel_5_light,
                R.color.pastel_5_dark
            ),
            Color(
                R.color.pastel_6,
                R.color.pastel_6_light,
                R.color.pastel_6_dark
            ),
            Color(
                R.color.pastel_7,
                R.color.pastel_7_light,
                R.color.pastel_7_dark
            )
        )

        /**
         * Returns the same CLASSIC instance on every read, so it compares equal by reference to
         * the first entry of `all`.
         */
        val default: ColorPack
            get() = CLASSIC

        /**
         * Builds a new array on each read, so callers may reorder or overwrite it without touching
         * the shared packs; the order is classic, greyscale, pro, sunset, ocean, pastel.
         */
        val all: Array<ColorPack>
            get() = arrayOf(
                default,
                GREYSCALE,
                PRO,
                SUNSET,
                OCEAN,
                PASTEL
            )
    }
}
