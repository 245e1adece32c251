/*
 * Marks an existing friendship as declined by sending the whole record back with PUT. It then
 * reloads the friendship between the two profiles and clears the busy flag.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Friendship
import com.britevik.outbound.core.model.FriendshipStatus

internal suspend fun declineFriendship(
    current: Friendship,
    myProfileId: String,
    profileId: String,
    friendshipState: MutableState<Friendship?>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        val record = current.copy(
            status = FriendshipStatus.DECLINED.wire,
        )
        // With an empty id the path would be just the collection, so this throws instead.
        // runCatching swallows it, and no request is sent.
        require(record.id.isNotEmpty()) { "Cannot update a record with no id" }
        val body = ApiClient.json.encodeToString(Friendship.serializer(), record)
        val response = ApiClient.rawSend("PUT", "friendships/" + record.id, body)
        // The decoded reply is not kept. friendshipState changes only through the reload below.
        ApiClient.json.decodeFromString(Friendship.serializer(), response)
    }
    reloadPassengerFriendship(
        myProfileId = myProfileId,
        profileId = profileId,
        friendshipState = friendshipState,
    )
    busy.value = false
}
