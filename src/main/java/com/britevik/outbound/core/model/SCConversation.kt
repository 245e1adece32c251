package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SCConversation — a conversation record as returned by the API.
 */
@Serializable
data class SCConversation(
    @SerialName("_id") override val id: String = "",
    val appId: String? = null,
    val participantIds: List<String> = emptyList(),
    val title: String? = null,
    val type: String? = null,
    val lastMessageBody: String? = null,
    val lastMessageSenderId: String? = null,
    val lastMessageAt: String? = null,
    val messageCount: Long? = null,
    val isArchived: Boolean? = null,
    val isDeleted: Boolean? = null,
    val bannedProfileIds: List<String> = emptyList(),
    val groupImageURL: String? = null,
    val tripId: String? = null,
    val purpose: String? = null,
    val theme: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
) : ApiRecord {
    /** The id of the first participant other than [myProfileId] (i.e. not me). */
    fun otherParticipantId(myProfileId: String): String? =
        participantIds.firstOrNull { it != myProfileId }
}
