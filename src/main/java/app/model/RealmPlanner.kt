package app.model

/** Product ids of the premium purchases the local backend answers with. */
object RealmPlanner {
    /** One-time products. */
    @JvmStatic
    fun primaryTitles(): List<String> = listOf("premium_lifetime")

    /** Subscription products. */
    @JvmStatic
    fun secondaryTitles(): List<String> = listOf("premium_monthly_v3", "premium_yearly_v3")

    /** Ids that are not one-time products, so an in-app registration of them is not owned. */
    @JvmStatic
    fun specialIds(): List<String> = secondaryTitles()
}
