/*
 * Builds the signed-in shell: a bottom bar with one item per RootTab and, above it, the host of
 * whichever tab is selected. The selected tab, the chat unread count and the pending deep link are
 * read from SharedData flows. Tapping an item writes the new tab back to SharedData, and that
 * change recomposes the body. All five nav controllers are created here, outside the per-tab
 * branch, so each one outlives a switch away from its tab. A pending deep link selects its tab,
 * waits for that tab's NavHost to publish a back-stack entry, navigates, and then clears the link.
 */
package com.britevik.outbound.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.nav.DeepLink
import com.britevik.outbound.core.nav.RootTab
import com.britevik.outbound.feature.chat.ChatTabHost
import com.britevik.outbound.feature.friends.friendsListContent
import com.britevik.outbound.feature.profile.MeTabHost
import com.britevik.outbound.feature.trips.TripsTabHost
import com.britevik.outbound.feature.trips.passengerRoute
import com.britevik.outbound.feature.updates.UpdatesTabHost
import kotlinx.coroutines.flow.first

/**
 * The signed-in shell: one tab per [RootTab], each with its own navigation stack. The selected tab
 * lives in SharedData, and a pending deep link selects its tab and opens its screen there.
 */
@Composable
fun AppTabScaffold(model: ContentViewModel) {
    val selectedTab by SharedData.selectedTab.collectAsStateWithLifecycle()
    val unreadChatCount by SharedData.unreadChatCount.collectAsStateWithLifecycle()
    val pendingDeepLink by SharedData.pendingDeepLink.collectAsStateWithLifecycle()
    // Remembered above the tab switch, so a hidden tab keeps its controller, and the deep-link
    // effect can reach tripsNav and updatesNav whatever tab is showing.
    val tripsNav = rememberNavController()
    val chatNav = rememberNavController()
    val friendsNav = rememberNavController()
    val updatesNav = rememberNavController()
    val meNav = rememberNavController()

    // The chat link is handed to ChatTabHost, which clears it once it has navigated.
    LaunchedEffect(pendingDeepLink) {
        // The effect restarts each time the link changes, including when it is cleared to null,
        // and a null link ends it here.
        val link = pendingDeepLink ?: return@LaunchedEffect
        // Selecting the tab first brings that tab's host into composition, which lets the wait
        // below finish.
        SharedData.setSelectedTab(link.tab)
        // A tab's NavHost sets its graph when the tab is first shown; navigating before that throws.
        when (link) {
            is DeepLink.Trip, is DeepLink.Itinerary -> tripsNav.currentBackStackEntryFlow.first()
            is DeepLink.Announcement -> updatesNav.currentBackStackEntryFlow.first()
            else -> Unit
        }
        // Routes are built from the link's fields: a Trip with id "t1" opens "trip/t1", and an
        // Announcement "a1" with no tripId opens "announcement/a1?tripId=" with an empty value.
        when (link) {
            is DeepLink.Trip -> tripsNav.navigate("trip/${link.id}")
            is DeepLink.Itinerary -> tripsNav.navigate("itinerary/${link.id}")
            is DeepLink.Announcement -> updatesNav.navigate("announcement/${link.id}?tripId=${link.tripId ?: ""}")
            is DeepLink.Conversation -> return@LaunchedEffect
            // Updates needs only the tab switch, so it falls through to clearing the link.
            DeepLink.Updates -> Unit
        }
        // Reached for every link but Conversation; clearing it restarts the effect, which then
        // stops at the null check.
        SharedData.setPendingDeepLink(null)
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                // Items follow RootTab declaration order; only CHAT carries a badge, and only
                // while its unread count is above zero.
                RootTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selectedTab,
                        onClick = { SharedData.setSelectedTab(tab) },
                        label = { Text(tab.title) },
                        icon = {
                            BadgedBox(badge = {
                                if (tab == RootTab.CHAT && unreadChatCount > 0) Badge { Text("$unreadChatCount") }
                            }) {
                                // A vector icon takes precedence over a drawable resource; with
                                // neither, the item shows its label alone.
                                if (tab.icon != null) {
                                    Icon(tab.icon, contentDescription = null)
                                } else if (tab.iconRes != null) {
                                    // Fixed at 24dp so a drawable matches the default size of a
                                    // Material icon.
                                    Image(painterResource(tab.iconRes), contentDescription = null, modifier = Modifier.size(24.dp))
                                }
                            }
                        },
                    )
                }
            }
        },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // Only the selected tab's host is composed; the others leave composition until they are
        // selected again.
        when (selectedTab) {
            RootTab.TRIPS -> Box(modifier) { TripsTabHost(tripsNav, model) }
            RootTab.CHAT -> Box(modifier) {
                // The conversation id is non-null only while the pending link is a Conversation;
                // for any other link, or none, it is null.
                ChatTabHost(
                    chatNav,
                    deepLinkedConversationId = (pendingDeepLink as? DeepLink.Conversation)?.id,
                    onDeepLinkConsumed = { SharedData.setPendingDeepLink(null) },
                )
            }
            RootTab.OUTBOUNDERS -> Box(modifier) {
                // The OUTbounders graph is declared inline, with the friends list as its start and
                // passenger/{profileId} for a profile opened from that list.
                NavHost(friendsNav, startDestination = "friends") {
                    composable("friends", content = friendsListContent(friendsNav))
                    composable("passenger/{profileId}") { passengerRoute(friendsNav, it) }
                }
            }
            // Trips, Updates and Me share the ContentViewModel passed in, while Chat and
            // OUTbounders get none from here.
            RootTab.UPDATES -> Box(modifier) { UpdatesTabHost(updatesNav, model) }
            RootTab.ME -> Box(modifier) { MeTabHost(meNav, model) }
        }
    }
}
