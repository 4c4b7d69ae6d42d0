/*
 * Wraps an EventField in one of three variants, each fixing a viewType (URL 0, image 1, PDF 2)
 * that picks its row layout.
 */
package planner

import zalbevik.android.gradehelper.realm.EventField

sealed class Metadata(
    open val item: EventField,
    open val viewType: Int
) {
    data class MetadataURL(
        val field: EventField
    ) : Metadata(field, 0)

    data class MetadataImage(
        val field: EventField
    ) : Metadata(field, 1)

    data class MetadataPDF(
        val field: EventField
    ) : Metadata(field, 2)
}
