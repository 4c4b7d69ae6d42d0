/*
 * Gives every widget root a full-size, padded background and draws widget text as bitmaps instead
 * of Glance text. AppWidgetBox and AppWidgetColumn both start from appWidgetBackgroundModifier and
 * chain the caller's modifier after it. GlanceText resolves colours and a typeface from the local
 * context, turns its size into pixels with scaledPx, and has WidgetTextRenderer.render draw the
 * bitmap. It then shows the bitmap as an Image whose width is converted back to dp with pxToDp.
 * Everything here reads LocalContext, so it must run inside a Glance composition.
 */
package app.widgets.glance

import android.graphics.Typeface
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider
import zalbevik.android.gradehelper.utilities.FontUtils
import java.util.Locale
import zalbevik.android.gradehelper.R

/**
 * A Glance [Box] that applies [appWidgetBackgroundModifier] before [modifier].
 */
@Composable
fun AppWidgetBox(
    modifier: GlanceModifier = GlanceModifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable () -> Unit
) {
    Box(
        modifier = appWidgetBackgroundModifier().then(modifier),
        contentAlignment = contentAlignment,
        content = content
    )
}

/**
 * A Glance [Column] that applies [appWidgetBackgroundModifier] before [modifier].
 */
@Composable
fun AppWidgetColumn(
    modifier: GlanceModifier = GlanceModifier,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = appWidgetBackgroundModifier().then(modifier),
        verticalAlignment = verticalAlignment,
        horizontalAlignment = horizontalAlignment,
        content = content
    )
}

/**
 * Renders a text label into a bitmap using [WidgetTextRenderer] and shows it as an image.
 *
 * Text is sized by [fontSize] (in sp units) relative to the device display density.
 *
 * @param backgroundColor When set, the bitmap is opaque and filled with this colour.
 *   Pass `null` (the default) when no background is needed.
 */
@Composable
fun GlanceText(
    modifier: GlanceModifier = GlanceModifier,
    text: String,
    color: ColorProvider,
    backgroundColor: ColorProvider? = null,
    fontSize: Int,
    typeface: Typeface? = null,
    maxWidth: Int? = null,
    maxLines: Int = Int.MAX_VALUE,
    strikeThrough: Boolean = false
) {
    // Colours become plain ARGB ints here, resolved against the current context, because the
    // renderer draws on an Android Canvas, not through Glance.
    val textColor = color.getColor(LocalContext.current).toArgb()
    val textBackgroundColor = backgroundColor?.getColor(LocalContext.current)?.toArgb()
    // Typeface fallback order: the explicit argument, then FontUtils' typeface for this context,
    // then Typeface.DEFAULT if that also yields null.
    val resolvedTypeface = (typeface ?: FontUtils.loadTypefaceOne(LocalContext.current)) ?: Typeface.DEFAULT
    // Size example: fontSize 14 at density 2.0 and fontScale 1.15 gives 14 * 2.0 * 1.15 = 32.2 px;
    // maxWidth is passed on unchanged, so callers give it in pixels.
    val bitmap = WidgetTextRenderer.render(
        text = text,
        typeface = resolvedTypeface,
        textSize = fontSize.scaledPx,
        color = textColor,
        backgroundColor = textBackgroundColor,
        strikeThrough = strikeThrough,
        maxWidth = maxWidth,
        maxLines = maxLines
    )
    // Width example: a 300 px bitmap at density 2.0 becomes 150.dp, so the image shows at its
    // drawn size; contentDescription is null, so the image carries no accessibility text.
    Image(
        provider = ImageProvider(bitmap),
        contentDescription = null,
        modifier = modifier.width(bitmap.width.pxToDp)
    )
}

/**
 * Rounds the corners with the system widget radius on API 31+, 16dp otherwise.
 */
fun GlanceModifier.appWidgetBackgroundCornerRadius(): GlanceModifier {
    // The android.R.dimen.system_app_widget_background_radius resource exists only from API 31, so
    // older versions fall back to a fixed radius.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        cornerRadius(android.R.dimen.system_app_widget_background_radius)
    } else {
        cornerRadius(16.dp)
    }
}

/**
 * Full-size padded widget background: the theme's widget background colour on API 31+,
 * a drawable background on older versions.
 */
@Composable
fun appWidgetBackgroundModifier(
    horizontalPadding: Dp = 16.dp,
    verticalPadding: Dp = 12.dp
): GlanceModifier {
    // Both branches share fillMaxSize, the default 16dp by 12dp padding and appWidgetBackground;
    // only API 31+ uses the theme colour and the rounded corners.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        GlanceModifier.fillMaxSize()
            .padding(horizontal = horizontalPadding, vertical = verticalPadding)
            .appWidgetBackground()
            .background(GlanceTheme.colors.widgetBackground)
            .appWidgetBackgroundCornerRadius()
    } else {
        GlanceModifier.fillMaxSize()
            .padding(horizontal = horizontalPadding, vertical = verticalPadding)
            .appWidgetBackground()
            .background(ImageProvider(R.drawable.widget_background))
    }
}

/**
 * Divides raw pixels by display density, e.g. 90 at density 3.0 gives 30.dp; it is composable only
 * because it reads LocalContext.
 */
private val Int.pxToDp: Dp
    @Composable
    get() = (this / LocalContext.current.resources.displayMetrics.density).dp

/**
 * Multiplies by both density and the user's font scale, so text follows the system font-size
 * setting like sp units.
 */
private val Int.scaledPx: Float
    @Composable
    get() {
        val fontScale = LocalContext.current.resources.configuration.fontScale
        return this * LocalContext.current.resources.displayMetrics.density * fontScale
    }

/**
 * On API 24+ the configuration holds a locale list and the first entry is used; older versions
 * expose only the single deprecated locale.
 */
@Composable
fun localLocale(): Locale {
    val configuration = LocalContext.current.resources.configuration
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.locales[0]
    } else {
        @Suppress("DEPRECATION")
        configuration.locale
    }
}

/**
 * Formats the resource string with args through Context.getString, using the widget's context
 * instead of a Compose resource lookup.
 */
@Composable
fun stringResource(id: Int, vararg args: Any): String = LocalContext.current.getString(id, *args)
