/*
 * Sends addSuppressed to Throwable.addSuppressed on API 19 or later, and otherwise to the
 * PlatformSupport fallback. The API level is read once by reflection from
 * android.os.Build.VERSION.SDK_INT.
 */
package compat

import platform.PlatformSupport

abstract class ThrowableSuppressionHelper : PlatformSupport() {
  override fun addSuppressed(cause: Throwable, exception: Throwable) {
    if (isApiAtLeast(19)) cause.addSuppressed(exception)
    else super.addSuppressed(cause, exception)
  }

  private fun isApiAtLeast(api: Int): Boolean {
    return SdkVersion.sdkVersion?.let { sdkVersion -> sdkVersion >= api } ?: true
  }

  private class SdkVersion {
    companion object {
      private val instance = SdkVersion()

      private fun getSdkVersionReflectively(): Int? {
        return runCatching {
          val buildClass = Class.forName("android.os.Build\$VERSION")
          val sdkIntField = buildClass.getField("SDK_INT")
          sdkIntField.get(null) as? Int
        }.getOrNull()
      }

      /**
       * A failed lookup or a non-positive value becomes null, and isApiAtLeast treats null as new
       * enough.
       */
      val sdkVersion: Int? = getSdkVersionReflectively()
        ?.takeIf { it > 0 }
    }
  }
}
