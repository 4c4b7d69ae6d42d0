package ui.typography

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import theme.appFontFamily

/* Text styles of the subject picker's rows (written from their callers, app.timetable.views.SubjectPickerViews). */

/** The label of an action row: the app font, 16sp, medium. */
@Composable
fun buttonTextStyle(): TextStyle = TextStyle(fontFamily = appFontFamily, fontSize = 16.sp, fontWeight = FontWeight.Medium)

/** The label of a toggle button: the app font, medium. */
@Composable
fun toggleLabelTextStyle(): TextStyle = TextStyle(fontFamily = appFontFamily, fontWeight = FontWeight.Medium)
