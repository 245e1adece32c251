package com.britevik.outbound.feature.friends

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.TravelCompanionGroup
import com.britevik.outbound.core.model.TravelCompanionMembership
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Client for the Travel Companions module: trip-based companion groups.
 *
 * Uses raw JSON via [ApiClient.rawSend]/[ApiClient.rawGet] with its own [Json] instance.
 */
object CompanionService {

    /**
     * explicitNulls = false drops null properties from encoded bodies, so a null name is omitted
     * too. ignoreUnknownKeys lets extra server fields decode without error.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }

    /**
     * Defaults let a response missing either field still decode.
     */
    @Serializable
    data class MyGroup(
        val group: TravelCompanionGroup? = null,
        val members: List<TravelCompanionMembership> = emptyList(),
    )

    /** Create the trip's companion group, optionally inviting accounts right away. */
    suspend fun createGroup(
        tripId: String,
        name: String?,
        inviteeAccountIds: List<String> = emptyList(),
    ): TravelCompanionGroup {
        /**
         * With explicitNulls off, an empty invitee list becomes null and is left out of the
         * request body rather than sent as an empty array.
         */
        val body = CreateGroupBody(tripId, name, inviteeAccountIds.ifEmpty { null })
        val text = ApiClient.rawSend("POST", "companions/groups", json.encodeToString(CreateGroupBody.serializer(), body))
        /**
         * Unlike the read calls, decoding errors here reach the caller.
         */
        return json.decodeFromString(TravelCompanionGroup.serializer(), text)
    }

    /** Invite additional accounts to an existing group. */
    suspend fun invite(groupId: String, accountIds: List<String>) {
        ApiClient.rawSend("POST", "companions/groups/$groupId/invite",
            json.encodeToString(InviteBody.serializer(), InviteBody(accountIds)))
    }

    suspend fun accept(membershipId: String) {
        // These actions send an empty JSON object as the body.
        ApiClient.rawSend("POST", "companions/invitations/$membershipId/accept", "{}")
    }

    suspend fun decline(membershipId: String) {
        ApiClient.rawSend("POST", "companions/invitations/$membershipId/decline", "{}")
    }

    /** Caller's group and its members for [tripId]; an empty [MyGroup] on any failure. */
    suspend fun myGroup(tripId: String): MyGroup = runCatching {
        // A failed call also yields a null group, so callers cannot tell "no group" from an error.
        json.decodeFromString(
            MyGroup.serializer(),
            ApiClient.rawGet("companions/my", mapOf("tripId" to tripId)),
        )
    }.getOrElse { MyGroup() }

    /** Pending invitations for the caller. Empty on any failure. */
    suspend fun pendingInvitations(): List<TravelCompanionMembership> = runCatching {
        json.decodeFromString(
            ListSerializer(TravelCompanionMembership.serializer()),
            ApiClient.rawGet("companions/invitations"),
        )
    }.getOrElse { emptyList() }

    /** Leave the group [groupId]. */
    suspend fun leaveGroup(groupId: String) {
        ApiClient.rawSend("POST", "companions/groups/$groupId/leave", "{}")
    }

    /** Suggested companion profiles for [tripId]. Empty on any failure. */
    suspend fun suggestions(tripId: String): List<Profile> = runCatching {
        json.decodeFromString(
            ListSerializer(Profile.serializer()),
            ApiClient.rawGet("companions/suggestions", mapOf("tripId" to tripId)),
        )
    }.getOrElse { emptyList() }

    @Serializable
    private data class CreateGroupBody(
        val tripId: String,
        val name: String?,
        val inviteeAccountIds: List<String>?,
    )

    @Serializable
    private data class InviteBody(val accountIds: List<String>)
}
