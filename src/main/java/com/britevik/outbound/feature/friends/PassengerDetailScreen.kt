/*
 * Shows another passenger's profile and lets the user manage their friendship with them. The
 * screen holds its own state: the loaded profile, a failure flag, and friendship and busy holders.
 * The two holders are passed as MutableState to the buttons and to the suspend helpers, so the
 * helpers can write to them. The profile and the friendship load in separate effects, and the
 * friendship waits for the user's own profile. Each action sets busy before it launches in the
 * screen's coroutine scope, which disables the buttons while busy is true.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Friendship
import com.britevik.outbound.core.model.FriendshipStatus
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.coroutines.launch

/**
 * A passenger's profile and the friendship between them and the user: request it, answer a
 * request they sent (accept or decline), or see where it stands.
 */
@Composable
fun PassengerDetailScreen(profileId: String, onBack: () -> Unit) {
    val me by SharedData.activeProfile.collectAsStateWithLifecycle()
    var profile by remember { mutableStateOf<Profile?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Kept as MutableState objects rather than delegated, so the same holders can be handed to
    // FriendshipActions and to the helpers that write them.
    val friendship = remember { mutableStateOf<Friendship?>(null) }
    val busy = remember { mutableStateOf(false) }
    // This scope is cancelled when the screen leaves composition, and any action it launched is
    // cancelled with it.
    val scope = rememberCoroutineScope()

    // Keyed on profileId, so opening another passenger refetches the profile.
    LaunchedEffect(profileId) {
        // A 404 and any other failure both end as "unavailable".
        profile = runCatching { ApiClient.get<Profile>("profiles", profileId) }.getOrNull()
        // Set only after the fetch returns, so the loading state shows while the request is in
        // flight.
        failed = profile == null
    }
    // Reloaded when either side changes; without a profile of their own the user sees no actions.
    LaunchedEffect(me?.id, profileId) {
        val myId = me?.id ?: return@LaunchedEffect
        // Writes straight into the friendship holder, so the buttons below recompose when it
        // loads.
        reloadPassengerFriendship(myId, profileId, friendship)
    }

    // The title reads "Passenger" until the profile loads, and keeps reading it if the load fails.
    Scaffold(topBar = { BackBar(profile?.displayName ?: "Passenger", onBack) }) { padding ->
        val current = profile
        // A failure is checked before the null profile, so a failed load shows the error rather
        // than a spinner that never ends.
        when {
            failed -> EmptyState(
                "Profile Unavailable",
                Modifier.fillMaxSize().padding(padding),
                "This profile couldn't be loaded.",
                icon = Icons.Filled.Person,
            )
            current == null -> EmptyState("Loading…", Modifier.fillMaxSize().padding(padding), showProgress = true)
            else -> Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                ProfileAvatar(current, Modifier.size(96.dp))
                Text(current.displayName, style = MaterialTheme.typography.headlineSmall)
                // Pronouns and bio each follow their own show flag; an unset flag shows them.
                if (current.showPronouns != false && current.pronouns.isNotEmpty()) {
                    // Pronouns are joined with commas, so a list of "she" and "they" reads "she,
                    // they".
                    Text(
                        current.pronouns.joinToString(", "),
                        color = OUTboundTheme.colors.secondaryLabel,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The city has no show flag; a blank or null city is simply left out.
                current.currentCity?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.bodyMedium)
                }
                // A bio hidden by its flag stays hidden even when it has text; a blank bio is left
                // out either way.
                if (current.showBio != false) {
                    current.bio?.takeIf { it.isNotBlank() }?.let {
                        Text(it, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.fillMaxWidth())
                    }
                }
                val myId = me?.id
                // No actions on the user's own profile.
                if (myId != null && myId != current.id) {
                    // The lambda sets busy before launching, so every button is disabled from the
                    // next recomposition, even before the action first suspends.
                    FriendshipActions(myId, current.id, friendship, busy) { action ->
                        busy.value = true
                        scope.launch { action() }
                    }
                }
            }
        }
    }
}

/**
 * The friendship buttons for where the friendship stands: none or declined can be requested, a
 * pending request from them can be accepted or declined, and one from the user waits.
 */
@Composable
private fun FriendshipActions(
    myProfileId: String,
    profileId: String,
    friendship: MutableState<Friendship?>,
    busy: MutableState<Boolean>,
    launchBusy: (suspend () -> Unit) -> Unit,
) {
    // Read from the holder on each recomposition, so a helper's write to it switches the buttons
    // shown.
    val current = friendship.value
    // No friendship and a declined one both offer a new request; the current record, null or
    // declined, is passed to the helper.
    if (current == null || current.parsedStatus == FriendshipStatus.DECLINED) {
        Button(
            onClick = { launchBusy { requestFriendship(current, myProfileId, profileId, friendship, busy) } },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Send Friend Request") }
        return
    }
    val status = current.parsedStatus
    when {
        // A pending request addressed to the user can be answered; both buttons share the busy
        // flag, so only one answer can start at a time.
        status == FriendshipStatus.PENDING && current.toProfileId == myProfileId -> Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Button(
                onClick = { launchBusy { acceptFriendship(current, myProfileId, profileId, friendship, busy) } },
                enabled = !busy.value,
                modifier = Modifier.weight(1f),
            ) { Text("Accept") }
            OutlinedButton(
                onClick = { launchBusy { declineFriendship(current, myProfileId, profileId, friendship, busy) } },
                enabled = !busy.value,
                modifier = Modifier.weight(1f),
            ) { Text("Decline") }
        }
        // Any other pending friendship is shown as a request the user sent, with no action
        // offered.
        status == FriendshipStatus.PENDING -> Text(
            "Friend request sent",
            color = OUTboundTheme.colors.secondaryLabel,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Every other known status shows its icon, colour and name; a null parsedStatus shows
        // nothing.
        status != null -> Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(status.icon, contentDescription = null, tint = status.color)
            Text(status.displayName, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Fetches the friendship between the two profiles into [friendshipState]. A request may have been
 * sent from either side, so the user's direction is asked for first, then the other; none, or a
 * failed load, leaves null.
 */
internal suspend fun reloadPassengerFriendship(
    myProfileId: String,
    profileId: String,
    friendshipState: MutableState<Friendship?>,
) {
    // The holder is replaced outright, so an earlier friendship is cleared when none is found.
    // Both calls sit inside runCatching, so a failure in either one gives null.
    friendshipState.value = runCatching {
        // Both ids go into one query; the reverse query runs only when this direction returns no
        // record.
        ApiClient.list<Friendship>("friendships", mapOf("fromProfileId" to myProfileId, "toProfileId" to profileId))
            .firstOrNull()
            ?: ApiClient.list<Friendship>("friendships", mapOf("fromProfileId" to profileId, "toProfileId" to myProfileId))
                .firstOrNull()
    }.getOrNull()
}
