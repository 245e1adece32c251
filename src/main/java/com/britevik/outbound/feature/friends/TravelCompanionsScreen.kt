/*
 * Shows the user's travel companion situation for one trip and lets them change it. The screen
 * holds seven MutableStates and hands them, not copies, to reloadTravelCompanions and to each
 * action function, so those functions write straight into what is on screen. Every button goes
 * through launchBusy, which marks the screen busy before starting the action in the composition's
 * coroutine scope. CompanionRow draws invitations, members and suggestions alike.
 * reloadTravelCompanions fetches the group, this trip's invitations and the profiles they refer
 * to, then the suggestions, and sets loaded last.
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
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.TravelCompanionMembership
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.components.ListSection
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.coroutines.launch

/**
 * Travel companions for [tripId]: the user's companion group with its members, the invitations
 * waiting for the user on this trip, and suggested companions to invite. Without a group the user
 * can start one; the group chat opens through [onConversation] with its conversation id.
 */
@Composable
fun TravelCompanionsScreen(tripId: String, onBack: () -> Unit, onConversation: (String) -> Unit) {
    // Stays null until the first reload. Afterwards it holds the service result, whose group can
    // still be null; that is the "no group" case below.
    val myGroup = remember { mutableStateOf<CompanionService.MyGroup?>(null) }
    val invitations = remember { mutableStateOf<List<TravelCompanionMembership>>(emptyList()) }
    val suggestions = remember { mutableStateOf<List<Profile>>(emptyList()) }
    // Keyed by account id, for both group members and inviters. Only reloadTravelCompanions in
    // this file fills it, so a name appears only if that profile loaded in the latest reload.
    val memberProfiles = remember { mutableStateOf<Map<String, Profile>>(emptyMap()) }
    // While false, the Scaffold shows only the loading state.
    val loaded = remember { mutableStateOf(false) }
    // launchBusy sets it to true. Nothing in this composable sets it back, so each action function
    // receives busy as an argument.
    val busy = remember { mutableStateOf(false) }
    // A null value hides the error line. The accept and start actions are the only calls in this
    // file that receive it.
    val error = remember { mutableStateOf<String?>(null) }
    // The scope belongs to this composition, so an action still running is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // Runs when the screen enters and restarts when tripId changes, cancelling a reload in flight.
    // The states above are not keyed on tripId, so the previous trip's data stays visible until
    // the new reload assigns its values.
    LaunchedEffect(tripId) {
        reloadTravelCompanions(tripId, myGroup, invitations, suggestions, memberProfiles, loaded)
    }

    // Every action marks the screen busy, so the buttons stay disabled until its reload is done.
    fun launchBusy(action: suspend () -> Unit) {
        // Set synchronously before launching. The recomposition right after a tap therefore
        // already sees the buttons disabled, and a quick double tap cannot start a second action.
        busy.value = true
        scope.launch { action() }
    }

    Scaffold(topBar = { BackBar("Travel Companions", onBack) }) { padding ->
        if (!loaded.value) {
            // return@Scaffold ends the content lambda here, so no section is composed until loaded
            // is true.
            EmptyState("Loading…", Modifier.fillMaxSize().padding(padding), showProgress = true)
            return@Scaffold
        }
        // The bottom padding comes after verticalScroll, so the 32dp sits inside the scrolled
        // content and the last section can scroll clear of the bottom edge.
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(bottom = 32.dp),
        ) {
            error.value?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }

            // The whole section is left out when this trip has no pending invitations.
            if (invitations.value.isNotEmpty()) {
                ListSection(title = "Invitations") {
                    invitations.value.forEachIndexed { i, invitation ->
                        if (i > 0) ListRowDivider(16.dp)
                        // An invitation without an inviter id, or whose inviter profile did not
                        // load, gets the generic title.
                        val inviter = invitation.invitedByAccountId?.let { memberProfiles.value[it] }
                        CompanionRow(
                            title = inviter?.let { "${it.displayName} invited you" } ?: "You're invited to a group",
                            subtitle = null,
                        ) {
                            TextButton(
                                onClick = {
                                    launchBusy {
                                        // Accept receives the error state as well as the reload
                                        // states; decline, below, does not.
                                        acceptCompanionInvitation(
                                            invitation, error, tripId, myGroup, invitations, suggestions,
                                            memberProfiles, loaded, busy,
                                        )
                                    }
                                },
                                enabled = !busy.value,
                            ) { Text("Accept") }
                            TextButton(
                                onClick = {
                                    launchBusy {
                                        declineCompanionInvitation(
                                            invitation, tripId, myGroup, invitations, suggestions,
                                            memberProfiles, loaded, busy,
                                        )
                                    }
                                },
                                enabled = !busy.value,
                            ) { Text("Decline") }
                        }
                    }
                }
            }

            // A null MyGroup and a MyGroup with no group both lead to the "Start a Group" branch.
            val group = myGroup.value?.group
            if (group == null) {
                ListSection(
                    title = "Your group",
                    description = "Start a companion group to plan this trip together and share a group chat.",
                ) {
                    Button(
                        onClick = {
                            launchBusy {
                                startTravelCompanionGroup(
                                    tripId, error, myGroup, invitations, suggestions, memberProfiles, loaded, busy,
                                )
                            }
                        },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                    ) { Text("Start a Group") }
                }
            } else {
                // A group without a name falls back to the same title used in the no-group branch.
                ListSection(title = group.name ?: "Your group") {
                    // A group with no members draws an empty section.
                    myGroup.value?.members.orEmpty().forEachIndexed { i, member ->
                        if (i > 0) ListRowDivider(16.dp)
                        // A member without an account id, or whose profile is missing from
                        // memberProfiles, shows as "Traveler".
                        val profile = member.accountId?.let { memberProfiles.value[it] }
                        // The status is shown with its first character upper-cased, so "pending"
                        // reads "Pending"; a null status gives no subtitle. The empty trailing
                        // lambda means member rows have no buttons.
                        CompanionRow(
                            title = profile?.displayName ?: "Traveler",
                            subtitle = member.status?.replaceFirstChar { it.uppercase() },
                        ) {}
                    }
                }
                // Both buttons have weight 1f, so they split the row evenly. Without a
                // conversation id, the Leave button alone takes the full width.
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The chat button shows only once the server has made the group conversation.
                    group.groupConversationId?.let { conversationId ->
                        Button(onClick = { onConversation(conversationId) }, modifier = Modifier.weight(1f)) {
                            Text("Group Chat")
                        }
                    }
                    // Leave runs with the group captured in this composition, not one read again
                    // when the tap happens.
                    OutlinedButton(
                        onClick = {
                            launchBusy {
                                // Leaving gets the group and the reload states but not the error
                                // state, so nothing here shows a failure.
                                leaveTravelCompanionGroup(
                                    group, tripId, myGroup, invitations, suggestions, memberProfiles, loaded, busy,
                                )
                            }
                        },
                        enabled = !busy.value,
                        modifier = Modifier.weight(1f),
                    ) { Text("Leave Group", color = OUTboundTheme.colors.destructive) }
                }

                // Suggestions can only be invited into an existing group; one without an account
                // cannot be invited and is left out.
                val invitable = suggestions.value.mapNotNull { p -> p.accountId?.let { p to it } }
                if (invitable.isNotEmpty()) {
                    ListSection(title = "Suggested companions") {
                        // Each pair holds the profile and its non-null account id, built just
                        // above.
                        invitable.forEachIndexed { i, (profile, accountId) ->
                            if (i > 0) ListRowDivider(16.dp)
                            // Only suggestion rows pass a profile, so only they show an avatar.
                            // Invitation and member rows are text only.
                            CompanionRow(title = profile.displayName, subtitle = profile.currentCity, profile = profile) {
                                TextButton(
                                    onClick = {
                                        launchBusy {
                                            // The invite uses the account id from the pair, so it
                                            // never receives a null id.
                                            inviteToTravelCompanionGroup(
                                                group, accountId, tripId, myGroup, invitations,
                                                suggestions, memberProfiles, loaded, busy,
                                            )
                                        }
                                    },
                                    enabled = !busy.value,
                                ) { Text("Invite") }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** One person in a companion list, with an optional avatar and the row's action buttons. */
@Composable
private fun CompanionRow(
    title: String,
    subtitle: String?,
    profile: Profile? = null,
    actions: @Composable () -> Unit,
) {
    // Uses the same 16dp side padding and 12dp gap as ProfileRow, but 8dp vertical padding instead
    // of 10dp.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rows without a profile skip the avatar entirely, and the title starts at the row's left
        // padding.
        profile?.let { ProfileAvatar(it, Modifier.size(36.dp)) }
        Column(Modifier.weight(1f)) {
            // No maxLines is set, so a long title wraps instead of being cut off.
            Text(title, style = MaterialTheme.typography.bodyLarge)
            subtitle?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel)
            }
        }
        // The actions come after the weighted column. The buttons keep their natural width at the
        // end, and the text column is the part that shrinks.
        actions()
    }
}

/**
 * Reloads everything the companions screen shows for [tripId]: the user's group and members, the
 * invitations for this trip, the suggestions, and the profiles of the members and inviters keyed
 * by account id. The service calls turn failures into empty results, and a profile that fails to
 * load is left out, so this always ends with [loaded] set.
 */
internal suspend fun reloadTravelCompanions(
    tripId: String,
    myGroup: MutableState<CompanionService.MyGroup?>,
    invitations: MutableState<List<TravelCompanionMembership>>,
    suggestions: MutableState<List<Profile>>,
    memberProfiles: MutableState<Map<String, Profile>>,
    loaded: MutableState<Boolean>,
) {
    // Fetched first because its members supply half of the account ids whose profiles are needed.
    val group = CompanionService.myGroup(tripId)
    // Pending invitations cover every trip; only this trip's are shown here.
    val pending = CompanionService.pendingInvitations().filter { it.tripId == tripId }
    // Member ids come first, then inviter ids. For example, members A and B plus an invitation
    // from B give [A, B], so each profile is fetched only once.
    val accountIds = (group.members.mapNotNull { it.accountId } + pending.mapNotNull { it.invitedByAccountId })
        .distinct()
    // The profile lookups run one after another, one call per id. A call that throws is dropped by
    // getOrNull, and an account with no profile is dropped by firstOrNull.
    memberProfiles.value = accountIds.mapNotNull { accountId ->
        runCatching {
            ApiClient.list<Profile>("profiles", mapOf("accountId" to accountId)).firstOrNull()
        }.getOrNull()?.let { accountId to it }
    }.toMap()
    // These are assigned only after every fetch above has finished.
    myGroup.value = group
    invitations.value = pending
    // Suggestions are fetched last, so a slow suggestions call holds back loaded and the whole
    // first render.
    suggestions.value = CompanionService.suggestions(tripId)
    // Set last, so the first render after loading sees the group, invitations, profiles and
    // suggestions together.
    loaded.value = true
}
