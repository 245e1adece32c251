/*
 * Tests itinerary reminders from the alarm they set to the notification it posts and the item that
 * notification opens. The UI test picks an offset on an item's detail screen and reads the alarm
 * back through Robolectric's ShadowAlarmManager. The expected trigger time comes from the item's
 * stored startDate. It then hands the alarm's saved intent straight to ItineraryReminderReceiver
 * and follows the posted notification's content intent back into MainActivity. The second test
 * calls ItineraryReminderStore directly to check its labels, its offset arithmetic and its refusal
 * of an offset that would fire in the past.
 */
package com.britevik.outbound.feature.itineraries

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.britevik.outbound.AppHarness
import com.britevik.outbound.MainActivity
import com.britevik.outbound.OUTboundApplication
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.util.parseApiDate
import com.britevik.outbound.stubs.BackendStandIn
import java.time.Instant
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ItineraryReminderTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    /**
     * Getters rather than stored values, so each access reads the current test's application and
     * the shadow of its AlarmManager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Makes canScheduleExactAlarms report true before each test, so scheduling is always exercised
     * with exact alarms permitted.
     */
    @Before
    fun exactAlarmsAllowed() = ShadowAlarmManager.setCanScheduleExactAlarms(true)

    @Test
    fun reminderIsSetClearedAndItsNotificationOpensTheItem() {
        val first = AppHarness.launchSignedIn().also { AppHarness.openTrip() }
        // The deck party's day (the trip's seventh) opens on a tap.
        AppHarness.scrollTo("Day 7 —")
        // The header text continues past the dash, so the full text is found among the on-screen
        // texts by its prefix and then clicked.
        AppHarness.click(AppHarness.texts().first { it.startsWith("Day 7 —") })
        AppHarness.waitForText("Deck party")
        AppHarness.click("Deck party")
        AppHarness.waitForText("DJ on the sun deck as we sail into Budapest.")
        // Derives the expected trigger time from the stored startDate of it-dan-6 instead of
        // hard-coding a clock time. The !! fails the test if parseApiDate returns null.
        val start = parseApiDate(BackendStandIn.records("itineraries")
            .single { it["_id"]?.jsonPrimitive?.content == "it-dan-6" }["startDate"]?.jsonPrimitive?.content)!!

        AppHarness.click("Remind me")
        AppHarness.click("1 hour before")
        AppHarness.waitForText("1 hour before")
        // One hour before the start: 3_600_000 ms is 60 × 60 × 1000, subtracted from the start's
        // epoch milliseconds. single also requires that exactly one alarm is scheduled.
        assertEquals(start.toEpochMilli() - 3_600_000, alarms.scheduledAlarms.single().triggerAtMs)

        AppHarness.click("Remind me")
        AppHarness.click("None")
        // Choosing None cancels the alarm and removes the stored offset.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertNull(ItineraryReminderStore.offset("it-dan-6"))

        AppHarness.click("Remind me")
        AppHarness.click("At start time")
        // Changing the choice replaces the alarm. single would throw if the earlier alarm were
        // still scheduled next to the new one.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(start.toEpochMilli(), alarm.triggerAtMs)

        // The alarm goes off: its broadcast reaches the receiver, which posts on the reminders channel.
        ItineraryReminderReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // Reads what the receiver posted; single requires exactly one notification.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(OUTboundApplication.CHANNEL_REMINDERS, posted.channelId)
        // android.title is the extras key behind Notification.EXTRA_TITLE.
        assertEquals("Deck party", posted.extras.getString("android.title"))
        // Once the reminder has fired, the store no longer holds it.
        assertFalse(ItineraryReminderStore.hasReminder("it-dan-6"))

        // Back on the trips list, tapping it opens the item.
        repeat(2) { first.get().onBackPressedDispatcher.onBackPressed(); AppHarness.idle(40) }
        AppHarness.waitUntil("the item closed") { "DJ on the sun deck as we sail into Budapest." !in AppHarness.texts() }
        val open: Intent = shadowOf(posted.contentIntent).savedIntent
        // The content intent targets MainActivity, so delivering it with newIntent to the running
        // activity plays the part of the tap.
        assertEquals(MainActivity::class.java.name, open.component?.className)
        first.newIntent(open)
        AppHarness.waitForText("DJ on the sun deck as we sail into Budapest.")
    }

    @Test
    fun offsetsLabelAndTimeTheAlarm() {
        // The offsets offered, in minutes, rendered as labels in their listed order.
        assertEquals(
            listOf("At start time", "5 minutes before", "10 minutes before", "15 minutes before",
                "30 minutes before", "1 hour before", "2 hours before"),
            ItineraryReminderStore.offsetChoices.map(ItineraryReminderStore::label),
        )
        assertEquals("1 minute before", ItineraryReminderStore.label(1))
        // Ninety minutes splits into whole hours and the remaining minutes: 1 h and 30 m.
        assertEquals("1h 30m before", ItineraryReminderStore.label(90))

        // The start is 20 minutes ahead. A 15-minute offset fires 5 minutes from now, while a
        // 30-minute offset would fire 10 minutes ago.
        val soon = Instant.now().plusSeconds(20 * 60)
        val item = Itinerary(id = "it-x", tripId = "t", name = "Tender", startDate = soon.toString())
        assertTrue(ItineraryReminderStore.setReminder(item, 15))
        // 15 * 60_000 is 15 minutes in milliseconds.
        assertEquals(soon.toEpochMilli() - 15 * 60_000, alarms.scheduledAlarms.single().triggerAtMs)
        // An offset that reaches back past now is refused and keeps the earlier setting.
        assertFalse(ItineraryReminderStore.setReminder(item, 30))
        assertEquals(15, ItineraryReminderStore.offset("it-x"))
        // Clearing cancels the scheduled alarm as well as the stored offset.
        ItineraryReminderStore.clearReminder("it-x")
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
