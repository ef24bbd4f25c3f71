/*
 * Writes one reminder into the device's calendar through the calendar content provider, with both
 * ends at the given start and the device's time zone.
 */
package com.obdeno.zgdt.d

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import java.util.TimeZone

object CalendarHelper {
    const val ONE_MINUTE_MS = 60_000L

    /** Writes an event at startMillis into the device's first calendar; with no calendar nothing is written. */
    fun addEvent(context: Context, title: String, description: String, startMillis: Long) {
        // use closes the cursor; a null cursor or one with no rows makes the elvis return, so
        // nothing is inserted and the caller is not told.
        val calendarId = context.contentResolver.query(Calendars.CONTENT_URI, arrayOf(Calendars._ID), null, null, null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return
        val values = ContentValues()
        values.put(Events.CALENDAR_ID, calendarId)
        values.put(Events.TITLE, title)
        values.put(Events.DESCRIPTION, description)
        values.put(Events.DTSTART, startMillis)
        values.put(Events.DTEND, startMillis)
        // The calendar provider refuses an event that has no time zone.
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        context.contentResolver.insert(Events.CONTENT_URI, values)
    }
}
