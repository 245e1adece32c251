package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The outbound-server account of a user. Every property has a default, so a JSON object missing
 * any key still decodes; the id comes from the "_id" key, and absent role and device-token arrays
 * become empty lists.
 */
@Serializable
data class Account(
    @SerialName("_id") override val id: String = "",
    val userId: String? = null,
    val email: String? = null,
    val displayName: String? = null,
    val roles: List<String> = emptyList(),
    val status: String? = null,
    val apnsTokens: List<String> = emptyList(),
    val apnsSandboxTokens: List<String> = emptyList(),
    val fcmTokens: List<String> = emptyList(),
    /** The account's own photo filter; null when the account has not set one. */
    val sensitiveContentFilter: Boolean? = null,
) : ApiRecord
