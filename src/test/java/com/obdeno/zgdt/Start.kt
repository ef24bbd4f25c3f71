/*
 * Runs the app from its launch to its first screen.
 */
package com.obdeno.zgdt

import android.content.Intent
import com.obdeno.zgdt.ui.LaunchUI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): Robolectric plays Android, TestApp starts the server stand-in, LaunchUI starts
 * as the launcher starts it, and the screen that the app lands on is printed.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // Opens LaunchUI with the launcher's intent; a fresh session moves on to LoginUI, a saved
        // user to HomeUI.
        open(LaunchUI::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        val screen = openNext()
        // Prints the activity's simple name and every shown text under its window.
        println(screen.javaClass.simpleName + ": " + texts(screen.window.decorView))
    }
}
