/*
 * Shows the first setup screen: a welcome image picked by the current night-mode setting and a
 * floating action button. Pressing the button posts welcome_next_key with an empty bundle to the
 * activity's fragment manager. Glide loads the image without the disk cache, cross-fades it in and
 * scales it with FitCenter. The binding is cleared in onDestroyView.
 */
package ui.setup

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.FragmentWelcomeBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import zalbevik.android.gradehelper.R

class WelcomeFragment : Fragment() {
    private var _binding: FragmentWelcomeBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWelcomeBinding.inflate(inflater, container, false)
        val view = binding.root
        binding.fab.setOnClickListener {
            onNextClick(it)
        }
        // Night mode loads a different drawable
        val nightFlag = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Both branches build the same chain and differ only in the value passed to load.
        if (nightFlag == Configuration.UI_MODE_NIGHT_YES) {
           // The safe call means no image is loaded if binding.image is null.
           binding.image?.let { imageView ->
               Glide
                   .with(view.context)
                   .load(R.drawable.setup_welcome_dark)
                   .diskCacheStrategy(DiskCacheStrategy.NONE)
                   .transition(DrawableTransitionOptions.withCrossFade())
                   .transform(FitCenter())
                   .into(imageView)
           }
        } else {
            binding.image?.let { imageView ->
                Glide
                    .with(view.context)
                    .load(R.drawable.setup_welcome_light)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(FitCenter())
                    .into(imageView)
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The bundle carries no data, so a listener can only tell which step finished from the key.
     */
    private fun onNextClick(view: View) {
        activity?.supportFragmentManager?.setFragmentResult(
            "welcome_next_key",
            Bundle()
        )
    }

}
