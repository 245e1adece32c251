/*
 * Invites one account to a companion group and ignores any failure from the service. It then
 * reloads the trip's companion state and clears the busy flag.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.TravelCompanionGroup
import com.britevik.outbound.core.model.TravelCompanionMembership

internal suspend fun inviteToTravelCompanionGroup(
    group: TravelCompanionGroup,
    accountId: String,
    tripId: String,
    myGroup: MutableState<CompanionService.MyGroup?>,
    invitations: MutableState<List<TravelCompanionMembership>>,
    suggestions: MutableState<List<Profile>>,
    memberProfiles: MutableState<Map<String, Profile>>,
    loaded: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // The account is wrapped in a one-element list. A thrown failure is dropped without setting
    // any error, so the reload still runs.
    runCatching { CompanionService.invite(group.id, listOf(accountId)) }
    reloadTravelCompanions(tripId, myGroup, invitations, suggestions, memberProfiles, loaded)
    busy.value = false
}
