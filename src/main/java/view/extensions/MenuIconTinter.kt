package view.extensions

import android.widget.Toast
import androidx.fragment.app.Fragment

/** Short messages shown from a screen's menu and button actions. */
object MenuIconTinter {
    fun showMessage(fragment: Fragment, messageRes: Int) {
        Toast.makeText(fragment.requireContext(), messageRes, Toast.LENGTH_SHORT).show()
    }
}
