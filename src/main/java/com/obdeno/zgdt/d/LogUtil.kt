/*
 * Logs every message at error level under the single tag zgdt.
 */
package com.obdeno.zgdt.d

import android.util.Log

object LogUtil {
    fun logError(msg: String) = Log.e("zgdt", msg)
}
