package com.britevik.outbound.core.auth

import android.util.Base64
import android.util.Log
import com.britevik.outbound.core.api.ApiClient
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object CognitoAuthService {

    private const val TAG = "CognitoAuth"
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }
    private val amzJson = "application/x-amz-json-1.1".toMediaType()
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    // The refresh token is checked directly with Cognito's InitiateAuth, not
    // through the backend. Every outcome leaves the user logged in unless
    // Cognito explicitly says the session is dead.

    /** Outcome of attempting to resume a previous session at launch. */
    enum class RestoreOutcome { RESTORED, NO_SESSION, UNREACHABLE }

    /** Outcome of a token refresh. */
    enum class RefreshOutcome { REFRESHED, REJECTED, UNAVAILABLE }

    @Volatile var currentUser: CognitoUser? = null
        private set

    /** Single-flight guard so concurrent callers don't refresh twice. */
    private val refreshMutex = Mutex()

    val isAuthenticated: Boolean get() = currentUser != null

    /**
     * Resume a signed-in session on startup.
     *
     * - A still-valid ID token (with a sub) → `RESTORED`.
     * - An expired ID token but a refresh token → refresh from Cognito:
     *   refreshed → `RESTORED`; rejection → `NO_SESSION` + cleared;
     *   unavailable → `UNREACHABLE`, stored tokens kept.
     * - No tokens → `NO_SESSION`.
     */
    suspend fun restoreSession(): RestoreOutcome {
        val store = SessionStore.shared
        store.idToken?.let { idToken ->
            if (!isExpired(idToken)) {
                currentUser = decodeUserInfo(idToken)
                // A valid token with no sub gives NO_SESSION, but the stored tokens are not
                // cleared here.
                return if (currentUser != null) RestoreOutcome.RESTORED else RestoreOutcome.NO_SESSION
            }
        }
        val refreshToken = store.refreshToken ?: return RestoreOutcome.NO_SESSION
        return when (refreshTokens(refreshToken)) {
            RefreshOutcome.REFRESHED -> {
                currentUser = store.idToken?.let { decodeUserInfo(it) }
                if (currentUser != null) RestoreOutcome.RESTORED else RestoreOutcome.NO_SESSION
            }
            RefreshOutcome.REJECTED -> {
                store.clear()
                currentUser = null
                RestoreOutcome.NO_SESSION
            }
            // currentUser is rebuilt from the stored, expired ID token, so the user stays signed
            // in while Cognito is unreachable.
            RefreshOutcome.UNAVAILABLE -> {
                // Keep the stored tokens.
                currentUser = store.idToken?.let { decodeUserInfo(it) }
                RestoreOutcome.UNREACHABLE
            }
        }
    }

    /**
     * Fresh ID token for an authenticated request: serve from disk when not
     * expired, otherwise refresh via Cognito. Returns null when the refresh is
     * rejected; without a refresh token, or after a transient refresh failure,
     * hands back whatever token is stored.
     */
    suspend fun freshIdToken(): String? {
        val store = SessionStore.shared
        val idToken = store.idToken
        if (idToken != null && !isExpired(idToken)) return idToken
        val refreshToken = store.refreshToken ?: return idToken
        // The refresh is checked again under the lock. Callers queued behind a refresh then reuse
        // its result instead of spending the refresh token again.
        refreshMutex.withLock {
            // Another coroutine may have just refreshed.
            val current = store.idToken
            if (current != null && !isExpired(current)) return current
            if (refreshTokens(refreshToken) == RefreshOutcome.REJECTED) {
                store.clear()
                currentUser = null
                return null
            }
        }
        // After REFRESHED this is the new token. After UNAVAILABLE it is the old, possibly expired
        // token, which is returned rather than logging the user out.
        return store.idToken
    }

    /**
     * Direct Cognito refresh (InitiateAuth with REFRESH_TOKEN_AUTH), sent
     * straight to Cognito rather than through [ApiClient]. On success the
     * stored tokens are rewritten.
     */
    suspend fun refreshTokens(refreshToken: String): RefreshOutcome = withContext(Dispatchers.IO) {
        // Wrapping the token in JsonPrimitive writes it as a quoted, escaped JSON string, so
        // quotes in the token cannot break the body.
        val raw = """
            {"AuthFlow":"REFRESH_TOKEN_AUTH","ClientId":"${CognitoConfig.CLIENT_ID}",
             "AuthParameters":{"REFRESH_TOKEN":${JsonPrimitive(refreshToken)}}}
        """.trimIndent()
        val req = Request.Builder()
            .url(CognitoConfig.idpEndpoint)
            .header("X-Amz-Target", "AWSCognitoIdentityProviderService.InitiateAuth")
            .header("Content-Type", "application/x-amz-json-1.1")
            .post(raw.toRequestBody(amzJson))
            .build()
        try {
            http.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) {
                    return@withContext if (isRejection(resp.code, body)) {
                        Log.w(TAG, "Refresh rejected: ${resp.code}")
                        RefreshOutcome.REJECTED
                    } else {
                        Log.i(TAG, "Refresh unavailable: ${resp.code}")
                        RefreshOutcome.UNAVAILABLE
                    }
                }
                // A 2xx reply without AuthenticationResult or IdToken counts as UNAVAILABLE, not
                // REJECTED, so the stored session survives.
                val result = json.decodeFromString<InitiateAuthResponse>(body).authenticationResult
                    ?: return@withContext RefreshOutcome.UNAVAILABLE
                SessionStore.shared.store(
                    idToken = result.idToken ?: return@withContext RefreshOutcome.UNAVAILABLE,
                    accessToken = result.accessToken ?: "",
                    refreshToken = result.refreshToken,
                )
                RefreshOutcome.REFRESHED
            }
        } catch (e: IOException) {
            Log.i(TAG, "Refresh failed at the transport: ${e.message}")
            RefreshOutcome.UNAVAILABLE
        }
    }

    /** Did Cognito explicitly reject the refresh token (vs. a transient 4xx that shouldn't log out)? */
    internal fun isRejection(status: Int, body: String): Boolean {
        // 5xx replies, and 4xx replies without one of these exception names (for example a
        // throttle), count as transient and never clear the session.
        if (status !in 400..499) return false
        return listOf(
            "NotAuthorizedException",
            "UserNotFoundException",
            "UserNotConfirmedException",
            "InvalidParameterException",
        ).any { body.contains(it) }
    }

    // ── OTP ────────────────────────────────────────────────────────────────

    suspend fun requestOtp(email: String) {
        ApiClient.rawSend("POST", "auth/otp/request", json.encodeToString(OtpRequest("email", email)))
    }

    suspend fun verifyOtp(email: String, code: String): CognitoUser {
        val raw = ApiClient.rawSend("POST", "auth/otp/verify", json.encodeToString(OtpVerifyRequest("email", email, code)))
        return adoptTokens(json.decodeFromString<TokenResponse>(raw))
    }

    // ── Apple ──────────────────────────────────────────────────────────────

    /** Exchange an Apple identity token for Cognito tokens. */
    suspend fun signInWithApple(identityToken: String, authorizationCode: String): CognitoUser {
        val raw = ApiClient.rawSend(
            "POST", "auth/apple",
            json.encodeToString(AppleSignInRequest(identityToken, authorizationCode)),
        )
        return adoptTokens(json.decodeFromString<TokenResponse>(raw))
    }

    // ── Store the tokens, take the user ─────────────────────────────────────

    private fun adoptTokens(tokens: TokenResponse): CognitoUser {
        // The backend may send camelCase or snake_case fields, and camelCase is tried first.
        val idToken = tokens.idToken ?: tokens.idTokenSnake
            ?: throw CognitoAuthError("Sign-in response carried no ID token")
        SessionStore.shared.store(
            idToken = idToken,
            accessToken = tokens.accessToken ?: tokens.accessTokenSnake ?: "",
            refreshToken = tokens.refreshToken ?: tokens.refreshTokenSnake,
        )
        // The tokens are already on disk when this check runs. If it throws, they stay stored
        // while currentUser is left unchanged.
        val user = decodeUserInfo(idToken)
            ?: throw CognitoAuthError("ID token had no subject")
        currentUser = user
        return user
    }

    // ── Sign out ───────────────────────────────────────────────────────────

    suspend fun signOut() {
        SessionStore.shared.clear()
        currentUser = null
    }

    // ── Auth config (from backend) ─────────────────────────────────────────

    suspend fun fetchAuthConfig(): AuthConfig = try {
        val raw = ApiClient.rawGet("auth/config")
        json.decodeFromString(raw)
    } catch (_: Exception) {
        // Any failure, whether network or parse, falls back to email OTP and Apple on and Google
        // off, so sign-in options still show.
        AuthConfig(apple = true, google = false, email = true)
    }

    // ── JWT helpers ────────────────────────────────────────────────────────

    /** Builds a [CognitoUser] from the token's claims; null when it has no subject. */
    fun decodeUserInfo(token: String): CognitoUser? {
        val claims = decodeClaims(token) ?: return null
        return CognitoUser(
            sub           = claims["sub"] as? String ?: return null,
            email         = claims["email"] as? String,
            name          = claims["name"] as? String,
            emailVerified = (claims["email_verified"] as? Boolean)
                ?: (claims["email_verified"] as? String)?.equals("true", ignoreCase = true)
                ?: false,
        )
    }

    private fun isExpired(token: String): Boolean {
        // A token with no readable numeric exp counts as expired. Example: with exp =
        // 1,700,000,000 s, the token counts as expired from 1,699,999,940 s on, which is 60 s
        // early.
        val exp = decodeClaims(token)?.get("exp") as? Number ?: return true
        // 60-second safety margin
        return exp.toLong() * 1000 <= System.currentTimeMillis() + 60_000
    }

    private fun decodeClaims(token: String): Map<String, Any?>? {
        return try {
            val parts = token.split(".")
            // At least a header and a payload are needed, and only the payload segment is read.
            if (parts.size < 2) return null
            val decoded = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            // JWT segments are base64url without padding, so the decoder needs URL_SAFE and
            // NO_PADDING; a malformed segment throws and the catch turns it into null.
            val obj = json.parseToJsonElement(String(decoded, Charsets.UTF_8)) as JsonObject
            // Strings stay strings, so a string "true" is not turned into a Boolean. Bare numbers
            // become Double, and arrays, objects and JSON null map to null.
            obj.mapValues { (_, v) ->
                val prim = v as? JsonPrimitive
                when {
                    prim == null -> null
                    prim.isString -> prim.content
                    prim.content == "true" -> true
                    prim.content == "false" -> false
                    else -> prim.content.toDoubleOrNull()
                }
            }
        } catch (_: Throwable) { null }
    }
}
