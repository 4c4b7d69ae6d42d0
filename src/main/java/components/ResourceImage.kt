package components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

/** An image drawn from a drawable resource (written from its callers, the account sign-in views). */
@Composable
fun ResourceImage(id: Int, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) {
    Image(painter = painterResource(id), contentDescription = null, modifier = modifier, contentScale = contentScale)
}
