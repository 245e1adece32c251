package com.britevik.outbound.core.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tokens returned by `auth/otp/verify` and `auth/apple`. The backend may send camelCase or
 * snake_case keys, so each token is read under both; every field defaults to null.
 */
@Serializable
data class TokenResponse(
    val idToken: String? = null,
    @SerialName("id_token") val idTokenSnake: String? = null,
    val accessToken: String? = null,
    @SerialName("access_token") val accessTokenSnake: String? = null,
    val refreshToken: String? = null,
    @SerialName("refresh_token") val refreshTokenSnake: String? = null,
)
