package com.britevik.outbound.feature.itineraries

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.swift.OUTboundSwift
import com.britevik.outbound.core.util.parseApiDate
import com.britevik.outbound.feature.trips.toJson

/**
 * Per-itinerary "remind me before this starts" alerts. A user picks how far
 * ahead of the start time they want to be nudged and Android fires an exact
 * alarm that posts a notification.
 */
object ItineraryReminderStore {
    private const val TAG = "ItineraryReminders"
    private const val PREFS = "itinerary_reminders"

    private lateinit var appContext: Context
    /**
     * Stays null until init runs; every public call then returns null, false or nothing.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /** Minutes-before options, including 0 ("at start"). */
    val offsetChoices = listOf(0, 5, 10, 15, 30, 60, 120)

    /** Saved offset for an itinerary, or null when no reminder is set. */
    fun offset(itineraryId: String): Int? {
        val p = prefs ?: return null
        if (itineraryId.isEmpty()) return null
        // -1 means "not stored"; any negative saved value is also read as no reminder.
        val v = p.getInt(itineraryId, -1)
        return if (v >= 0) v else null
    }

    fun hasReminder(itineraryId: String): Boolean = offset(itineraryId) != null

    /** User-facing label for a minutes-before value. */
    fun label(minutes: Int): String = when {
        minutes == 0 -> "At start time"
        minutes == 1 -> "1 minute before"
        minutes < 60 -> "$minutes minutes before"
        minutes == 60 -> "1 hour before"
        // For example, 120 gives "2 hours before" and 90 gives "1h 30m before".
        minutes % 60 == 0 -> "${minutes / 60} hours before"
        else -> "${minutes / 60}h ${minutes % 60}m before"
    }

    /**
     * Saves `minutesBefore` for the itinerary and (re)schedules its alarm.
     * Returns false when the start time can't be parsed, is already in the past,
     * the system won't grant an exact alarm, or scheduling fails.
     */
    fun setReminder(item: Itinerary, minutesBefore: Int): Boolean {
        val p = prefs ?: return false
        if (item.id.isEmpty()) return false
        val triggerAt = fireTimeMillis(item, minutesBefore) ?: return false
        // A start time that is already past is rejected even when the offset is 0.
        if (triggerAt <= System.currentTimeMillis()) return false

        val alarmManager = appContext.getSystemService(AlarmManager::class.java) ?: return false
        // From Android 12 exact alarms need the user's permission, so without it nothing is
        // scheduled or saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            Log.w(TAG, "Exact alarms not permitted")
            return false
        }

        val intent = reminderIntent(item, minutesBefore)
        // Request code item.id.hashCode() must match the one clearReminder looks up.
        val pending = PendingIntent.getBroadcast(
            appContext,
            item.id.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        runCatching {
            // This alarm type still fires while the device is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending)
        }.onFailure {
            Log.e(TAG, "Could not schedule reminder", it)
            return false
        }

        // The offset is stored only after the alarm is armed, so a saved offset always had a
        // scheduled alarm.
        p.edit().putInt(item.id, minutesBefore).apply()
        return true
    }

    /** Cancels the alarm and forgets the reminder. No-op when none was set. */
    fun clearReminder(itineraryId: String) {
        val p = prefs ?: return
        if (itineraryId.isEmpty()) return
        val alarmManager = appContext.getSystemService(AlarmManager::class.java)
        val intent = Intent(appContext, ItineraryReminderReceiver::class.java)
        // Intent matching ignores extras, so this bare intent with the same request code finds the
        // alarm set in setReminder. FLAG_NO_CREATE returns null when none exists.
        val pending = PendingIntent.getBroadcast(
            appContext,
            itineraryId.hashCode(),
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
        )
        if (pending != null) {
            alarmManager?.cancel(pending)
            pending.cancel()
        }
        p.edit().remove(itineraryId).apply()
    }

    /**
     * Re-arms every stored reminder against the given itinerary list, dropping
     * ones that are already past. Reminders whose itinerary isn't in the list
     * are left as they are.
     */
    fun reschedule(items: List<Itinerary>) {
        val p = prefs ?: return
        // Every key in this file is an itinerary id. The keys are copied first because the loop
        // edits prefs.
        val ids = p.all.keys.toList()
        if (ids.isEmpty()) return
        val byId = items.associateBy { it.id }
        for (id in ids) {
            val minutes = offset(id) ?: continue
            val item = byId[id] ?: continue
            val triggerAt = fireTimeMillis(item, minutes)
            if (triggerAt != null && triggerAt > System.currentTimeMillis()) {
                setReminder(item, minutes)
            } else {
                clearReminder(id)
            }
        }
    }

    private fun fireTimeMillis(item: Itinerary, minutesBefore: Int): Long? =
        parseApiDate(item.startDate)?.toEpochMilli()?.minus(minutesBefore * 60_000L)

    private fun reminderIntent(item: Itinerary, minutesBefore: Int): Intent =
        Intent(appContext, ItineraryReminderReceiver::class.java).apply {
            putExtra("itineraryId", item.id)
            putExtra("tripId", item.tripId)
            putExtra("title", item.name ?: "Coming up")
            putExtra("body", body(item, minutesBefore))
        }

    private fun body(item: Itinerary, minutesBefore: Int): String {
        val start = OUTboundSwift.itineraryStartShortTime(item.toJson())
        val loc = item.startLocation.orEmpty()
        // "Starts at 10:30 · <start location>" / "Starting now" / "Starting soon".
        val timing = when {
            minutesBefore == 0 && start.isEmpty() -> "Starting now"
            minutesBefore == 0 -> "Starts now, $start"
            start.isEmpty() -> "Starting soon"
            else -> "Starts at $start"
        }
        // An empty location drops the separator, leaving only the timing text.
        return listOf(timing, loc).filter { it.isNotEmpty() }.joinToString(" · ")
    }
}
