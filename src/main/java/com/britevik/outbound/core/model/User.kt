package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The outbound-server user record behind a Cognito identity, found by its [sub]. Every property
 * has a default, so a JSON object missing any key still decodes; the id comes from the "_id" key.
 */
@Serializable
data class User(
    @SerialName("_id") override val id: String = "",
    val sub: String? = null,
    val email: String? = null,
    val name: String? = null,
    val status: String? = null,
    val enabled: Boolean? = null,
    val identityProvider: String? = null,
    val createdAt: String? = null,
    val lastLoginAt: String? = null,
) : ApiRecord
