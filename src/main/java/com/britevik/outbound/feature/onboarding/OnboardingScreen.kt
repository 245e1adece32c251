/*
 * Shows a swipeable onboarding walkthrough of illustrated pages, then offers sign-in choices. One
 * page carries a switch that records whether the user appears in the passenger list. The pager,
 * the dot indicator and the bottom buttons all read the same pager state, so the buttons and the
 * highlighted dot follow whichever page is current. The user leaves through onFinished, either
 * straight from Skip or Sign in later, or after the sign-in sheet calls its second callback.
 */
package com.britevik.outbound.feature.onboarding

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.britevik.outbound.R
import com.britevik.outbound.ui.components.LocalPrefs
import com.britevik.outbound.ui.theme.OUTboundTheme

import kotlinx.coroutines.launch

@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    // Preferences come from the composition local, so whatever provides LocalPrefs above this
    // screen decides where the pending visibility choice is stored.
    val prefs = LocalPrefs.current
    // The pending preference is read only on first composition because of remember, and a null
    // value starts the switch on. Later changes flow the other way, from the switch into prefs.
    var showInPassengerList by remember { mutableStateOf(prefs.pendingShowInPassengerList ?: true) }

    // Rebuilt whenever the visibility switch flips, so the control page reflects the current value.
    val pages = remember(showInPassengerList) {
        listOf(
            Page(R.drawable.onboarding_welcome, "Welcome to OUTbound",
                "Your trips, your people, and your day-by-day plan — in one place, and readable with no signal."),
            Page(R.drawable.onboarding_link, "Bring in your trips",
                "Connect your OUTbound website account and your booked trips appear automatically. Nothing to type in twice."),
            Page(R.drawable.onboarding_itinerary, "Your day, hour by hour",
                "Every event, in the ship's own time — so what you read matches what the crew announces, wherever your phone thinks it is."),
            Page(R.drawable.onboarding_sync, "Works without a signal",
                "The last version of your itinerary stays on the phone. In port, off the ship's wifi, it's still there."),
            Page(R.drawable.onboarding_community, "Find your OUTbounders",
                "See who else is sailing, share as much or as little as you like, and connect before you're aboard."),
            Page(R.drawable.onboarding_social, "Stay in touch",
                "Chat with fellow travellers, your group, and the crew — messages queue up and go out when you're back in range."),
            Page(R.drawable.onboarding_community, "Being seen on board",
                "Other passengers on your trip can find you in the passenger list and send you a connection request. It's how people meet before they're aboard.",
                control = {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text("Show me in the passenger list", style = MaterialTheme.typography.bodyLarge)
                            // The switch updates both values. The local state triggers
                            // recomposition and rebuilds the page list keyed on it. The preference
                            // keeps the choice as pending, so it is there on the next entry to
                            // this screen.
                            Switch(checked = showInPassengerList, onCheckedChange = {
                                showInPassengerList = it
                                prefs.pendingShowInPassengerList = it
                            })
                        }
                        Text(
                            "You can change this any time in Profile & Visibility. If you turn it off, you won't appear in any passenger list — and you won't be able to send new connection requests or start new chats either.",
                            color = OUTboundTheme.colors.secondaryLabel, textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }),
            Page(R.drawable.onboarding_sign_in, "Let's get you signed in",
                "We'll email you a code — no password to remember. You can also use Sign in with Apple."),
        )
    }
    // The page count is given as a lambda, so the pager reads the size of the current list. A
    // rebuild keeps the same eight entries, so the current page stays in place when the switch
    // flips.
    val pagerState = rememberPagerState(pageCount = { pages.size })
    val scope = rememberCoroutineScope()
    // This flag controls whether SignInSheet is composed below the main column. It starts false
    // and is set only by the Sign in button.
    var showSheet by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // weight(1f) gives the pager all the height left after the dot row and buttons, so the
        // buttons stay pinned at the bottom on every page.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { i ->
            val page = pages[i]
            Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically)) {
                Image(painterResource(page.image), null, Modifier.fillMaxWidth().height(260.dp), contentScale = ContentScale.Fit)
                Text(page.title, style = MaterialTheme.typography.displayMedium, textAlign = TextAlign.Center)
                Text(page.body, color = OUTboundTheme.colors.secondaryLabel, textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge)
                // Only the visibility page supplies a control. On every other page this is null,
                // and nothing is drawn under the body text.
                page.control?.invoke()
            }
        }
        // Top alignment lines the 9dp active dot and the 7dp inactive dots up along their top edge
        // instead of centring them.
        Row(Modifier.padding(vertical = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            repeat(pages.size) { i ->
                val active = pagerState.currentPage == i
                Box(Modifier.size(if (active) 9.dp else 7.dp).clip(CircleShape)
                    .background(if (active) MaterialTheme.colorScheme.primary else OUTboundTheme.colors.secondaryLabel.copy(alpha = 0.4f)))
            }
        }
        // pages.lastIndex is 7 for the eight pages. Only there do the buttons switch from
        // Continue/Skip to Sign in/Sign in later.
        if (pagerState.currentPage == pages.lastIndex) {
            Button(onClick = { showSheet = true }, modifier = Modifier.fillMaxWidth()) { Text("Sign in") }
            TextButton(onClick = onFinished) { Text("Sign in later") }
        } else {
            // This branch runs only when currentPage is below lastIndex, so currentPage + 1 is at
            // most 7 and always a valid page. For example, page 6 scrolls to page 7. The scroll
            // animation suspends, so it runs in the remembered scope rather than in the click
            // handler.
            Button(onClick = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) } }, modifier = Modifier.fillMaxWidth()) { Text("Continue") }
            TextButton(onClick = onFinished) { Text("Skip") }
        }
    }
    // The first callback only closes the sheet and leaves the user on the last page. The second
    // closes it and then calls onFinished.
    if (showSheet) SignInSheet({ showSheet = false }, { showSheet = false; onFinished() })
}

/**
 * One onboarding slide: a drawable resource for the image, title and body text, and an optional
 * composable drawn beneath them.
 */
private data class Page(
    @param:DrawableRes val image: Int,
    val title: String,
    val body: String,
    val control: (@Composable () -> Unit)? = null,
)
