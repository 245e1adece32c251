/*
 * Holds tokens decoded from an authentication response whose keys use PascalCase names.
 */
package com.britevik.outbound.core.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults of null let missing keys decode.
 */
@Serializable
data class AuthenticationResult(
    @SerialName("IdToken") val idToken: String? = null,
    @SerialName("AccessToken") val accessToken: String? = null,
    @SerialName("RefreshToken") val refreshToken: String? = null,
    @SerialName("ExpiresIn") val expiresIn: Int? = null,
)
