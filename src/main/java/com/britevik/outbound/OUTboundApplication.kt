/*
 * Sets up process-wide state when the application starts. Each persistent store is initialised
 * with the application context, then SharedData is bootstrapped, and that order is required
 * because bootstrap depends on the stores. Finally, three notification channels are registered,
 * and notifications posted later can refer to them by ID.
 */
package com.britevik.outbound

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SessionStore
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.chat.MessageOutbox
import com.britevik.outbound.feature.itineraries.ItineraryReminderStore
import com.britevik.outbound.ui.components.Prefs

class OUTboundApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        SessionStore.init(this)
        ResponseCache.init(this)
        MessageOutbox.init(this)
        ItineraryReminderStore.init(this)
        // App-wide shared state, started once the stores are ready.
        SharedData.bootstrap()
        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        // If the notification service is unavailable, no channels are created.
        val manager = getSystemService(NotificationManager::class.java) ?: return

        // Registering a channel ID that already exists does not reset settings the user has
        // changed, such as importance, so this can run on every launch.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ANNOUNCEMENTS,
                getString(R.string.channel_announcements),
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = getString(R.string.channel_announcements_description)
            },
        )

        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_CHAT,
                getString(R.string.channel_chat),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = getString(R.string.channel_chat_description)
            },
        )

        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_REMINDERS,
                getString(R.string.channel_reminders),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = getString(R.string.channel_reminders_description)
            },
        )
    }

    companion object {
        /**
         * These IDs name the registered channels. Changing one registers a new channel and leaves
         * the old one in system settings.
         */
        const val CHANNEL_ANNOUNCEMENTS = "announcements"
        const val CHANNEL_CHAT = "chat"
        const val CHANNEL_REMINDERS = "reminders"
    }
}
