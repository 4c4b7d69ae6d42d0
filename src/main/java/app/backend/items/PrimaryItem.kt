package app.backend.items

/**
 * One in-app purchase as the backend reports it: title is the product id, subtitle the purchase
 * token; active means owned, pinned means acknowledged.
 */
class PrimaryItem {
    var title: String? = null
    var subtitle: String? = null
    var active = false
    var pinned = false
}
