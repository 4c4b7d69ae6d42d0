/*
 * Holds two fixed composable lambdas for a save action: one renders the localized save label as
 * text, the other a check icon.
 */
package presentation.timetable.dialog

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import zalbevik.android.gradehelper.R

internal object CollaborativeSubjectCommitComposables {
    @JvmField
    val lambda1: @Composable () -> Unit = @Composable {
        Text(text = stringResource(id = R.string.collaborative_subject_save))
    }
    
    @JvmField
    val lambda2: @Composable () -> Unit = @Composable {
        // The content description is a fixed literal, so accessibility services read it without
        // localization.
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "Checkmark"
        )
    }
}
