/*
 * Builds the About dialog and the feedback mail link. create fills a scrollable custom layout with
 * HTML text from string resources, including the installed version name and code and a tappable
 * mailto link. buildFeedbackUri returns that same mailto target as a plain string. Both read the
 * version data the same way and fall back to an empty name and code 0 when the package lookup
 * fails.
 */
package app.dialog

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import zalbevik.android.gradehelper.R

object AboutDialog {

    fun create(context: Context, behavior: DialogBehavior): MaterialDialog {
        return MaterialDialog(context, behavior).apply {
            customView(R.layout.dialog_about, scrollable = true)
            negativeButton(R.string.close)
            cornerRadius(res = R.dimen.dialog_corner_radius)

            // This works only after customView above has set the layout that the lookups below
            // search.
            val view = getCustomView()
            var version = ""
            var versionCode = 0
            // If the package is not found, the defaults are kept, so the dialog still opens and
            // shows code 0.
            try {
                val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                version = packageInfo.versionName ?: ""
                versionCode = packageInfo.versionCode
            }
            catch (ignored: PackageManager.NameNotFoundException) { }

            view.findViewById<TextView>(R.id.tvAbout_version).text = Html.fromHtml("<b>${context.getString(R.string.about6)} $version ($versionCode)</b>. " + context.getString(R.string.about3))
            view.findViewById<TextView>(R.id.tvAbout3).text = Html.fromHtml(context.getString(R.string.about4))

            val tvAbout4 = view.findViewById<TextView>(R.id.tvAbout4)
            // Without LinkMovementMethod the anchor is drawn, but tapping it does not open a mail
            // app.
            tvAbout4.movementMethod = LinkMovementMethod.getInstance()
            // The mailto query here matches the value that buildFeedbackUri returns, so an edit to
            // one should be copied to the other.
            tvAbout4.text = Html.fromHtml(context.getString(R.string.about5) + "<br/><a href=mailto:feedback@app.example?subject=Aiuto%20e%20feedback&body=Diario%20Scuola%0AVersione%20$version%20($versionCode)%0A%0A>feedback@app.example</a>")

            view.findViewById<View>(R.id.tvAbout7).visibility = View.GONE
        }
    }

    @JvmStatic
    fun buildFeedbackUri(context: Context): String {
        var version = ""
        var versionCode = 0
        try {
            val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version = packageInfo.versionName ?: ""
            versionCode = packageInfo.versionCode
        }
        catch (ignored: PackageManager.NameNotFoundException) { }

        return "mailto:feedback@app.example?subject=Aiuto%20e%20feedback&body=Diario%20Scuola%0AVersione%20$version%20($versionCode)%0A%0A"
    }

}
