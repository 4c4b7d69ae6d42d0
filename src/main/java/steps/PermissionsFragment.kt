/*
 * Builds its view in code: two lines of text and a button. A tap asks for the notification
 * permission only where it is a runtime permission and not yet granted; otherwise it moves on at
 * once. The permission dialog's callback moves on the same way. Moving on posts an empty fragment
 * result on the activity's fragment manager, so whatever listens for the key there decides the
 * next step.
 */
package steps

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import view.extensions.DimensionUtil
import zalbevik.android.gradehelper.R

/**
 * The setup wizard's permissions step: asks for the notification permission where the platform
 * has one (Android 13 and later), then reports "permissions_next_key", whatever the answer.
 */
class PermissionsFragment : Fragment() {

    /**
     * Registering as a field initializer happens at construction, before the fragment is created,
     * as AndroidX requires. The callback ignores the granted flag, so a denial also advances.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onNext() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 24dp becomes pixels for the outer padding; half of it is the gap above the message.
        val padding = DimensionUtil.dpToPx(24)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                setText(R.string.setup_permissions_title)
                textSize = 22f
            })
            addView(TextView(context).apply {
                setText(R.string.setup_permissions_message)
                setPadding(0, padding / 2, 0, padding)
            })
            addView(MaterialButton(context).apply {
                id = R.id.fab
                setText(R.string.setup_permissions_button)
                setOnClickListener { onContinueClick() }
            })
        }
    }

    private fun onContinueClick() {
        // Below Android 13 there is no runtime notification permission, and an existing grant also
        // skips the dialog; both cases go straight to onNext.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            onNext()
        }
    }

    private fun onNext() {
        // The result goes to the activity's manager, not the parent fragment's, so the listener
        // must be registered there. If the fragment is detached, activity is null and nothing is
        // sent.
        activity?.supportFragmentManager?.setFragmentResult("permissions_next_key", Bundle())
    }
}
