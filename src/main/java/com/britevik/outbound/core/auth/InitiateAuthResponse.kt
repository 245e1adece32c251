package com.britevik.outbound.core.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Cognito's InitiateAuth reply; the result is null when the reply carries none. */
@Serializable
data class InitiateAuthResponse(
    @SerialName("AuthenticationResult") val authenticationResult: AuthenticationResult? = null,
)
