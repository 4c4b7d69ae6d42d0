package planner

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import typography.bodyTextStyle
import zalbevik.android.gradehelper.R

/**
 * The add buttons of the attachments sheet: a link (asked for by URLBottomSheetDialogFragment,
 * shown on the activity's fragment manager where the sheet listens for its result), a picture
 * from the gallery, a photo, a PDF, and the help text.
 */
@Composable
fun MetadataScreen(sheet: MetadataBottomSheetDialogFragment) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        AddButton(R.string.attachments_add_link) {
            URLBottomSheetDialogFragment().show(
                sheet.requireActivity().supportFragmentManager,
                URLBottomSheetDialogFragment::class.simpleName
            )
        }
        AddButton(R.string.attachments_add_picture) { sheet.launchImagePicker() }
        AddButton(R.string.attachments_take_photo) { sheet.launchCamera() }
        AddButton(R.string.attachments_add_pdf) { sheet.launchPdfPicker() }
        AddButton(R.string.help) { sheet.showHelpDialog() }
    }
}

@Composable
private fun AddButton(text: Int, onClick: () -> Unit) {
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(text = stringResource(text), style = bodyTextStyle(), modifier = Modifier.fillMaxWidth())
    }
}
