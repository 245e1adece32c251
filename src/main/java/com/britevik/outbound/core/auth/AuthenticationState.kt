package com.britevik.outbound.core.auth

/**
 * Lookups compare the wire string, not the enum name; these differ in case.
 */
enum class AuthenticationState(val wire: String) {
    UNKNOWN("unknown"),
    SIGNING_IN("signingIn"),
    SIGNED_IN("signedIn"),
    GUEST("guest");

    companion object {
        /** Maps a wire value to its state, falling back to [UNKNOWN]. */
        fun from(wire: String?): AuthenticationState =
            entries.firstOrNull { it.wire == wire } ?: UNKNOWN
    }
}
