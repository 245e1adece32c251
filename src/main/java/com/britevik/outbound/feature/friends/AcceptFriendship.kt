/*
 * Accepts a friendship by sending a PUT to friendships/{id} with a copy of the current record
 * whose status is the accepted wire value. It then reloads the friendship into the shared state
 * and clears the busy flag.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Friendship
import com.britevik.outbound.core.model.FriendshipStatus

// A failed update is ignored; the friendship is reloaded either way.
internal suspend fun acceptFriendship(
    current: Friendship,
    myProfileId: String,
    profileId: String,
    friendshipState: MutableState<Friendship?>,
    busyState: MutableState<Boolean>,
) {
    // runCatching catches any failure, including the require on an empty id, so the reload and
    // busy reset still run.
    runCatching {
        val record = current.copy(status = FriendshipStatus.ACCEPTED.wire)
        require(record.id.isNotEmpty()) { "Cannot update a record with no id" }
        val body = ApiClient.json.encodeToString(Friendship.serializer(), record)
        val response = ApiClient.rawSend("PUT", "friendships/" + record.id, body)
        ApiClient.json.decodeFromString(Friendship.serializer(), response)
    }
    reloadPassengerFriendship(myProfileId, profileId, friendshipState)
    busyState.value = false
}
