/*
 * Wraps framework calls on an Activity: full screen, runtime permission requests, the overlay
 * check and its settings page. Request code 1 is the start-up set and 2 the calendar ask, so a
 * permission result can be matched to its request.
 */
package com.obdeno.zgdt.d

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_CALENDAR
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager

object ActivityHelper {
    fun goFullScreen(activity: Activity) =
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

    /** Asks for the runtime permissions that the app uses. */
    fun checkPermissions(activity: Activity) =
        activity.requestPermissions(arrayOf(READ_PHONE_STATE, READ_CALENDAR, WRITE_CALENDAR), 1)

    /**
     * canDrawOverlays, requestPermissions and checkSelfPermission all need API 23 or later.
     */
    fun hasFloatPermission(context: Context) = Settings.canDrawOverlays(context)

    fun openFloatPermissionSettings(activity: Activity) = activity.startActivity(
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))

    /** True when the calendar may be written; otherwise asks for it and returns false. */
    fun checkCalendarPermission(activity: Activity): Boolean {
        if (activity.checkSelfPermission(WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) return true
        // The answer comes back later under code 2, so this call returns false even if the user
        // then allows it.
        activity.requestPermissions(arrayOf(READ_CALENDAR, WRITE_CALENDAR), 2)
        return false
    }
}
