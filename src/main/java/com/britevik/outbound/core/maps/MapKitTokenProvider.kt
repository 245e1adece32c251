package com.britevik.outbound.core.maps

import com.britevik.outbound.core.api.ApiClient
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Supplies the MapKit API key.
 *
 * The key is fetched from the backend (`GET maps/token` → `{ token, expiresIn }`)
 * and cached until shortly before it expires.
 */
object MapKitTokenProvider {

    /**
     * Held for the whole fetch, so concurrent callers wait and then reuse the key one of them
     * fetched.
     */
    private val mutex = Mutex()
    private var cached: String? = null
    private var expiresAtMillis: Long = 0L
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Return the MapKit API key, served from the cache while it is still valid
     * and fetched from the backend otherwise.
     */
    suspend fun token(): String = mutex.withLock {
        // Taken before the request, so the key's lifetime also counts the request time.
        val now = System.currentTimeMillis()
        val existing = cached
        if (existing != null && now < expiresAtMillis) return existing

        val body = ApiClient.rawGet("maps/token")
        // If decoding throws, the earlier key and expiry stay as they were.
        val parsed = json.decodeFromString<TokenResponse>(body)
        // Example: expiresIn 1800 keeps the key 1740 s, and expiresIn 90 keeps it 60 s.
        cached = parsed.token
        // Refresh a minute before the reported expiry, but keep the key for at least a minute.
        expiresAtMillis = now + ((parsed.expiresIn - 60).coerceAtLeast(60)) * 1000L
        return parsed.token
    }

    /** Forget the cached token. */
    suspend fun invalidate() = mutex.withLock {
        cached = null
        expiresAtMillis = 0L
    }

    @Serializable
    private data class TokenResponse(
        val token: String,
        val expiresIn: Long = 30 * 60L,
    )
}
