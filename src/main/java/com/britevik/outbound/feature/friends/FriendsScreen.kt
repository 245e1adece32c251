package com.britevik.outbound.feature.friends

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Friendship
import com.britevik.outbound.core.model.FriendshipStatus
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.ui.components.EmptyState

/** Title bar of the OUTbounders tab. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendsTopBar() {
    TopAppBar(title = { Text("OUTbounders") })
}

/**
 * The OUTbounders tab: the profiles at the other end of the user's accepted friendships, sorted by
 * name. Tapping one hands its profile id to [onOpenProfile].
 */
@Composable
fun FriendsScreen(onOpenProfile: (String) -> Unit, modifier: Modifier = Modifier) {
    val me by SharedData.activeProfile.collectAsStateWithLifecycle()
    var friends by remember { mutableStateOf<List<Profile>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }

    // Keyed on the profile id, so signing in as someone else reloads the list. Without a profile
    // nothing loads.
    LaunchedEffect(me?.id) {
        val myId = me?.id ?: return@LaunchedEffect
        // A friendship may start from either side, so both directions are asked for. A failed
        // load shows as no friends.
        val friendships = runCatching {
            ApiClient.list<Friendship>("friendships", mapOf("fromProfileId" to myId)) +
                ApiClient.list<Friendship>("friendships", mapOf("toProfileId" to myId))
        }.getOrDefault(emptyList())
        // Profiles are fetched one at a time; one that fails or is gone (404) is left out.
        friends = friendships
            .filter { it.parsedStatus == FriendshipStatus.ACCEPTED }
            .mapNotNull { it.otherProfileId(myId) }
            .distinct()
            .mapNotNull { id -> runCatching { ApiClient.get<Profile>("profiles", id) }.getOrNull() }
            .sortedBy { it.displayName.lowercase() }
        loaded = true
    }

    if (friends.isEmpty()) {
        EmptyState(
            title = if (loaded) "No OUTbounders yet" else "Loading…",
            modifier = modifier.fillMaxSize(),
            subtitle = if (loaded) "Send a friend request from a passenger's profile on one of your trips." else null,
            icon = Icons.Filled.People,
            showProgress = !loaded,
        )
        return
    }

    LazyColumn(modifier) {
        items(
            count = friends.size,
            key = { friends[it].id },
            itemContent = profileItemContent(friends, onOpenProfile),
        )
    }
}
