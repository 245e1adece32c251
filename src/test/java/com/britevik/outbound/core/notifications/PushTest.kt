/*
 * Runs a push notification from start to finish for a signed-in user. The messaging service is
 * built through Robolectric and registers a new FCM token on the account stored in BackendStandIn.
 * It then turns a data message into a posted notification. Finally, the notification's content
 * intent launches MainActivity on the trip named in the payload.
 */
package com.britevik.outbound.core.notifications

import android.app.NotificationManager
import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.MainActivity
import com.britevik.outbound.stubs.BackendStandIn
import com.google.firebase.messaging.RemoteMessage
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun tokenIsRegisteredAndATappedMessageOpensItsTrip() {
        runBlocking { SharedData.signOut() }
        AppHarness.signIn("jamie@outbound.test")
        // create() runs the service's onCreate before the test calls its callbacks directly.
        val service = Robolectric.buildService(OUTboundMessagingService::class.java).create().get()

        service.onNewToken("fcm-token-jamie")
        // Registration finishes asynchronously, so the test polls the stored "a-jamie" account
        // until its fcmTokens array holds the new token. A missing array counts as empty.
        AppHarness.waitUntil("token registered", 60_000) {
            val account = BackendStandIn.records("accounts").single { (it["_id"] as JsonPrimitive).content == "a-jamie" }
            (account["fcmTokens"] as? JsonArray).orEmpty().any { (it as JsonPrimitive).content == "fcm-token-jamie" }
        }

        service.onMessageReceived(RemoteMessage.Builder("outbound@fcm.googleapis.com")
            .setData(mapOf("target" to "trip", "tripId" to "trip-aegean", "title" to "Aegean Island Hop", "body" to "Boarding opens at noon"))
            .build())
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
        // single() also fails unless exactly one notification was posted for the message.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("announcements", posted.channelId)

        // savedIntent is the Intent inside the notification's PendingIntent, so starting
        // MainActivity with it acts as a tap. "Trip Actions" and the trip title show that the
        // payload's target and tripId opened the trip screen.
        val tap = shadowOf(posted.contentIntent).savedIntent
        Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        AppHarness.waitForText("Trip Actions", 60_000)
        AppHarness.waitForText("Aegean Island Hop", 60_000)
    }
}
