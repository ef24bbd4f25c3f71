/*
 * Checks reserving a game that has not begun. With WRITE_CALENDAR granted, a tap writes one event
 * at the game's start into a fake calendar provider, toasts, marks the row and stores the
 * reservation, and a reserved row ignores further taps; without the permission nothing is written
 * and the permission is asked for. Calendar plays the device's calendar provider, so the written
 * ContentValues can be read back.
 */
package com.obdeno.zgdt

import android.Manifest.permission.WRITE_CALENDAR
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.widget.TextView
import com.obdeno.zgdt.d.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReserveTest {
    /** The host's part: a calendar provider with one calendar, keeping the events written into it. */
    class Calendar : ContentProvider() {
        /**
         * One list per provider instance; JUnit makes a new test object, and so a new provider,
         * for each test, so counts start at zero.
         */
        val events = mutableListOf<ContentValues>()

        override fun onCreate() = true

        /**
         * Every query, whatever its uri or selection, gives one calendar with _ID 7, the first row
         * CalendarHelper takes.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(CalendarContract.Calendars._ID)).apply { addRow(arrayOf(7)) }

        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            // Keeps the exact ContentValues so the test can read back each column.
            events += values!!
            return uri
        }

        override fun getType(uri: Uri): String? = null

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Registers the provider under the calendar authority, so the app's content resolver reaches
     * it for CalendarContract URIs.
     */
    private val calendar = Robolectric.setupContentProvider(Calendar::class.java, CalendarContract.AUTHORITY)

    @Test
    fun reservingWritesTheEventAtTheGameStartAndMarksTheRow() {
        // Robolectric denies permissions unless granted, so this lets checkCalendarPermission
        // return true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_CALENDAR)
        signIn()
        val home = openHome()
        home.row(1).findViewById<TextView>(R.id.tv_watch).performClick()
        // single() also proves that exactly one event was written.
        val event = calendar.events.single()
        assertEquals("午间答题50000奖金场即将开始", event.getAsString(Events.TITLE))
        // 7 is the _ID the provider's query returned.
        assertEquals(7L, event.getAsLong(Events.CALENDAR_ID))
        // Minutes from now to the event start: a start 7,200,000 ms ahead gives 120.0. The game
        // starts about two hours out, and 5 minutes of slack covers the time between the two clock
        // reads.
        assertEquals(120.0, (event.getAsLong(Events.DTSTART) - System.currentTimeMillis()) / 60_000.0, 5.0)
        assertEquals("预约成功，可在系统日历中查看", ShadowToast.getTextOfLatestToast())
        // The label changes only after queued main-thread work runs.
        idle()
        assertEquals("已预约", home.row(1).findViewById<TextView>(R.id.tv_watch).text)
        // Reservations are keyed by game id, and row 1 holds game 2.
        assertTrue(UserSession.isReserved(2))
        // Once the row's change animation ends its old view is reused for the next reserved row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Row 2's first tap writes a second event; the second tap lands on a reserved row.
        home.row(2).findViewById<TextView>(R.id.tv_watch).performClick()
        idle()
        home.row(2).findViewById<TextView>(R.id.tv_watch).performClick()
        // Two events, not three: the repeated tap on a reserved row wrote nothing.
        assertEquals(2, calendar.events.size)
    }

    @Test
    fun withoutPermissionNothingIsWrittenAndThePermissionIsAsked() {
        signIn()
        val home = openHome()
        // No grant here, so Robolectric reports WRITE_CALENDAR as denied.
        home.row(2).findViewById<TextView>(R.id.tv_watch).performClick()
        // checkCalendarPermission returned false, so CalendarHelper never ran.
        assertTrue(calendar.events.isEmpty())
        assertTrue(WRITE_CALENDAR in shadowOf(home).lastRequestedPermission.requestedPermissions)
        // The row stays unreserved, since the answer to the request never comes in this test.
        assertEquals("预约", home.row(2).findViewById<TextView>(R.id.tv_watch).text)
    }
}
