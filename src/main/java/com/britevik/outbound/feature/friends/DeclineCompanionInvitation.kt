/*
 * Declines a travel-companion invitation, then reloads the trip's companion state and clears the
 * busy flag.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.TravelCompanionMembership

internal suspend fun declineCompanionInvitation(
    invitation: TravelCompanionMembership,
    tripId: String,
    myGroup: MutableState<CompanionService.MyGroup?>,
    invitations: MutableState<List<TravelCompanionMembership>>,
    suggestions: MutableState<List<Profile>>,
    memberProfiles: MutableState<Map<String, Profile>>,
    loaded: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // Any failure is swallowed and no error state is set, so the reload below simply shows
    // whatever the server now holds.
    runCatching {
        CompanionService.decline(invitation.id)
    }
    reloadTravelCompanions(
        tripId = tripId,
        myGroup = myGroup,
        invitations = invitations,
        suggestions = suggestions,
        memberProfiles = memberProfiles,
        loaded = loaded,
    )
    // Cleared only once the reload has returned.
    busy.value = false
}
