/*
 * Exposes the shared native core to Kotlin callers as plain functions that take a JSON string (or
 * a kind and raw value) and return formatted text, counts or flags. Each public function passes
 * its arguments unchanged to the matching OUTboundLib call through guarded. guarded first consults
 * the lazily probed isAvailable flag, then catches any Throwable. Either failure path yields a
 * per-function fallback, so callers never see an exception from the core. The probe runs on first
 * use of isAvailable or any guarded function, and its result stays fixed for the life of the
 * process.
 */
package com.britevik.outbound.core.swift

import android.util.Log
import com.britevik.outbound.lib.OUTboundLib

/**
 * Kotlin facade over the shared Swift core (`OUTboundLib`).
 *
 * Every call is wrapped so a Swift/JNI failure degrades to a fallback value instead of
 * crashing.
 */
object OUTboundSwift {
    private const val TAG = "OUTboundSwift"

    // Probed once. Availability comes from an actual native call succeeding
    // (the version call), not from the class merely loading.
    val isAvailable: Boolean by lazy {
        try {
            // The returned version string is discarded; only whether the call completes without
            // throwing matters.
            OUTboundLib.outboundLibVersion()
            true
        } catch (t: Throwable) {
            // Callers fall back to their default values.
            Log.e(TAG, "Shared Swift core unavailable: ${t.message}", t)
            // Because lazy caches this false, a failed probe is never retried, and every guarded
            // call afterwards returns its fallback without touching the core.
            false
        }
    }

    /* ---- Trip date helpers ---------------------------------------------- */

    fun tripDateRange(json: String): String = guarded("") { OUTboundLib.tripDateRange(json) }
    /**
     * The JSON is handed through untouched and all parsing happens in the core, so an empty string
     * means the core was unavailable or the call threw.
     */
    fun tripStartDate(json: String): String = guarded("") { OUTboundLib.tripStartDate(json) }
    fun tripEndDate(json: String): String = guarded("") { OUTboundLib.tripEndDate(json) }
    /**
     * Falls back to 0 rather than an empty string because the result is an Int.
     */
    fun tripDaysAway(json: String): Int = guarded(0) { OUTboundLib.tripDaysAway(json) }
    fun tripDuration(json: String): String = guarded("") { OUTboundLib.tripDuration(json) }

    /* ---- Flight components ---------------------------------------------- */

    fun flightRoute(json: String): String = guarded("") { OUTboundLib.flightRoute(json) }
    fun flightDisplayName(json: String): String = guarded("") { OUTboundLib.flightDisplayName(json) }
    fun flightDepartureDateTime(json: String): String = guarded("") { OUTboundLib.flightDepartureDateTime(json) }
    fun flightArrivalDateTime(json: String): String = guarded("") { OUTboundLib.flightArrivalDateTime(json) }
    fun flightDateRange(json: String): String = guarded("") { OUTboundLib.flightDateRange(json) }

    /* ---- Hotel component dates ------------------------------------------ */

    fun hotelStayDateRange(json: String): String = guarded("") { OUTboundLib.hotelStayDateRange(json) }
    fun hotelStayNights(json: String): String = guarded("") { OUTboundLib.hotelStayNights(json) }

    /* ---- Itinerary component dates -------------------------------------- */

    fun itineraryTimeRange(json: String): String = guarded("") { OUTboundLib.itineraryTimeRange(json) }
    fun itineraryDateAndTimeRange(json: String): String = guarded("") { OUTboundLib.itineraryDateAndTimeRange(json) }
    fun itineraryStartDate(json: String): String = guarded("") { OUTboundLib.itineraryStartDate(json) }
    fun itineraryStartDateLong(json: String): String = guarded("") { OUTboundLib.itineraryStartDateLong(json) }
    fun itineraryStartShortTime(json: String): String = guarded("") { OUTboundLib.itineraryStartShortTime(json) }
    fun itineraryEndShortTime(json: String): String = guarded("") { OUTboundLib.itineraryEndShortTime(json) }
    /**
     * nowMillis defaults to the current wall-clock time but can be supplied to evaluate completion
     * against a fixed instant; any failure reports not completed.
     */
    fun itineraryIsCompleted(json: String, nowMillis: Long = System.currentTimeMillis()): Boolean =
        guarded(false) { OUTboundLib.itineraryIsCompleted(json, nowMillis) }

    /* ---- User activity dates -------------------------------------------- */

    fun userActivityTimeRange(json: String): String = guarded("") { OUTboundLib.userActivityTimeRange(json) }
    fun userActivityStartDateTime(json: String): String = guarded("") { OUTboundLib.userActivityStartDateTime(json) }

    /* ---- Reminder / announcement dates ---------------------------------- */

    fun reminderDate(json: String): String = guarded("") { OUTboundLib.reminderDate(json) }
    fun announcementDate(json: String): String = guarded("") { OUTboundLib.announcementDate(json) }

    /* ---- Profile pickers & labels --------------------------------------- */

    fun profileAttributeOptions(kind: String): String =
        guarded("[]") { OUTboundLib.profileAttributeOptions(kind) }

    /**
     * Falls back to the raw value itself so something readable still shows; for example, rawValue
     * "x" comes back as "x" when the core fails, just as the options list above falls back to
     * "[]", an empty JSON array.
     */
    fun profileAttributeLabel(kind: String, rawValue: String): String =
        guarded(rawValue) { OUTboundLib.profileAttributeLabel(kind, rawValue) }

    /** Bridge version, or "unavailable" when the core can't be reached. */
    fun version(): String = guarded("unavailable") { OUTboundLib.outboundLibVersion() }

    /**
     * Being inline, block's body is compiled into each caller, so the try/catch directly encloses
     * the native call; reading isAvailable here also triggers the one-time probe.
     */
    private inline fun <T> guarded(fallback: T, block: () -> T): T {
        if (!isAvailable) return fallback
        return try {
            block()
        } catch (t: Throwable) {
            // A per-call failure is logged and absorbed but leaves isAvailable unchanged, so the
            // next call still tries the core.
            Log.e(TAG, "Swift call failed", t)
            fallback
        }
    }
}
