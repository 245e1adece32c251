/*
 * Fetches places matching a filter from the API, caching the raw body on success. On a network
 * failure it serves the cached body for the same filter instead. Any failure left over, such as an
 * HTTP error or an undecodable body, yields an empty list.
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Place
import java.io.IOException

internal suspend fun loadPlaces(filter: Map<String, String>): List<Place> = runCatching {
    val key = ResponseCache.key("places", filter)
    try {
        val body = ApiClient.rawGet("places", filter)
        val items = ApiClient.json.decodeFromString<List<Place>>(body)
        // The body is cached only after it decodes, so a response that fails to parse is never
        // stored.
        ApiClient.cacheOnSuccess(body, "places", key)
        items
    } catch (e: ApiHttpException) {
        throw e
    } catch (e: IOException) {
        // Network failure: fall back to the cached response, if it still decodes.
        ResponseCache.shared.load("places", key)
            ?.let { entry ->
                runCatching { ApiClient.json.decodeFromString<List<Place>>(entry.body) }
                    .getOrNull()
                    ?.also { OfflineState.noteServedFromCache(entry.storedAtMillis) }
            } ?: throw e
    }
}.getOrElse { emptyList() }
