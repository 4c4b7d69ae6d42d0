package billing

/** The outcome Google Play Billing reported for a purchase flow. */
data class BillingResponse(val responseCode: Int, val debugMessage: String)
