/*
 * Leaves a companion group and drops any failure from the service call. It then reloads the trip's
 * companion state into the shared holders and sets busy to false.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.TravelCompanionGroup
import com.britevik.outbound.core.model.TravelCompanionMembership

internal suspend fun leaveTravelCompanionGroup(
    group: TravelCompanionGroup,
    tripId: String,
    myGroup: MutableState<CompanionService.MyGroup?>,
    invitations: MutableState<List<TravelCompanionMembership>>,
    suggestions: MutableState<List<Profile>>,
    memberProfiles: MutableState<Map<String, Profile>>,
    loaded: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    runCatching { CompanionService.leaveGroup(group.id) }
    reloadTravelCompanions(tripId, myGroup, invitations, suggestions, memberProfiles, loaded)
    // Busy is reset last, so it stays true through both the service call and the reload.
    busy.value = false
}
