package com.britevik.outbound.feature.trips

import android.util.Log
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

// Asks the server to sync RezMagic trips.
object RezMagicSync {
    private const val TAG = "RezMagicSync"
    private val json = Json { ignoreUnknownKeys = true }

    // Minimum interval between unforced syncs.
    private const val THROTTLE_MILLIS = 60 * 60 * 1000L

    /**
     * Null until a request succeeds, so the first unforced call is never throttled.
     */
    @Volatile private var lastSyncMillis: Long? = null

    /**
     * A reply without synced decodes as 0.
     */
    @Serializable
    private data class SyncResult(val synced: Int = 0)

    // Runs at most once per THROTTLE_MILLIS unless forced. Returns trips synced,
    // or null if skipped (no keychains, throttled) or the call failed.
    suspend fun sync(force: Boolean): Int? {
        if (!force) {
            val last = lastSyncMillis
            if (last != null && System.currentTimeMillis() - last < THROTTLE_MILLIS) return null
        }
        if (SharedData.rezMagicKeychains.value.isEmpty()) return null
        return try {
            val raw = ApiClient.rawSend("POST", "rezmagic/sync", "{}")
            // Stamped before decoding, so a reply that fails to parse still starts the throttle
            // window, while a failed request does not.
            lastSyncMillis = System.currentTimeMillis()
            val result = json.decodeFromString(SyncResult.serializer(), raw)
            result.synced
        } catch (e: Exception) {
            Log.w(TAG, "RezMagic server sync failed: ${e.message}")
            null
        }
    }
}
