// Stand-in for the project's missing admob.AdMobManager, a wrapper around an ad service (Google Mobile Ads) that is
// not available here: it keeps the listener it is given but loads and shows no ad.
package admob

import android.app.Activity
import ads.AdListener

class AdMobManager private constructor() {
    private var adListener: AdListener? = null

    fun initialize() {}

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    fun onResumed(activity: Activity, isStarted: Boolean, isSubscribed: Boolean) {}

    fun onAdLoaded(activity: Activity, isStarted: Boolean, isSubscribed: Boolean) {}

    fun onAdClosed(activity: Activity, isSubscribed: Boolean) {}

    fun release() {
        adListener = null
    }

    companion object {
        val instance: AdMobManager by lazy { AdMobManager() }
    }
}
