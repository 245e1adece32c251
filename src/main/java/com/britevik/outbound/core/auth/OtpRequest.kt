package com.britevik.outbound.core.auth

import kotlinx.serialization.Serializable

/** Body of `auth/otp/request`: send a one-time code over [channel] (e.g. "email") to [destination]. */
@Serializable
data class OtpRequest(
    val channel: String,
    val destination: String,
)
