package zalbevik.android.gradehelper.widgets

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import zalbevik.android.gradehelper.R
import java.util.concurrent.TimeUnit

/**
 * A widget of [receiver] placed on the home screen as the launcher does: its provider installed, the widget
 * created (Robolectric's ShadowAppWidgetManager sends it APPWIDGET_ENABLED and APPWIDGET_UPDATE), and its
 * size info bound to the id. Glance then runs the widget's session (a WorkManager SessionWorker on the main
 * thread) and hands its RemoteViews to the AppWidgetManager; [widgetView] is what they draw.
 */
fun placeWidget(context: Context, receiver: Class<out AppWidgetProvider>): Int {
    val widgets = shadowOf(AppWidgetManager.getInstance(context))
    val info = AppWidgetProviderInfo().apply {
        provider = ComponentName(context, receiver)
        minWidth = 320; minHeight = 320; initialLayout = R.layout.glance_default_loading_layout
    }
    widgets.addInstalledProvider(info)
    return widgets.createWidget(receiver, R.layout.glance_default_loading_layout).also { widgets.putWidgetInfo(it, info) }
}

/** Null until the widget's first RemoteViews arrive. */
fun widgetView(context: Context, id: Int): View? = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

/** The widget's lazy list (Glance's LazyColumn), once drawn. */
fun widgetList(context: Context, id: Int): ListView? = widgetView(context, id)?.let { find(it) { v -> v is ListView } } as ListView?

fun find(view: View, match: (View) -> Boolean): View? = when {
    match(view) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
    else -> null
}

/** The views under [view] that react to a click (Glance puts a clickable in a frame of its own), in layout order. */
fun clickables(view: View): List<View> = listOfNotNull(view.takeIf { it.hasOnClickListeners() }) +
    if (view is ViewGroup) (0 until view.childCount).flatMap { clickables(view.getChildAt(it)) } else emptyList()

/**
 * Starts the activity that a widget click asked for, as the system would (Glance sends the clicks of list rows
 * through its trampoline activity, which runs the action).
 */
@Suppress("UNCHECKED_CAST")
fun launchStarted(context: Context): Activity {
    val intent = shadowOf(context.applicationContext as Application).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/** Lays out a widget's list so that its rows are there to click. */
fun layOut(list: ListView) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 3000)
}

/**
 * Waits until [check] holds: WorkManager's workers run on their own threads, while Glance's session and its
 * frame clock run on the main looper, whose clock only moves when the test moves it.
 */
fun waitFor(check: () -> Boolean) {
    repeat(200) {
        if (check()) return
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }
    assertTrue("timed out", check())
}
