package imageload

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/** Glide options for images the app makes itself (a generated bitmap): nothing is kept on disk. */
object LoadOptions {
    fun defaults(): RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
}
