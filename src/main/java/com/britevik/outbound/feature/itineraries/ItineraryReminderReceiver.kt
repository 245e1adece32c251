/*
 * Turns a fired reminder broadcast into a notification that opens the app at the itinerary. The
 * extras itineraryId, tripId, title and body are put on the intent by ItineraryReminderStore. The
 * itinerary id's hash serves as both the PendingIntent request code and the notification id, so a
 * later reminder for the same itinerary replaces the earlier notification. After posting, the
 * stored reminder is cleared.
 */
package com.britevik.outbound.feature.itineraries

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.britevik.outbound.MainActivity
import com.britevik.outbound.OUTboundApplication
import com.britevik.outbound.R

/** Builds and posts the reminder notification for an itinerary. */
class ItineraryReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without an itinerary id there is nothing to key the notification on or to clear, so the
        // broadcast is ignored.
        val itineraryId = intent.getStringExtra("itineraryId") ?: return
        val tripId = intent.getStringExtra("tripId")
        val title = intent.getStringExtra("title") ?: "Coming up"
        val body = intent.getStringExtra("body").orEmpty()

        val open = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            data = Uri.parse("outbound://trip/${tripId.orEmpty()}")
            putExtra("target", "itinerary")
            putExtra("itineraryId", itineraryId)
            putExtra("tripId", tripId)
        }
        // FLAG_UPDATE_CURRENT makes a reused intent for the same itinerary carry the latest
        // extras.
        val pending = PendingIntent.getActivity(
            context,
            itineraryId.hashCode(),
            open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(context, OUTboundApplication.CHANNEL_REMINDERS)
            .setSmallIcon(R.drawable.ic_outbounder)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()

        // Any exception from posting is swallowed, so the stored reminder below is still cleared.
        runCatching {
            NotificationManagerCompat.from(context).notify(itineraryId.hashCode(), notification)
        }
        // One-shot — drop the stored config once it has fired.
        ItineraryReminderStore.clearReminder(itineraryId)
    }
}
