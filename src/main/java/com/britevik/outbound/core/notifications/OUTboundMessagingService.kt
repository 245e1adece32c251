/*
 * Turns FCM pushes into tapped-to-open notifications and passes rotated tokens to registration off
 * the main thread. Title and body come from the notification payload when present, otherwise from
 * data keys, and the data's category picks the channel and priority. The data map also feeds
 * DeepLink.parse, whose result becomes the URI of an intent to MainActivity, with the raw payload
 * copied into extras. A collapseId in the data makes later pushes replace the earlier
 * notification.
 */
package com.britevik.outbound.core.notifications

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.britevik.outbound.MainActivity
import com.britevik.outbound.R
import com.britevik.outbound.core.nav.DeepLink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives FCM events. Incoming messages are posted through [NotificationManagerCompat] on the
 * channel matching their category, opening the parsed deep link when tapped. Token rotation
 * also lands here; the new token is forwarded to [PushRegistration.register].
 */
class OUTboundMessagingService : FirebaseMessagingService() {

    /**
     * Runs token registration on the IO dispatcher so network work stays off the thread that
     * delivers the callback.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, "FCM token rotated")
        scope.launch { PushRegistration.register(token) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val data = message.data
        // Fallback order is notification payload, then the data key, then the fixed app name.
        val title = message.notification?.title ?: data["title"] ?: "OUTbound"
        // Body also accepts a "message" data key and ends as an empty string rather than null.
        val body = message.notification?.body ?: data["body"] ?: data["message"].orEmpty()

        // "channel" wins over "category"; e.g. category "allAboard" gives "reminders", and no
        // category with a conversationId gives "chat".
        val channel = when (data["channel"] ?: data["category"]) {
            "itinerary", "reminder", "allAboard" -> "reminders"
            "chat", "message" -> "chat"
            else -> if (data.containsKey("conversationId")) {
                "chat"
            } else {
                "announcements"
            }
        }

        val link = DeepLink.parse(data)
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The intent data is the deep link; extras carry the original payload.
            for ((key, value) in data) putExtra(key, value)
            this.data = Uri.parse(asUri(link))
        }
        // Request code is the link's hash, so the same link reuses one PendingIntent whose extras
        // FLAG_UPDATE_CURRENT overwrites.
        val pendingIntent = PendingIntent.getActivity(
            this,
            link.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val builder = NotificationCompat.Builder(this, channel)
            .setSmallIcon(R.drawable.ic_outbounder)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(
                if (channel == "reminders" || channel == "chat") {
                    // Only the reminders and chat channels get high priority.
                    NotificationCompat.PRIORITY_HIGH
                } else {
                    NotificationCompat.PRIORITY_DEFAULT
                },
            )
            .apply {
                // Pushes for one conversation stack under a shared group key.
                data["conversationId"]?.let { setGroup("conversation-$it") }
            }

        // Same collapseId hash replaces the prior notification; otherwise the truncated clock
        // gives a new id, and a posting failure is logged, not thrown.
        runCatching {
            NotificationManagerCompat.from(this).notify(
                data["collapseId"]?.hashCode() ?: System.currentTimeMillis().toInt(),
                builder.build(),
            )
        }.onFailure {
            Log.w(TAG, "Could not post notification: ${it.message}")
        }
    }

    /**
     * Itinerary links also carry their trip id as a query parameter.
     */
    private fun asUri(link: DeepLink): String = when (link) {
        is DeepLink.Trip -> "outbound://trip/${link.id}"
        is DeepLink.Itinerary ->
            "outbound://itinerary/${link.id}?tripId=${link.tripId}"
        is DeepLink.Conversation -> "outbound://conversation/${link.id}"
        is DeepLink.Announcement -> "outbound://announcement/${link.id}"
        DeepLink.Updates -> "outbound://updates"
    }

    companion object {
        private const val TAG = "OUTboundFCM"
    }
}
