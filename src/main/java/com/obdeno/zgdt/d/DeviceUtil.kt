/*
 * Reading imei needs READ_PHONE_STATE and API 26; without the permission the SecurityException
 * becomes an empty string.
 */
package com.obdeno.zgdt.d

import android.content.Context
import android.telephony.TelephonyManager

object DeviceUtil {
    /** The device's IMEI, or "" when the app may not read it. */
    fun getImei(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei ?: ""
    } catch (e: SecurityException) {
        ""
    }
}
