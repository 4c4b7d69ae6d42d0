package app.ui.model

/** Where a button sits in a group of stacked buttons (written from the invitation sheet): it rounds the outer corners. */
enum class ItemPosition { Top, Bottom, Single }
