// Stand-in for the project's missing ads.AdListener (callbacks of its ad service, which is not available here).
// The AdMobManager stand-in loads no ad, so these callbacks are never called.
package ads

abstract class AdListener {
    open fun onAdClosed() {}

    open fun onAdLoaded() {}
}
