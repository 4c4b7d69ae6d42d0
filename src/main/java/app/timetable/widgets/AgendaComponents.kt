/*
 * Builds the Glance pieces of an agenda app widget: a date header per day, a placeholder for an
 * empty day, and an event row made of a checkbox, a title, an optional note and an icon bar, with
 * each row followed by a divider. Text widths start from LocalSize minus fixed paddings and are
 * converted to pixels with the display density before they go to GlanceText. EventView passes its
 * width on to EventContentBar, which subtracts the icons it has drawn. Tapping a row opens
 * MainActivity on the agenda, while the checkbox runs the Action the caller supplies.
 * openWidgetAddActivity starts AgendaWidgetAddActivity in a new, cleared task.
 */
package app.timetable.widgets

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.utilities.FontUtils
import zalbevik.android.gradehelper.widgets.agenda.AgendaWidgetAddActivity
import app.navigation.NavigationIdentifier
import formatting.DateFormats
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.todayIn
import app.widgets.glance.GlanceText
import app.widgets.glance.GlanceTheme as WidgetTheme
import app.widgets.glance.stringResource as getString
import view.extensions.StringUtils
import kotlin.math.roundToInt

@Composable
fun DateEmptyView() {
    val context = LocalContext.current
    val size = LocalSize.current
    val density = context.resources.displayMetrics.density
    // Width available for the text, in pixels
    val textWidth = ((size.width - 16.dp * 2).value * density).roundToInt()

    Column {
        // The whole text block is clickable and opens the agenda screen, even when there are no
        // events.
        Column(
            modifier = GlanceModifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 8.dp)
                .clickable { openMainAgenda(context) }
        ) {
            GlanceText(
                text = getString(R.string.agenda_widget_empty),
                color = WidgetTheme.colors.secondary,
                fontSize = 15,
                typeface = FontUtils.loadTypefaceThree(context),
                maxWidth = textWidth,
                maxLines = 1
            )
            Spacer(GlanceModifier.height(12.dp))
        }
        // The divider sits in its own padded column. This insets it by 16dp on each side, the same
        // inset EventView gives its divider.
        Column(modifier = GlanceModifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            EventDivider()
        }
    }
}

@Composable
fun DateHeader(date: LocalDate, modifier: GlanceModifier = GlanceModifier) {
    val today = getString(R.string.today)
    val tomorrow = getString(R.string.tomorrow)
    val context = LocalContext.current
    val size = LocalSize.current
    val density = context.resources.displayMetrics.density
    // Width available for the text, in pixels
    val padding = ((size.width - 16.dp * 2).value * density).roundToInt()
    Box(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 8.dp)
    ) {
        GlanceText(
            text = date.formatDate(today, tomorrow),
            color = WidgetTheme.colors.primary,
            fontSize = 14,
            typeface = FontUtils.loadTypefaceOne(context),
            maxWidth = padding,
            maxLines = 1
        )
    }
}

/**
 * The date is labelled by comparing it with today in the system time zone. Today and tomorrow use
 * the given strings. Any other date uses its capitalised weekday. The day-month part drops the
 * year only when the date falls in the current year.
 */
private fun LocalDate.formatDate(today: String, tomorrow: String): String {
    val now = Clock.System.todayIn(TimeZone.currentSystemDefault())
    val tomorrowDate = now.plus(1, DateTimeUnit.DAY)
    val date = toJavaLocalDate()
    val dateOfWeek = StringUtils.capitalize(DateFormats.day().format(date))
    val stringDate = if (now.year == date.year) StringUtils.capitalize(DateFormats.sameYear().format(date))
    else StringUtils.capitalize(DateFormats.otherYear().format(date))
    // This matches on equality of kotlinx LocalDate values. A date dated yesterday or earlier
    // therefore falls to the weekday branch.
    return when (this) {
        now -> "$today • $stringDate"
        tomorrowDate -> "$tomorrow • $stringDate"
        else -> "$dateOfWeek • $stringDate"
    }
}

