package com.britevik.outbound.core.auth

/** Cognito user pool and hosted-UI settings. */
object CognitoConfig {
    const val REGION = "us-west-2"
    const val USER_POOL_ID = "YOUR_USER_POOL_ID"
    const val CLIENT_ID = "YOUR_CLIENT_ID"
    const val COGNITO_DOMAIN = "https://auth-domain.example"
    const val APP_REDIRECT_URI = "com.britevik.outboundtravel://auth"
    const val APP_REDIRECT_SCHEME = "com.britevik.outboundtravel"

    /**
     * Built from REGION on every read; the trailing slash is part of the value. The
     * `outbound.cognito.url` system property overrides it.
     */
    val idpEndpoint: String
        get() = System.getProperty("outbound.cognito.url") ?: "https://cognito-idp.$REGION.amazonaws.com/"
}
