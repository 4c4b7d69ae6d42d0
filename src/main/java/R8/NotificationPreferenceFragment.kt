package R8

import androidx.fragment.app.Fragment

/**
 * Interim until src/pending/java/R8/NotificationPreferenceFragment.kt (issue 10) is in the build; that file replaces this
 * one. Only the class, so that PreferenceActivity, which shows it, compiles.
 */
class NotificationPreferenceFragment : Fragment()
