package com.britevik.outbound.core.auth

/** Profile claims of the signed-in user. */
data class CognitoUser(
    val sub: String,
    val email: String?,
    val name: String?,
    val emailVerified: Boolean,
)
