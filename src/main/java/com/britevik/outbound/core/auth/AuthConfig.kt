/*
 * Holds three serializable Boolean flags; any flag left out takes its default: apple and email
 * true, google false.
 */
package com.britevik.outbound.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class AuthConfig(
    val apple: Boolean = true,
    val google: Boolean = false,
    val email: Boolean = true
)
