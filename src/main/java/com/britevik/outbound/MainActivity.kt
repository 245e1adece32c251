/*
 * Hosts the Compose UI and turns every incoming intent into app state. Both the launch intent and
 * any later intent pass through consume, which records a pending deep link in SharedData or starts
 * an Apple sign-in. The root screen always draws, and the returning-user greeting overlay is
 * layered on top while SharedData asks for it. Each time the activity resumes, it clears shown
 * notifications and flushes the message outbox.
 */
package com.britevik.outbound

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import com.britevik.outbound.app.ReturningUserGreetingOverlay
import com.britevik.outbound.app.RootScreen
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.chat.MessageOutbox
import com.britevik.outbound.core.nav.DeepLink
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw behind the system bars.
        enableEdgeToEdge()

        // The launch intent is routed before setContent, so any pending deep link is already
        // recorded in SharedData when the UI first composes.
        consume(intent)

        setContent {
            OUTboundTheme {
                RootScreen()
                if (SharedData.shouldShowReturningGreeting) {
                    // The Unit key makes this effect run once each time the branch enters
                    // composition. The overlay then stays visible until dismissed.
                    LaunchedEffect(Unit) {
                        SharedData.markReturningGreetingShown()
                    }
                    ReturningUserGreetingOverlay(
                        tripName = SharedData.nextUpcomingTripName,
                        onDismiss = { SharedData.dismissReturningGreeting() },
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of the intent property return this one
        // instead of the original launch intent.
        setIntent(intent)
        consume(intent)
    }

    override fun onResume() {
        super.onResume()
        // Opening the app clears all shown notifications.
        NotificationManagerCompat.from(this).cancelAll()
        // Send any queued outbound messages.
        lifecycleScope.launch { MessageOutbox.shared.flush() }
    }

    /** Route deep links, Apple sign-in redirects and notification extras to SharedData. */
    private fun consume(intent: Intent?) {
        val uri = intent?.data
        // The nullable equals returns false for a null scheme, so a URI without a scheme matches
        // neither branch.
        if (uri != null && uri.scheme.equals("outbound", ignoreCase = true)) {
            DeepLink.parse(uri)?.let { SharedData.setPendingDeepLink(it) }
        } else if (uri != null && uri.scheme.equals(APPLE_REDIRECT_SCHEME, ignoreCase = true)) {
            // Apple sign-in returns its authorization fields as query parameters on the
            // redirect URI.
            val idToken = uri.getQueryParameter("id_token")
            val code = uri.getQueryParameter("code")
            // Both fields are required, or nothing happens. runCatching discards any sign-in
            // failure, so it never reaches the activity.
            if (idToken != null && code != null) {
                lifecycleScope.launch {
                    runCatching { SharedData.signInWithApple(idToken, code) }
                }
            }
        }
        // A notification's route: the extras map carrying tripId/conversationId…
        val extras = intent?.extras ?: return
        // This check runs even after a URI was handled. An intent with both a matching URI and
        // route extras sets the pending deep link twice, and the extras win.
        if (extras.containsKey("tripId") || extras.containsKey("conversationId") ||
            extras.containsKey("announcementId") || extras.containsKey("target")
        ) {
            val map = extras.keySet()
                .associateWith { extras.getString(it) }
            SharedData.setPendingDeepLink(DeepLink.parse(map))
        }
    }

    companion object {
        /** The Apple sign-in redirect URI scheme. */
        const val APPLE_REDIRECT_SCHEME = "com.britevik.outboundtravel"
    }
}
