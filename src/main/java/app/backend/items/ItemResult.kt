package app.backend.items

/** A backend answer: the in-app purchases and the subscriptions it knows of. */
class ItemResult(val primary: List<PrimaryItem>, val secondary: List<SecondaryItem>)
