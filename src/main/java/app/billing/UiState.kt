package app.billing

/**
 * The editor state EventEditorViewModel.uiState publishes (missing from the first commit; written from its
 * callers): isEditable once a stored item is loaded, hasUnsavedChanges after an edit.
 */
data class UiState(val isEditable: Boolean, val hasUnsavedChanges: Boolean)
