/*
 * Compares code with the installed versionCode; on an equal or lower code nothing shows, and the
 * positive button opens url in whatever app can view it.
 */
package com.obdeno.zgdt.d

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

class UpdateDialog(private val activity: Activity) {
    /** Offers the download at url when code is above the app's versionCode. */
    fun checkVersion(code: Int, url: String) {
        if (code <= activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode) return
        AlertDialog.Builder(activity).setMessage("发现新版本，是否下载？")
            .setPositiveButton("下载") { _, _ -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .setNegativeButton("以后再说", null).show()
    }
}
