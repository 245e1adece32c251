package com.britevik.outbound.core.auth

/** Supplies a fresh Cognito ID token during shared data bootstrap. */
internal suspend fun bootstrapIdToken(): String? = CognitoAuthService.freshIdToken()