@Composable
fun EventCheckbox(event: RealmEvent, checked: Boolean, toggleOnClickAction: Action) {
    val context = LocalContext.current
    // Homework and Exam take their subject's colour and fall back to the theme primary when they
    // have no subject. Reminder always uses its own colour.
    val color = when (event) {
        is Homework -> event.subject?.let { ColorProvider(Color(it.color)) } ?: WidgetTheme.colors.primary
        is Exam -> event.subject?.let { ColorProvider(Color(it.color)) } ?: WidgetTheme.colors.primary
        is Reminder -> ColorProvider(Color(event.color))
    }
    Box {
        // A faint 20%-alpha disc is drawn behind the icon only for unchecked non-exam events.
        // Resolving the ColorProvider with the context gives a concrete Color whose alpha can be
        // changed.
        if (event !is Exam && !checked) {
            Image(
                provider = ImageProvider(R.drawable.bg_rounded),
                contentDescription = null,
                modifier = GlanceModifier.size(40.dp).padding(8.dp).cornerRadius(20.dp),
                colorFilter = ColorFilter.tint(ColorProvider(color.getColor(context).copy(alpha = 0.2f)))
            )
        }

        // Exams always show the exam icon whatever checked is. The 40dp box with 8dp padding
        // leaves a 24dp glyph, and the 20dp corner radius is half the size, which makes a circle.
        // Only this image carries the toggle action.
        Image(
            provider = ImageProvider(
                when (event) {
                    is Exam -> R.drawable.ic_exam_checkbox
                    else -> if (checked) R.drawable.ic_checkbox_checked
                    else R.drawable.ic_checkbox_unchecked
                }
            ),
            contentDescription = null,
            modifier = GlanceModifier.size(40.dp).padding(8.dp).cornerRadius(20.dp).clickable(toggleOnClickAction),
            colorFilter = ColorFilter.tint(color)
        )
    }
}

@Composable
fun EventContentBar(event: RealmEvent, textWidth: Int) {
    val context = LocalContext.current
    val density = context.resources.displayMetrics.density
    val subject = when (event) {
        is Homework -> event.subject
        is Exam -> event.subject
        else -> null
    }

    // Steps and attachments count only when their lists are non-null and non-empty.
    val hasSteps = if (event.steps.isNullOrEmpty()) false else true
    val hasAttachments = if (event.metadata.isNullOrEmpty()) false else true
    val hasSubject = if (subject != null) true else false
    // Width taken so far by icons and spacers
    var currentWidth = 0.dp

    Row(verticalAlignment = Alignment.Top) {
        if (hasSteps) {
            Box(modifier = GlanceModifier.padding(top = 1.5.dp)) {
                Image(
                    provider = ImageProvider(R.drawable.ic_steps),
                    contentDescription = null,
                    modifier = GlanceModifier.size(14.dp),
                    colorFilter = ColorFilter.tint(WidgetTheme.colors.primary)
                )
            }
            Spacer(modifier = GlanceModifier.width(6.dp))
            // 14dp icon plus 6dp spacer.
            currentWidth += 20.dp
        }

        if (hasAttachments) {
            Box(modifier = GlanceModifier.padding(top = 1.dp)) {
                Image(
                    provider = ImageProvider(R.drawable.ic_attachment),
                    contentDescription = null,
                    modifier = GlanceModifier.size(14.dp),
                    colorFilter = ColorFilter.tint(WidgetTheme.colors.primary)
                )
            }
            // Shows the number of metadata entries. It is never zero here because hasAttachments
            // requires a non-empty list.
            GlanceText(
                text = (event.metadata?.size ?: 0).toString(),
                color = WidgetTheme.colors.primary,
                fontSize = 13,
                typeface = FontUtils.loadTypefaceThree(context),
                maxLines = 1
            )
            Spacer(modifier = GlanceModifier.width(8.dp))
            // Adds the attachment icon and its 8dp spacer to the running width.
            currentWidth += 22.dp
        }

        if (hasSubject) {
            Box(modifier = GlanceModifier.padding(top = 2.5.dp)) {
                Image(
                    provider = ImageProvider(R.drawable.ic_subject_marker),
                    contentDescription = null,
                    modifier = GlanceModifier.size(12.dp),
                    colorFilter = ColorFilter.tint(
                        ColorProvider(if (subject != null) Color(subject.color) else Color.Black)
                    )
                )
            }
            Spacer(GlanceModifier.width(4.dp))
            // 12dp marker plus 4dp spacer. With all three icons the total is 20 + 22 + 16 = 58dp,
            // so at density 2 a textWidth of 472 px leaves 472 - 116 = 356 px for the name.
            currentWidth += 16.dp

            GlanceText(
                text = subject?.name.orEmpty(),
                color = WidgetTheme.colors.secondary,
                fontSize = 13,
                typeface = FontUtils.loadTypefaceThree(context),
                maxWidth = (textWidth - (currentWidth.value * density).roundToInt()).coerceAtLeast(1),
                maxLines = 1
            )
        }
    }
}

