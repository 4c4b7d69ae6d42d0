package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import theme.appFontFamily
import theme.primaryTextColor

/** The main line of the shared-timetable cards (written from its callers): the app font, 16sp, primary colour. */
@Composable
fun primaryTextStyle(): TextStyle = TextStyle(fontFamily = appFontFamily, fontSize = 16.sp, color = primaryTextColor())
