/*
 * Loads flights for the filter network-first, caching the raw body once it decodes. The cached
 * copy is used only when an I/O error occurs. Whatever still fails, HTTP errors included, becomes
 * an empty list through the outer getOrElse.
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Flight
import java.io.IOException

internal class FlightsLoader(
    private val filter: Map<String, String>,
) {
    suspend fun invoke(): List<Flight> = runCatching {
        val cacheKey = ResponseCache.key("flights", filter)
        try {
            val raw = ApiClient.rawGet("flights", filter)
            // A decode failure here is not an IOException, so it skips the cache fallback and ends
            // as an empty list.
            val decoded = ApiClient.json.decodeFromString<List<Flight>>(raw)
            ApiClient.cacheOnSuccess(raw, "flights", cacheKey)
            decoded
        } catch (e: ApiHttpException) {
            // HTTP errors are not served from the cache
            throw e
        } catch (e: IOException) {
            val cached = ResponseCache.shared.load("flights", cacheKey) ?: throw e
            val decoded = runCatching {
                ApiClient.json.decodeFromString<List<Flight>>(cached.body)
            }.getOrNull() ?: throw e
            // Offline state is recorded only after the cached body decodes, so a failed fallback
            // leaves it untouched.
            OfflineState.noteServedFromCache(cached.storedAtMillis)
            decoded
        }
    }.getOrElse { emptyList() }
}
