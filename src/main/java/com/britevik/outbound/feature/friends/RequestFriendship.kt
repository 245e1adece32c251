/*
 * Sends a friend request from myProfileId to profileId, updating an existing record in place with
 * PUT or creating one with POST when there is none. Either way any error is swallowed, the
 * friendship is reloaded from the server and busy is cleared.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Friendship
import com.britevik.outbound.core.model.FriendshipStatus

internal suspend fun requestFriendship(
    current: Friendship?,
    myProfileId: String,
    profileId: String,
    friendshipState: MutableState<Friendship?>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        if (current != null) {
            // An existing friendship record is reused and reset to pending.
            val record = current.copy(
                fromProfileId = myProfileId,
                toProfileId = profileId,
                status = FriendshipStatus.PENDING.wire,
            )
            require(record.id.isNotEmpty()) { "Cannot update a record with no id" }
            val body = ApiClient.json.encodeToString(Friendship.serializer(), record)
            val response = ApiClient.rawSend("PUT", "friendships/" + record.id, body)
            ApiClient.json.decodeFromString(Friendship.serializer(), response)
        } else {
            // No id is set here, so POST to the collection path creates the record.
            val body = ApiClient.json.encodeToString(
                Friendship.serializer(),
                Friendship(
                    fromProfileId = myProfileId,
                    toProfileId = profileId,
                    status = FriendshipStatus.PENDING.wire,
                ),
            )
            val response = ApiClient.rawSend("POST", "friendships", body)
            ApiClient.json.decodeFromString(Friendship.serializer(), response)
        }
    }
    // Runs even when the request threw, so friendshipState always ends up as the server's current
    // record.
    reloadPassengerFriendship(
        myProfileId = myProfileId,
        profileId = profileId,
        friendshipState = friendshipState,
    )
    busy.value = false
}
