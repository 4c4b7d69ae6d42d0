package ui.typography

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import theme.appFontFamily

/** The label of the subject picker's toggle button (written from its caller, app.timetable.views.SubjectPickerViews): the app font, medium. */
@Composable
fun toggleLabelTextStyle(): TextStyle = TextStyle(fontFamily = appFontFamily, fontWeight = FontWeight.Medium)
