package core

/**
 * Debug switches read by MyApplication. This build has no debug menu that turns the local backend
 * on, so the shared backend is always chosen.
 */
object DebugSettings {
    @JvmStatic
    fun isLocalBackendEnabled(): Boolean = false
}
