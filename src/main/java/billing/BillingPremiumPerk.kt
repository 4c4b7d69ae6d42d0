/*
 * Describes one premium perk as three resource ids for title, subtitle and image, and supplies the
 * fixed list of all perks. The list is built once on first access and then shared. Each perk can
 * be passed to PerkInfoFragment.newInstance, which copies the three ids into that fragment's
 * arguments.
 */
package billing

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import zalbevik.android.gradehelper.R

data class BillingPremiumPerk(
    @StringRes val titleRes: Int,
    @StringRes val subtitleRes: Int,
    @DrawableRes val drawableRes: Int
) {

    companion object {
        /**
         * lazy builds the seven entries only on the first getPerks call, and the order here is the
         * order callers receive. Kotlin's default lazy is synchronized, so concurrent first calls
         * still share one list.
         */
        private val PERKS = lazy {
            listOf(
                BillingPremiumPerk(
                    R.string.perk_subjects,
                    R.string.perk_subjects_detail,
                    R.drawable.perk_subjects
                ),
                BillingPremiumPerk(
                    R.string.perk_categories,
                    R.string.perk_categories_detail,
                    R.drawable.perk_categories
                ),
                BillingPremiumPerk(
                    R.string.perk_stats,
                    R.string.perk_stats_detail,
                    R.drawable.perk_stats
                ),
                BillingPremiumPerk(
                    R.string.perk_reminders,
                    R.string.perk_reminders_detail,
                    R.drawable.perk_reminders
                ),
                BillingPremiumPerk(
                    R.string.perk_backups,
                    R.string.perk_backups_detail,
                    R.drawable.perk_backups
                ),
                BillingPremiumPerk(
                    R.string.perk_homework,
                    R.string.perk_homework_detail,
                    R.drawable.perk_homework
                ),
                BillingPremiumPerk(
                    R.string.perk_support,
                    R.string.perk_support_detail,
                    R.drawable.perk_support
                )
            )
        }

        /**
         * Returns the same list instance on every call, never a fresh copy.
         */
        fun getPerks() = PERKS.value
    }
}
