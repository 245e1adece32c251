package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A friendship record between two profiles. Participants are flat
 * (`fromProfileId`/`toProfileId`).
 */
@Serializable
data class Friendship(
    @SerialName("_id") override val id: String = "",
    val fromProfileId: String? = null,
    val toProfileId: String? = null,
    val status: String? = null,
    val isFavorite: Boolean? = null,
    val permissions: String? = null,
    val roles: String? = null,
    val createdAt: String? = null,
    val acceptedAt: String? = null,
) : ApiRecord {
    /** The friendship lifecycle stage, derived from the raw [status] string. */
    val parsedStatus: FriendshipStatus?
        get() = FriendshipStatus.from(status)

    /**
     * The profile id on the other end of this friendship from [myProfileId], or null if neither
     * participant matches it.
     */
    fun otherProfileId(myProfileId: String): String? = when (myProfileId) {
        // Branches are checked in order, so if both ends equal myProfileId this returns that same
        // id. A null participant never matches, because myProfileId is non-null.
        fromProfileId -> toProfileId
        toProfileId -> fromProfileId
        else -> null
    }
}
