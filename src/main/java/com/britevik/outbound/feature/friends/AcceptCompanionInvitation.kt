/*
 * Accepts a travel-companion invitation through CompanionService and records the outcome in the
 * error state. It then reloads all companion state for the trip and finally clears the busy flag.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.TravelCompanionMembership

internal suspend fun acceptCompanionInvitation(
    invitation: TravelCompanionMembership,
    error: MutableState<String?>,
    tripId: String,
    myGroup: MutableState<CompanionService.MyGroup?>,
    invitations: MutableState<List<TravelCompanionMembership>>,
    suggestions: MutableState<List<Profile>>,
    memberProfiles: MutableState<Map<String, Profile>>,
    loaded: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        CompanionService.accept(invitation.id)
    }.onFailure {
        // Every exception gets this same message, whatever its actual cause, and the reload below
        // still runs.
        error.value = "You're already in a companion group for this trip. Leave that one first."
    }.onSuccess {
        error.value = null
    }
    // Runs whether accept succeeded or not, so the screen reflects the server's current group and
    // invitations.
    reloadTravelCompanions(
        tripId = tripId,
        myGroup = myGroup,
        invitations = invitations,
        suggestions = suggestions,
        memberProfiles = memberProfiles,
        loaded = loaded,
    )
    busy.value = false
}
