/*
 * Creates a companion group for the trip with a null second argument and reports a failure through
 * error. It then always reloads the companion state and clears busy.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.TravelCompanionMembership

internal suspend fun startTravelCompanionGroup(
    tripId: String,
    error: MutableState<String?>,
    myGroup: MutableState<CompanionService.MyGroup?>,
    invitations: MutableState<List<TravelCompanionMembership>>,
    suggestions: MutableState<List<Profile>>,
    memberProfiles: MutableState<Map<String, Profile>>,
    loaded: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    runCatching { CompanionService.createGroup(tripId, null) }
        .onFailure { error.value = "Couldn't start a group just now." }
    reloadTravelCompanions(tripId, myGroup, invitations, suggestions, memberProfiles, loaded)
    busy.value = false
}
