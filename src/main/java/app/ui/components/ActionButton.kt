/*
 * Builds a full-width Material 3 button with a 20dp icon, an 8dp gap and a label, in colours the
 * caller supplies. Its place in a stack picks the corner shape, so stacked buttons read as one
 * block.
 */
package app.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ui.model.ItemPosition

/**
 * A full-width button with an icon and a label (written from the invitation sheet, its caller); buttons stacked
 * as Top and Bottom share a flat inner edge, a Single one is rounded all round.
 */
@Composable
fun ActionButton(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes iconRes: Int,
    containerColor: Color,
    contentColor: Color,
    position: ItemPosition,
    onClick: () -> Unit,
) {
    // Outer corners get 20dp and any edge that touches a neighbouring button gets 4dp. For
    // example, Top rounds topStart and topEnd at 20dp and keeps both bottom corners at 4dp. The
    // when has no else branch, so a new ItemPosition value will not compile until it is given a
    // shape here.
    val shape = when (position) {
        ItemPosition.Top -> RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomStart = 4.dp, bottomEnd = 4.dp)
        ItemPosition.Bottom -> RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp, bottomStart = 20.dp, bottomEnd = 20.dp)
        ItemPosition.Single -> RoundedCornerShape(20.dp)
    }
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = shape,
        colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description, so screen readers announce only the label text
            // next to it.
            Icon(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(text)
        }
    }
}
