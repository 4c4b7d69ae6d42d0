package typography

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import theme.appFontFamily
import theme.secondaryTextColor

/** Body text of the Compose sheets (written from its callers): the app font, 14sp, secondary colour. */
@Composable
fun bodyTextStyle(): TextStyle = TextStyle(fontFamily = appFontFamily, fontSize = 14.sp, color = secondaryTextColor())
