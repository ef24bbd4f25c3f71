/*
 * Walks sign-in through WeChat as the WXAPIFactory stub plays it: LaunchUI with no user opens
 * LoginUI, the login button sends a SendAuth request, the stub opens WXEntryActivity with a fresh
 * code, and once the server accepts it LoginUI finishes, HomeUI starts and the session holds a
 * real user id. The second test feeds WXEntryActivity refused, foreign, cancelled and share
 * responses by hand.
 */
package com.obdeno.zgdt

import android.content.Intent
import android.view.View
import com.obdeno.zgdt.d.UserSession
import com.obdeno.zgdt.ui.HomeUI
import com.obdeno.zgdt.ui.LaunchUI
import com.obdeno.zgdt.ui.LoginUI
import com.obdeno.zgdt.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_login.tv_login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun launchSignsInThroughWeChatAndThenGoesHome() {
        open(LaunchUI::class.java)
        // openNext consumes the intent LaunchUI started, so later nextStarted calls do not see it
        // again.
        val login = openNext() as LoginUI
        login.tv_login.performClick()
        // The stub starts WXEntryActivity itself, and opening it hands the extras to handleIntent.
        assertTrue(openNext() is WXEntryActivity)
        // Polls while the code goes to the server and back; LoginUI finishes once the reply gives
        // a user.
        await { login.isFinishing }
        assertEquals(HomeUI::class.java.name, nextStarted()!!.component!!.className)
        // A userid above 0 shows that the server's user replaced the default -1.
        assertTrue(UserSession.getUserId() > 0)

        // With a saved user, LaunchUI goes straight to HomeUI and skips the login screen.
        val launch = open(LaunchUI::class.java)
        assertEquals(HomeUI::class.java.name, nextStarted()!!.component!!.className)
        // login and home take a View, so the test calls them directly with any View.
        launch.login(View(launch))
        assertEquals(LoginUI::class.java.name, nextStarted()!!.component!!.className)
        launch.home(View(launch))
        assertEquals(HomeUI::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun refusedLoginStaysAndCancelledOrSharedResponsesClose() {
        val login = open(LoginUI::class.java)
        // An empty code with the right state is refused by the server; WXEntryActivity still
        // finishes.
        val refused = open(WXEntryActivity::class.java, Intent().putExtra("type", 1).putExtra("code", "").putExtra("state", "zgdt_login"))
        // A foreign state must not sign in either; the checks below cover both intents.
        open(WXEntryActivity::class.java, Intent().putExtra("type", 1).putExtra("code", "c").putExtra("state", "other"))
        // settle gives any request time to come back, so the lack of a new activity means none was
        // going to start.
        settle()
        assertTrue(refused.isFinishing)
        assertFalse(login.isFinishing)
        assertNull(nextStarted())

        // errCode -2 is a cancel, which toasts and closes.
        val cancelled = open(WXEntryActivity::class.java, Intent().putExtra("type", 1).putExtra("errCode", -2))
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast())
        assertTrue(cancelled.isFinishing)
        // type 2, a share response, just closes.
        assertTrue(open(WXEntryActivity::class.java, Intent().putExtra("type", 2)).isFinishing)
    }
}
