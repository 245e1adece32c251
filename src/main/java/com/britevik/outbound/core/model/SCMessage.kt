/*
 * Describes a chat message as a serializable record where nearly every field defaults to null, so
 * JSON that leaves fields out still decodes, and two computed flags sort messages by kind.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id is read from the "_id" JSON key and defaults to an empty string, while readBy defaults to
 * an empty list instead of null.
 */
@Serializable
data class SCMessage(
    @SerialName("_id")
    override val id: String = "",
    val conversationId: String? = null,
    val senderId: String? = null,
    val body: String? = null,
    val messageType: String? = null,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val mediaThumbnailUrl: String? = null,
    val mediaWidth: Int? = null,
    val mediaHeight: Int? = null,
    val mediaDurationMs: Int? = null,
    val stickerPackId: String? = null,
    val replyToMessageId: String? = null,
    val threadRootId: String? = null,
    val systemEvent: String? = null,
    val systemContext: String? = null,
    val linkPreviewUrl: String? = null,
    val linkPreviewTitle: String? = null,
    val linkPreviewDescription: String? = null,
    val linkPreviewImageUrl: String? = null,
    val linkPreviewSiteName: String? = null,
    val reactions: String? = null,
    val readBy: List<String> = emptyList(),
    val isEdited: Boolean? = null,
    val isDeleted: Boolean? = null,
    val mediaFlaggedSensitive: Boolean? = null,
    val editedAt: String? = null,
    val createdAt: String? = null
) : ApiRecord {
    /**
     * An empty systemEvent counts as absent, so "" gives false, the same as null.
     */
    val isSystem: Boolean get() = !systemEvent.isNullOrEmpty()
    /**
     * Only mediaUrl is checked, so a message with just mediaType or a thumbnail URL still reports
     * false.
     */
    val hasMedia: Boolean get() = !mediaUrl.isNullOrEmpty()
}
