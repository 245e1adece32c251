/*
 * Keeps the sign-in session in one encrypted preferences file behind a process-wide singleton: the
 * ID, access and refresh tokens, the authentication state, the last account id and a per-install
 * device id. init must run once before shared is read, or shared throws. Each property reads the
 * file directly, and each setter commits with apply, so new values are visible at once while the
 * disk write finishes in the background. clear signs the user out by returning to GUEST and keeps
 * the device id.
 */
package com.britevik.outbound.core.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.UUID

/**
 * Persists Cognito tokens in EncryptedSharedPreferences backed by the Android Keystore.
 */
class SessionStore private constructor(private val prefs: SharedPreferences) {

    /**
     * Assigning null to this property or the next two removes the key, because SharedPreferences
     * treats putString with a null value as a removal.
     */
    var idToken: String?
        get() = prefs.getString(KEY_ID_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_ID_TOKEN, v).apply()

    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_ACCESS_TOKEN, v).apply()

    var refreshToken: String?
        get() = prefs.getString(KEY_REFRESH_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_REFRESH_TOKEN, v).apply()

    /**
     * Saved as the state's wire string and read back through AuthenticationState.from, which
     * receives null when nothing has been saved yet.
     */
    var authenticationState: AuthenticationState
        get() = AuthenticationState.from(prefs.getString(KEY_AUTH_STATE, null))
        set(v) = prefs.edit().putString(KEY_AUTH_STATE, v.wire).apply()

    var lastAccountId: String?
        get() = prefs.getString(KEY_LAST_ACCOUNT_ID, null)
        set(v) = prefs.edit().putString(KEY_LAST_ACCOUNT_ID, v).apply()

    /** Stable per-install device id, generated and saved on first use. */
    fun deviceId(): String =
        prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            // apply updates the in-memory copy at once, so later calls return this same id.
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }

    /**
     * Writes all tokens in one edit. A null or empty refreshToken leaves the stored one in place,
     * so a refresh that returns no new refresh token keeps the old one.
     */
    fun store(idToken: String, accessToken: String, refreshToken: String?) {
        prefs.edit().apply {
            putString(KEY_ID_TOKEN, idToken)
            putString(KEY_ACCESS_TOKEN, accessToken)
            if (!refreshToken.isNullOrEmpty()) putString(KEY_REFRESH_TOKEN, refreshToken)
        }.apply()
    }

    /**
     * The device id is not removed, and the state is set to GUEST rather than deleted.
     */
    fun clear() {
        prefs.edit()
            .remove(KEY_ID_TOKEN).remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN)
            .remove(KEY_LAST_ACCOUNT_ID)
            .putString(KEY_AUTH_STATE, AuthenticationState.GUEST.wire)
            .apply()
    }

    companion object {
        private const val FILE = "outbound_session"
        private const val KEY_ID_TOKEN = "idToken"
        private const val KEY_ACCESS_TOKEN = "accessToken"
        private const val KEY_REFRESH_TOKEN = "refreshToken"
        private const val KEY_AUTH_STATE = "authenticationState"
        private const val KEY_DEVICE_ID = "deviceId"
        private const val KEY_LAST_ACCOUNT_ID = "lastAccountId"

        /**
         * Volatile so the unlocked read in init sees an instance that another thread has fully
         * published.
         */
        @Volatile private var instance: SessionStore? = null

        /** Creates the shared instance once, using the application context. */
        fun init(context: Context): SessionStore =
            instance ?: synchronized(this) {
                // Checks a second time inside the lock, so two threads racing on first use create
                // only one instance.
                instance ?: run {
                    // Uses the application context so that no Activity is held by the long-lived
                    // singleton.
                    val masterKey = MasterKey.Builder(context.applicationContext)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
                    val prefs = EncryptedSharedPreferences.create(
                        context.applicationContext, FILE, masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                    )
                    SessionStore(prefs).also { instance = it }
                }
            }

        /**
         * Throws IllegalStateException if init(context) has not run first.
         */
        val shared: SessionStore
            get() = instance ?: error("SessionStore.init(context) must run before first use")
    }
}
