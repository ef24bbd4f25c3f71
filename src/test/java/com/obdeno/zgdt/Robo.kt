/*
 * Shared helpers for the Robolectric tests. Work the app starts reaches the server on other
 * threads and lands back on the main looper, so await and settle alternate idling that looper with
 * short sleeps. nextStarted and openNext read and consume Robolectric's queue of started
 * activities, and signIn creates a user on the server over HTTP and puts it into UserSession
 * before a screen opens.
 */
package com.obdeno.zgdt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.obdeno.zgdt.bean.User
import com.obdeno.zgdt.d.AppConfig
import com.obdeno.zgdt.d.UserSession
import com.obdeno.zgdt.ui.HomeUI
import kotlinx.android.synthetic.main.activity_home.rv_data
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import server.Server
import java.net.URL
import java.util.UUID

/**
 * Runs every main-looper task due now, without moving the clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until done() holds, while the server and OkHttp answer on their own threads. */
fun await(done: () -> Boolean) {
    // 500 rounds of about 10 ms give a limit of roughly five seconds, plus the time idle takes.
    repeat(500) {
        idle()
        // done is checked right after idle, so a condition met by queued work ends the wait
        // without sleeping.
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/**
 * setup drives the activity through create, start, postCreate, resume and visible.
 */
fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

/** Opens the activity that the app started last, as Android would. */
@Suppress("UNCHECKED_CAST")
fun openNext(): Activity {
    // !! fails the test here when nothing was started; the intent is taken off the queue.
    val intent = nextStarted()!!
    return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
}

/** The texts that a person sees under view. */
fun texts(view: View): List<String> = when {
    // isShown is false under a hidden parent too, so such children count as unseen.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Children are visited in order, so the texts come depth first.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A new user of the server, signed in as the session keeps it; the server's record of it is returned. */
fun signIn(): JSONObject {
    // A fresh random code each time gives each call its own record in Server.users.
    val code = UUID.randomUUID().toString()
    // Called straight from the test thread; the reply text is unused, only the record it leaves
    // matters.
    URL(AppConfig.buildUrl("users/loginapp?code=$code")).readText()
    val user = Server.users[code]!!
    // toJavaObject makes a separate User, so later puts on the returned JSONObject change only the
    // server's record, not the session.
    UserSession.saveUser(user.toJavaObject(User::class.java))
    return user
}

/** Lets the server answer what the app asked, for a check that nothing followed. */
fun settle() = repeat(30) {
    // 30 rounds of 10 ms, about 0.3 s, with no condition; used before checking that something did
    // not happen.
    idle()
    Thread.sleep(10)
}

/**
 * Pops the oldest started intent, or null when none is left, so each call sees the next one.
 */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Opens HomeUI and waits for its list and its update dialog; row(i) is the laid-out row of game i. */
fun openHome(controller: ActivityController<HomeUI> = Robolectric.buildActivity(HomeUI::class.java)): HomeUI {
    // setup returns at once; the list data and the dialog come later from the server.
    val home = controller.setup().get()
    // The holder at position 2 exists only once three rows are laid out, and the dialog is the
    // update prompt.
    await { home.rv_data.findViewHolderForAdapterPosition(2) != null && ShadowAlertDialog.getLatestAlertDialog() != null }
    return home
}

/**
 * !! fails for a row that is not laid out, such as one off screen.
 */
fun HomeUI.row(i: Int): View = rv_data.findViewHolderForAdapterPosition(i)!!.itemView
