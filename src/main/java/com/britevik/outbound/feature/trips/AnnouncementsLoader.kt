/*
 * Fetches announcements for the filter from the network, decodes them, then caches the raw body.
 * On an I/O failure it serves the cached copy instead and reports that copy's storage time to
 * OfflineState. Any failure that escapes, HTTP errors included, yields an empty list.
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Announcement
import java.io.IOException

internal class AnnouncementsLoader(
    private val filter: Map<String, String>,
) {
    suspend fun invoke(): List<Announcement> = runCatching {
        val cacheKey = ResponseCache.key("announcements", filter)
        try {
            val raw = ApiClient.rawGet("announcements", filter)
            val decoded = ApiClient.json.decodeFromString<List<Announcement>>(raw)
            // The body is stored only after it decodes, so a malformed response is never cached.
            ApiClient.cacheOnSuccess(raw, "announcements", cacheKey)
            decoded
        } catch (e: ApiHttpException) {
            // HTTP errors are not served from the cache
            throw e
        } catch (e: IOException) {
            val cached = ResponseCache.shared.load("announcements", cacheKey) ?: throw e
            val decoded = runCatching {
                ApiClient.json.decodeFromString<List<Announcement>>(cached.body)
            }.getOrNull() ?: throw e
            OfflineState.noteServedFromCache(cached.storedAtMillis)
            decoded
        }
    }.getOrElse { emptyList() }
}
