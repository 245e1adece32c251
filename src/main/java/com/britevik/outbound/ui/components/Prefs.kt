/*
 * Keeps the app's settings in one private SharedPreferences file behind typed properties. Each
 * setter writes its own key with edit().apply(), so the value is saved to disk in the background.
 * The companion object holds one shared instance: init(context) must run before shared is read,
 * which ProvidePrefs makes sure of by calling init when reading shared fails.
 */
package com.britevik.outbound.ui.components

import android.content.Context
import android.content.SharedPreferences

class Prefs(private val prefs: SharedPreferences) {

    var onboardingComplete: Boolean
        get() = prefs.getBoolean("OnboardingComplete", false)
        set(value) = prefs.edit().putBoolean("OnboardingComplete", value).apply()

    /**
     * Setting null here passes null to putString, which removes the key, so the getter returns
     * null again.
     */
    var pendingRezMagicUsername: String?
        get() = prefs.getString("PendingRezMagicUsername", null)
        set(value) = prefs.edit().putString("PendingRezMagicUsername", value).apply()

    var pendingPreferredName: String?
        get() = prefs.getString("PendingPreferredName", null)
        set(value) = prefs.edit().putString("PendingPreferredName", value).apply()

    // null means "not yet set", which differs from an explicit true/false.
    var pendingShowInPassengerList: Boolean?
        get() = if (prefs.contains("PendingShowInPassengerList")) {
            prefs.getBoolean("PendingShowInPassengerList", true)
        } else {
            null
        }
        set(value) {
            // One editor carries the remove or put, and a single apply() commits it.
            val edit = prefs.edit()
            // Removing the key, not storing false, brings the getter back to null.
            if (value == null) {
                edit.remove("PendingShowInPassengerList")
            } else {
                edit.putBoolean("PendingShowInPassengerList", value)
            }
            edit.apply()
        }

    var pendingGenderIdentity: String?
        get() = prefs.getString("PendingGenderIdentity", null)
        set(value) = prefs.edit().putString("PendingGenderIdentity", value).apply()

    // Defaults to "imperial".
    var measurementSystem: String
        get() = prefs.getString("MeasurementSystem", "imperial") ?: "imperial"
        set(value) = prefs.edit().putString("MeasurementSystem", value).apply()

    var lastSelectedTab: String?
        get() = prefs.getString("LastSelectedTab", null)
        set(value) = prefs.edit().putString("LastSelectedTab", value).apply()

    // Defaults to true.
    var sensitiveContentFilter: Boolean
        get() = prefs.getBoolean("SensitiveContentFilter", true)
        set(value) = prefs.edit().putBoolean("SensitiveContentFilter", value).apply()

    // Returns null if the flag is missing.
    fun flag(key: String): Boolean? =
        if (prefs.contains(key)) prefs.getBoolean(key, false) else null

    /**
     * After this call, flag(key) returns this value instead of null.
     */
    fun setFlag(key: String, value: Boolean) =
        prefs.edit().putBoolean(key, value).apply()

    companion object {
        private var instance: Prefs? = null

        // applicationContext keeps no Activity alive in the stored instance; calling init again
        // replaces the instance.
        fun init(context: Context) {
            val sharedPrefs = context.applicationContext
                .getSharedPreferences("outbound_prefs", Context.MODE_PRIVATE)
            instance = Prefs(sharedPrefs)
        }

        // Throws IllegalStateException until init has run.
        val shared: Prefs
            get() = checkNotNull(instance) { "Prefs.init(context) has not run" }
    }
}
