/*
 * Shows one perk's title, subtitle and icon, using a full or small layout chosen by a flag.
 * newInstance packs the perk's resource ids and the flag into the arguments bundle, and
 * onCreateView reads them back under the same keys. Keeping the data only in arguments means a
 * fragment the system recreates still finds it there.
 */
package billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import zalbevik.android.gradehelper.R

class PerkInfoFragment : Fragment() {

    companion object {
        /**
         * isSmallUi defaults to false, which selects the full-size layout. These keys must match
         * the ones read in onCreateView.
         */
        fun newInstance(perk: BillingPremiumPerk, isSmallUi: Boolean = false) =
            PerkInfoFragment().apply {
                arguments = bundleOf(
                    "title_id" to perk.titleRes,
                    "subtitle_id" to perk.subtitleRes,
                    "res_id" to perk.drawableRes,
                    "is_small_ui" to isSmallUi
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With no arguments, the regular layout is used.
        val isSmallUi = arguments?.getBoolean("is_small_ui") ?: false
        val layout = if (isSmallUi) R.layout.perk_item_small else R.layout.perk_item
        val root = layoutInflater.inflate(layout, container, false)
        with(root) {
            val mTvTitle = findViewById<TextView>(R.id.text_title)
            val mTvSubtitle = findViewById<TextView>(R.id.text_subtitle)
            val mIconImage = findViewById<ImageView>(R.id.image_icon)

            // With no arguments, the title falls back to an empty string, and the subtitle below
            // does the same.
            mTvTitle.text = arguments?.let {
                getString(it.getInt("title_id"))
            } ?: ""

            mTvSubtitle.text = arguments?.let {
                getString(it.getInt("subtitle_id"))
            } ?: ""

            // With no arguments, the icon keeps whatever image the layout itself defines.
            arguments?.let {
                mIconImage.setImageResource(it.getInt("res_id"))
            }
        }

        return root
    }
}
