/*
 * Checks the answer overlay and the pay dialog. Unlocking a game spends one server treasure, sends
 * the user to the launcher and starts FloatWindowService with the game id; serve runs that service
 * by hand until the floating window shows the wanted text, and coming back to HomeUI stops the
 * service and hides the window. Other tests cover the host text before a game starts, the service
 * stopping itself at the last answer, the overlay settings dialog, and the pay dialog when no
 * treasure is left.
 */
package com.obdeno.zgdt

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.obdeno.zgdt.d.UserSession
import com.obdeno.zgdt.floatwindow.FloatWindowManager
import com.obdeno.zgdt.floatwindow.FloatWindowService
import com.obdeno.zgdt.ui.HomeUI
import com.obdeno.zgdt.ui.ShareUI
import com.yhao.floatwindow.FloatWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import server.Server

@RunWith(RobolectricTestRunner::class)
class WatchTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Reads the text of view id inside the floating window, where the service writes question and
     * answer.
     */
    private fun window(id: Int) = FloatWindow.get().view.findViewById<TextView>(id).text.toString()

    /** Runs FloatWindowService as Android would for intent, until shown() holds. */
    private fun serve(intent: Intent, shown: () -> Boolean): FloatWindowService {
        // Robolectric only records startService calls, so the test builds the service and calls
        // onStartCommand itself with the given intent.
        val service = Robolectric.buildService(FloatWindowService::class.java, intent).create().startCommand(0, 0).get()
        await(shown)
        // Calls onDestroy directly, so the service's teardown runs before the next step.
        service.onDestroy()
        return service
    }

    @Test
    fun unlockingShowsEachAnswerOverTheLauncherUntilHomeReturns() {
        // Without this, the watch button asks for the overlay permission instead, as the third
        // test shows.
        ShadowSettings.setCanDrawOverlays(true)
        val user = signIn()
        val controller = Robolectric.buildActivity(HomeUI::class.java)
        val home = openHome(controller)
        home.row(0).findViewById<View>(R.id.tv_watch).performClick()
        // Unlocking waits on the server, so the test polls the saved flag for game 1.
        await { UserSession.isGameUnlocked(1) }
        // The server's record dropped from 3 to 2: one treasure spent.
        assertEquals(2, user.getIntValue("treasure"))
        // The app sends the user to the launcher, so the overlay shows over it.
        assertEquals(setOf(Intent.CATEGORY_HOME), app.nextStartedActivity.categories)
        // Only recorded by Robolectric, so serve below runs it.
        val started = app.nextStartedService
        assertEquals(1, started.getIntExtra("id", -1))
        assertEquals(View.VISIBLE, FloatWindow.get().view.visibility)
        // The answer shows behind a fixed prefix, followed by the text from the reply.
        serve(started) { window(R.id.tv_answer) == "答案:四个" }
        assertEquals("一年有几个季节？", window(R.id.tv_question))

        // Brings HomeUI back from the background, as returning from the launcher would.
        controller.pause().stop().restart().start()
        assertEquals(FloatWindowService::class.java.name, app.nextStoppedService.component!!.className)
        assertEquals(View.GONE, FloatWindow.get().view.visibility)
    }

    @Test
    fun theHostShowsBeforeAGameAndTheServiceStopsAtItsEnd() {
        // The window is shown directly, since no HomeUI opens in this test.
        FloatWindowManager.INSTANCE.show()
        // Game 2 has not started yet, so the question line shows the host text.
        serve(Intent().putExtra("id", 2)) { window(R.id.tv_question) == "主持人正在介绍中" }
        // Index 2 of the games array is served as id 3 below.
        val game = Server.data.getJSONArray("games").getJSONObject(2)
        // A start far below its usual 300 makes the game already begun, so answers are served.
        game.put("start", -10_000)
        try {
            val service = serve(Intent().putExtra("id", 3)) { window(R.id.tv_answer) == "答案:竹子" }
            // The service stops itself once a reply marks the end.
            assertTrue(shadowOf(service).isStoppedBySelf)
        } finally {
            // Server.data outlives this test, so the original value is put back even when an
            // assert fails.
            game.put("start", 300)
        }
    }

    @Test
    fun withoutOverlayPermissionADialogOpensTheSettingsAndAnUnlockedGameOpensAtOnce() {
        // Overlays are denied, so the tap shows a dialog instead of unlocking.
        ShadowSettings.setCanDrawOverlays(false)
        signIn()
        val watch = openHome().row(0).findViewById<View>(R.id.tv_watch)
        watch.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The started action matches the one ActivityHelper.openFloatPermissionSettings uses.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app.nextStartedActivity.action)

        ShadowSettings.setCanDrawOverlays(true)
        // Marked unlocked locally, so the tap starts the service at once, with no server round
        // trip before the check.
        UserSession.setGameUnlocked(1)
        watch.performClick()
        assertEquals(1, app.nextStartedService.getIntExtra("id", -1))
    }

    @Test
    fun withNoTreasureLeftThePayDialogOffersInviteAndUnpaidPrices() {
        ShadowSettings.setCanDrawOverlays(true)
        // A record with no treasure left makes the tap open the pay dialog.
        signIn().put("treasure", 0)
        openHome().row(0).findViewById<View>(R.id.tv_watch).performClick()
        await { ShadowDialog.getLatestDialog() is HomeUI.PayDialog }
        val pay = ShadowDialog.getLatestDialog()
        assertEquals(listOf("看10场答案", "平均答题10场可获50元", "5元", "20元"), texts(pay.findViewById(R.id.layout2)))
        // iv_close dismisses the dialog; the same dialog is shown again before each next choice.
        pay.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(pay.isShowing)
        pay.show()
        // layout3 sends a pay request; the stub's sendReq returns false because paid is unset, and
        // the toast below follows.
        pay.findViewById<View>(R.id.layout3).performClick()
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
        pay.show()
        // layout0 is the invite choice and opens ShareUI.
        pay.findViewById<View>(R.id.layout0).performClick()
        assertEquals(ShareUI::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
