package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * A provider capable of making requests to the Topics API.
 */
abstract class TopicsProvider {
    /**
     * Fetches topics.
     *
     * @param request the request parameters.
     *
     * @return a future holding the latest topics.
     */
    abstract fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    companion object {
        /**
         * Creates a provider capable of making requests to the Topics API.
         *
         * @param context the context to associate with this request.
         *
         * @return the provider instance or null if the Topics API is not available.
         */
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            // A null manager means the Topics API is unavailable, and create then returns null
            // instead of a provider.
            val manager = TopicsManager.obtain(context) ?: return null
            return PlatformTopicsProvider(manager)
        }
    }

    private class PlatformTopicsProvider : TopicsProvider {
        private val topicsManager: TopicsManager

        constructor(topicsManager: TopicsManager) {
            this.topicsManager = topicsManager
        }

        override fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            // getTopics is a suspend call, so it runs in a new coroutine on Dispatchers.Default
            // and is exposed as a ListenableFuture for Java callers. A failure in getTopics
            // completes the future exceptionally.
            return CoroutineScope(Dispatchers.Default).async {
                topicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }
}
