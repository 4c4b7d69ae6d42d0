package app.backend.items

/**
 * One subscription as the backend reports it: title is the product id, subtitle the purchase
 * token; isLocked means the entitlement is active, isSelectable that it renews, isRestricted a
 * grace period, isHidden an account hold, isVariant a pause, isVisible acknowledged, synced owned.
 */
class SecondaryItem {
    var title: String? = null
    var subtitle: String? = null
    var isLocked = false
    var isSelectable = false
    var isRestricted = false
    var isHidden = false
    var isVariant = false
    var isVisible = false
    var synced = false
}
