package com.britevik.outbound.core.auth

import kotlinx.serialization.Serializable

/** Body of `auth/otp/verify`: the one-time [code] sent over [channel] to [destination]. */
@Serializable
data class OtpVerifyRequest(
    val channel: String,
    val destination: String,
    val code: String,
)