@Composable
fun EventDivider() {
    val context = LocalContext.current
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .height(1.dp)
            .background(WidgetTheme.colors.primary.getColor(context).copy(alpha = 0.1f))
    ) {}
}

@Composable
fun EventView(event: RealmEvent, toggleOnClickAction: Action) {
    // checked is true when a Homework or a Reminder has a completedOn time. Exams are
    // always unchecked. The same flag chooses the checkbox icon and the title strikethrough.
    val checked = when (event) {
        is Homework -> if (event.completedOn == null) false else true
        is Reminder -> if (event.completedOn == null) false else true
        else -> false
    }

    val context = LocalContext.current
    val size = LocalSize.current
    val density = context.resources.displayMetrics.density
    // Width left for the text next to the checkbox, in pixels
    val textWidth = ((size.width - 8.dp - 40.dp - 16.dp).value * density).roundToInt()

    Column {
        Row(
            modifier = GlanceModifier.fillMaxWidth().padding(start = 8.dp, end = 16.dp)
                .clickable { openMainAgenda(context) },
            verticalAlignment = Alignment.Top
        ) {
            EventCheckbox(event, checked, toggleOnClickAction)
            Column {
                // The 11dp top spacer lowers the title so it lines up with the glyph inside the
                // padded 40dp checkbox.
                Spacer(modifier = GlanceModifier.height(11.dp))
                GlanceText(
                    text = event.title,
                    color = WidgetTheme.colors.onSurface,
                    fontSize = 15,
                    typeface = FontUtils.loadTypefaceThree(context),
                    maxWidth = textWidth,
                    maxLines = 2,
                    strikeThrough = checked
                )

                // The vertical gaps are smaller below Android 12 (S). The same gap follows the
                // title and the note.
                val spacer = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) 2 else 6
                Spacer(modifier = GlanceModifier.height(spacer.dp))

                val note = event.note
                // A null, empty or whitespace-only note is left out together with its spacer.
                if (!note.isNullOrBlank()) {
                    GlanceText(
                        text = note,
                        color = WidgetTheme.colors.secondary,
                        fontSize = 13,
                        typeface = FontUtils.loadTypefaceThree(context),
                        maxWidth = textWidth,
                        maxLines = 2
                    )
                    Spacer(modifier = GlanceModifier.height(spacer.dp))
                }

                // The same textWidth is reused, so subject names below the title are limited to
                // the title's width minus the icons.
                EventContentBar(event, textWidth)
                Spacer(modifier = GlanceModifier.height(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) 6.dp else 10.dp))
            }
        }
        Box(modifier = GlanceModifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            EventDivider()
        }
    }
}

fun openWidgetAddActivity(context: Context) {
    val intent = Intent(
        context,
        AgendaWidgetAddActivity::class.java
    ).apply {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity, such as a widget's. CLEAR_TASK removes the activities already in that task
        // first.
        addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
    }
    ContextCompat.startActivity(context, intent, null)
}

fun openMainAgenda(context: Context) {
    val intent = Intent(
        context,
        MainActivity::class.java
    ).apply {
        // The AGENDA navigation code is sent under this extra key. The flags below start
        // MainActivity in a new, cleared task.
        putExtra("k_override_identifier", NavigationIdentifier.AGENDA.code)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    ContextCompat.startActivity(context, intent, null)
}
