package device

import android.os.Build

/** The device's name as people know it, for the per-device backup folder on Drive. */
object DeviceInfo {
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        return if (model.startsWith(manufacturer, ignoreCase = true)) model
        else "$manufacturer $model".trim()
    }
}
