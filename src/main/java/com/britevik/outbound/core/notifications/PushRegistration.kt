package com.britevik.outbound.core.notifications

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SessionStore
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.Serializable

/**
 * Registers the device's FCM token with the backend alongside the session.
 */
object PushRegistration {

    private const val TAG = "PushRegistration"

    /** Push registration is currently disabled; only logs that it was skipped. */
    suspend fun registerCurrentToken() {
        Log.i(TAG, "Firebase not configured; push registration skipped")
    }

    /**
     * Bridges the Firebase token task to a suspend call: success resumes with the token, and
     * failure cancels the continuation with the task's exception.
     */
    private suspend fun currentToken(): String = suspendCancellableCoroutine { cont ->
        val task = FirebaseMessaging.getInstance().token
        task.addOnSuccessListener { cont.resume(it) }
            .addOnFailureListener { cont.cancel(it) }
    }

    /** Registers a particular token with the backend; failures are only logged. */
    suspend fun register(token: String) {
        val body = RegisterRequest(
            token = token,
            deviceId = SessionStore.shared.deviceId(),
            environment = "production"
        )
        // This runs outside runCatching, so an encoding error propagates to the caller.
        val encoded = ApiClient.json.encodeToString(RegisterRequest.serializer(), body)
        // Only exceptions from rawSend are caught here, and they are logged as warnings, so the
        // caller never learns whether registration succeeded.
        runCatching {
            ApiClient.rawSend(
                "POST",
                "push/register",
                encoded
            )
        }.onSuccess {
            Log.i(TAG, "Registered for push")
        }.onFailure {
            Log.w(TAG, "Push registration failed: ${it.message}")
        }
    }

    /** Does nothing. */
    suspend fun unregister() {
    }

    @Serializable
    private data class RegisterRequest(
        val token: String,
        val platform: String = "android",
        val deviceId: String,
        val environment: String
    )
}
