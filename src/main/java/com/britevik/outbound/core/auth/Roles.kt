package com.britevik.outbound.core.auth

/** Role names as they appear in the `roles` of `me` and of an account. */
object Roles {
    const val TRAVELER = "traveler"
}
