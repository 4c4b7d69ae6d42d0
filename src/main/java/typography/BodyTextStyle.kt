package typography

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import theme.appFontFamily
import theme.textColor

/** Text style of a row's label in the Compose sheets. */
@Composable
fun bodyTextStyle(): TextStyle = TextStyle(fontFamily = appFontFamily, fontSize = 16.sp, color = textColor())
