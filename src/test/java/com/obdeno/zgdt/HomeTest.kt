/*
 * Checks HomeUI against the server: a fresh user sees the answer count, a remaining count of 3 and
 * no VIP label, rows that start with name and reward, and a pull-to-refresh that reloads both
 * counters. Further tests cover the VIP layout, the toast for an error reply, the update prompt,
 * and exiting on a second back press. Each test signs a new user in first, since HomeUI works from
 * the session's user.
 */
package com.obdeno.zgdt

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.obdeno.zgdt.bean.User
import com.obdeno.zgdt.d.UserSession
import com.obdeno.zgdt.ui.HomeUI
import kotlinx.android.synthetic.main.activity_home.ll_remain
import kotlinx.android.synthetic.main.activity_home.ptrFrame
import kotlinx.android.synthetic.main.activity_home.tv_count
import kotlinx.android.synthetic.main.activity_home.tv_remain
import kotlinx.android.synthetic.main.activity_home.tv_vip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.Server

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun homeListsGamesCountsAndTreasuresAndRefreshes() {
        signIn()
        val home = openHome()
        await { home.tv_remain.text.isNotEmpty() && home.tv_count.text.isNotEmpty() }
        // The count covers every user the server holds, including those earlier tests signed in,
        // so it is read from Server.users rather than fixed.
        assertEquals("已为" + Server.users.size + "人提供答案", home.tv_count.text)
        assertEquals("3", home.tv_remain.text)
        assertEquals(View.GONE, home.tv_vip.visibility)
        // texts keeps only shown views, depth first, so entries 0 and 1 are the name and the
        // reward line, and the last entry is the row's button.
        val now = texts(home.row(0))
        assertEquals(listOf("知识擂台", "100000奖金"), now.subList(0, 2))
        assertEquals("进入看答案", now.last())
        assertEquals("预约", texts(home.row(1)).last())
        // Robolectric leaves the window invisible, so drawees would not fetch; Android shows it.
        home.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        // hasImage turns true only once Fresco has fetched and set the logo.
        await { home.row(0).findViewById<SimpleDraweeView>(R.id.sdv_logo).hierarchy.hasImage() }

        // Cleared so that the checks after the refresh can pass only if the refresh filled both
        // views again.
        home.tv_count.text = ""
        home.tv_remain.text = ""
        // Zero durations let the header close without waiting on animation time; autoRefresh(true)
        // starts the refresh at once, as a pull would.
        home.ptrFrame.apply { setDurationToClose(0); setDurationToCloseHeader(0); setLoadingMinTime(0); autoRefresh(true) }
        assertTrue(home.ptrFrame.isRefreshing)
        await { !home.ptrFrame.isRefreshing }
        assertEquals("3", home.tv_remain.text)
        assertTrue(home.tv_count.text.isNotEmpty())
    }

    @Test
    fun vipSeesTheLabelAndAnErrorReplyToastsItsMsg() {
        // is_vip is put into the server's record after the session was saved with 0, so the label
        // can only come from the server's reply.
        signIn().put("is_vip", 1)
        val home = openHome()
        await { home.tv_vip.visibility == View.VISIBLE }
        // A VIP sees no remaining count.
        assertEquals(View.GONE, home.ll_remain.visibility)

        // A default User has userid -1, which the server does not know; its error msg arrives as a
        // toast behind a fixed prefix.
        UserSession.saveUser(User())
        // A second HomeUI, so the new session user is read as it is created.
        open(HomeUI::class.java)
        await { ShadowToast.getTextOfLatestToast() == "请求有误:没有这个用户" }
    }

    @Test
    fun aNewerVersionOffersTheDownload() {
        signIn()
        openHome()
        // openHome waited for this dialog, so the latest one is the update prompt; its positive
        // button views the url.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // That the prompt showed at all means the server's version code is above the app's
        // versionCode.
        assertEquals(Server.data.getString("url"), nextStarted()!!.dataString)
    }

    @Test
    fun backTwiceWithinThreeSecondsExits() {
        signIn()
        val home = open(HomeUI::class.java)
        // Sends both the down and the up of one press, as a hardware key would, so whichever
        // handler HomeUI uses sees it.
        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { home.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        back()
        // The first press only warns with a toast and leaves the activity running.
        assertEquals("再按一次退出诸葛答题", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        back()
        // The second press follows at once, well inside three seconds, and finishes the activity.
        assertTrue(home.isFinishing)
    }
}
