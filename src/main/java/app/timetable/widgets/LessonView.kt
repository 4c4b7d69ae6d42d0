/*
 * Written from the timetable widgets' callers (TimetableDayWidget, TimetableUpcomingClassWidget,
 * TimetableComboWidget): a lesson row, and the two screens their icons open.
 */
package app.timetable.widgets

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider
import app.navigation.NavigationIdentifier
import app.widgets.glance.GlanceText
import app.widgets.glance.GlanceTheme
import timetable.LessonWithOccurrenceIdAndDate
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.utilities.FontUtils

/** The lesson's subject (or title) in its colour, its time range and its room. */
@Composable
fun LessonView(modifier: GlanceModifier = GlanceModifier, lesson: LessonWithOccurrenceIdAndDate) {
    val context = LocalContext.current
    // The subject's name is preferred over the lesson's own title. With neither, the row shows an
    // empty name instead of failing.
    val name = lesson.lesson.subject?.name ?: lesson.lesson.title.orEmpty()
    // The colour uses the same order: the subject's colour, then the lesson's. With neither, color
    // stays null and the name below falls back to the theme's primary colour. The Int is read as
    // an ARGB value by Color(Int).
    val color = (lesson.lesson.subject?.color ?: lesson.lesson.color)?.let { ColorProvider(Color(it)) }
    Column(modifier = modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        GlanceText(
            text = name,
            color = color ?: GlanceTheme.colors.primary,
            fontSize = 15,
            typeface = FontUtils.loadTypefaceOne(context),
            maxLines = 1
        )
        Spacer(GlanceModifier.height(2.dp))
        Row {
            GlanceText(
                text = lesson.formatRange(context),
                color = GlanceTheme.colors.onSurfaceVariant,
                fontSize = 13,
                maxLines = 1
            )
            // The room and the 8dp spacer before it are left out when the room is null, empty or
            // whitespace only, so no gap trails the time range.
            val room = lesson.lesson.room
            if (!room.isNullOrBlank()) {
                Spacer(GlanceModifier.width(8.dp))
                GlanceText(text = room, color = GlanceTheme.colors.onSurfaceVariant, fontSize = 13, maxLines = 1)
            }
        }
    }
}

/** MainActivity on the timetable, as openMainAgenda opens it on the agenda. */
fun openTimetable(context: Context) {
    // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity, for example a
    // widget's context. CLEAR_TASK drops the app's existing task, so MainActivity starts fresh and
    // reads this extra.
    context.startActivity(Intent(context, MainActivity::class.java).apply {
        putExtra("k_override_identifier", NavigationIdentifier.TIMETABLE.code)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    })
}

/** The lesson editor (entity type 3) in a new task. */
fun Context.openCommitActivity() {
    // Only NEW_TASK is set here, not CLEAR_TASK, so any task the app already has stays under the
    // editor.
    startActivity(Intent(this, CommitActivity::class.java).apply {
        putExtra("entity_type", 3)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    })
}
