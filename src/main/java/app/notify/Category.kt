/*
 * Maps each category to a stored name string and looks categories up by that name.
 */
package app.notify

enum class Category(val categoryName: String) {
    AGENDA("category_agenda"),
    TIMETABLE("category_timetable");

    companion object {
        private val categoriesByName = mutableMapOf<String, Category>()

        init {
            entries.forEach { next ->
                categoriesByName[next.categoryName] = next
            }
        }

        @JvmStatic
        fun find(category: String): Category? {
            // Lookup is an exact string match; any unregistered name returns null.
            return categoriesByName[category]
        }
    }
}
