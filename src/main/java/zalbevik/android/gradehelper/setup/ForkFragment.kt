/*
 * Shows a two-option screen in the setup flow and reports the user's pick to the hosting activity
 * as a fragment result under "fork_next_key". The pick travels in the result bundle as a
 * Parcelable Config under "fork_config_key". Config writes only the enum constant's name to the
 * parcel, and its CREATOR rebuilds the value with Choice.valueOf. The view binding exists only
 * between onCreateView and onDestroyView.
 */
package zalbevik.android.gradehelper.setup

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import databinding.ForkBinding

class ForkFragment : Fragment() {
    class Config(val choice: Choice) : Parcelable {
        enum class Choice {
            DEFAULT,
            SKIP
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(choice.name)
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                // The non-null assertion throws if the parcel holds no string, and valueOf throws
                // if the name matches no Choice constant.
                return Config(Choice.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reading this before onCreateView or after onDestroyView throws, because the backing field is
     * null then.
     */
    private val binding: ForkBinding
        get() = _binding!!

    private var _binding: ForkBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ForkBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.defaultButton.setOnClickListener(::onDefaultClick)
        binding.skipButton.setOnClickListener(::onSkipClick)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy while the fragment instance itself may
        // live on.
        _binding = null
    }

    private fun onDefaultClick(view: View) {
        // The result goes to the activity's fragment manager, where SetupActivity registers its
        // listener. If the fragment is detached, activity is null and the click sends nothing.
        activity?.supportFragmentManager?.setFragmentResult(
            "fork_next_key", bundleOf(
                "fork_config_key" to Config(Config.Choice.DEFAULT)
            )
        )
    }

    private fun onSkipClick(view: View) {
        activity?.supportFragmentManager?.setFragmentResult(
            "fork_next_key", bundleOf(
                "fork_config_key" to Config(Config.Choice.SKIP)
            )
        )
    }
}
