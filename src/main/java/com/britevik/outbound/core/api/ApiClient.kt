package com.britevik.outbound.core.api

import com.britevik.outbound.core.model.ApiRecord
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * API client over OkHttp + kotlinx.serialization. A missing auth token sends the
 * request without an Authorization header, non-2xx surfaces as [ApiHttpException],
 * a 404 GET is a normal "no record found" (null), and serialization goes through [json].
 */
object ApiClient {

    /** Supplies the bearer token. Late-bound; null means requests go out unauthenticated. */
    @Volatile
    var tokenProvider: (suspend () -> String?)? = null

    /** Optionals omitted when null, unknown keys ignored. */
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true   // always send default values
        explicitNulls = false   // null optionals omitted
        isLenient = true
    }

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Longer read/write timeouts for uploads; the base [client] caps reads at 12s.
     * POST-to-`upload` uses this.
     */
    private val uploadClient: OkHttpClient = client.newBuilder()
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    private suspend fun Request.Builder.authorized(): Request.Builder {
        val provider = tokenProvider ?: return this
        // The provider runs on every request, so a refreshed token is used without rebuilding the
        // client. A null result sends no Authorization header.
        provider()?.let { header("Authorization", "Bearer $it") }
        return this
    }

    private fun url(path: String, queryParams: Map<String, String>? = null): String {
        // toHttpUrl throws IllegalArgumentException when apiRoot plus path is not a valid URL.
        val base = "${ApiConfig.apiRoot}/$path".toHttpUrl()
        val builder = base.newBuilder()
        // Keys and values are percent-encoded here, so callers pass them unencoded.
        queryParams?.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        return builder.build().toString()
    }

    /** GET [path] with optional query parameters and return the raw JSON text. */
    suspend fun rawGet(path: String, queryParams: Map<String, String>? = null): String = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url(path, queryParams)).get().authorized().build()
        // execute() blocks the thread, which is why these calls run on Dispatchers.IO.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw ApiHttpException(response.code, body)
            body
        }
    }

    /** Send a raw JSON body with PUT/POST/PATCH/DELETE and return the raw
     *  response text. */
    suspend fun rawSend(method: String, path: String, body: String?): String = withContext(Dispatchers.IO) {
        // An absent body becomes an empty JSON-typed body, because OkHttp requires a body for PUT,
        // POST and PATCH.
        val requestBody = (body ?: "").toRequestBody(jsonMediaType)
        val builder = Request.Builder().url(url(path))
        when (method) {
            "PUT" -> builder.put(requestBody)
            "POST" -> builder.post(requestBody)
            "PATCH" -> builder.patch(requestBody)
            "DELETE" -> if (body == null) builder.delete() else builder.delete(requestBody)
            else -> error("Unsupported method $method")
        }
        val request = builder.authorized().build()
        // POSTs to upload paths get the longer-timeout client.
        val httpClient = if (method == "POST" && path.contains("upload")) uploadClient else client
        httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw ApiHttpException(response.code, text)
            text
        }
    }

    /**
     * Null when the record doesn't exist (404). Offline (transport failure) falls back
     * to the last cached response body for this exact path, or null if there is none.
     *
     * Generic over every [ApiRecord] contract so callers just name the model type.
     */
    suspend inline fun <reified T : ApiRecord> get(resource: String, id: String): T? {
        val cacheKey = ResponseCache.key(resource, id)
        try {
            val body = rawGet("$resource/$id")
            // Decoding runs before caching, so a body that fails to decode is never stored. The
            // serialization error is not an IOException, so it escapes without a cache fallback.
            val decoded = json.decodeFromString<T>(body)
            cacheOnSuccess(body, resource, cacheKey)
            return decoded
        } catch (error: ApiHttpException) {
            // A 404 returns null straight away and is never served from cache. Every other status
            // propagates.
            if (error.status == 404) return null
            throw error
        } catch (error: IOException) {
            // A cached body that no longer decodes counts as a miss. noteServedFromCache fires
            // only when decoding succeeds, so offline state never reports data that was not
            // returned.
            return ResponseCache.shared.load(resource, cacheKey)
                ?.let { entry -> runCatching { json.decodeFromString<T>(entry.body) }.getOrNull()?.also {
                    OfflineState.noteServedFromCache(entry.storedAtMillis)
                } }
        }
    }

    /** Offline falls back to the last cached array response for this exact
     *  path+filter; if none, the original transport error surfaces. */
    suspend inline fun <reified T : ApiRecord> list(
        resource: String,
        filter: Map<String, String>? = null,
    ): List<T> {
        val cacheKey = ResponseCache.key(resource, filter)
        try {
            val body = rawGet(resource, filter)
            val decoded = json.decodeFromString<List<T>>(body)
            cacheOnSuccess(body, resource, cacheKey)
            return decoded
        } catch (error: ApiHttpException) {
            throw error   // HTTP errors are not transport blips — never mask them
        } catch (error: IOException) {
            val cached = ResponseCache.shared.load(resource, cacheKey)
                ?.let { entry -> runCatching { json.decodeFromString<List<T>>(entry.body) }.getOrNull()?.also {
                    OfflineState.noteServedFromCache(entry.storedAtMillis)
                } }
            // Unlike get, a miss rethrows the transport error rather than returning an empty list.
            // Callers cannot mistake an outage for "no records".
            return cached ?: throw error
        }
    }

    /** POST and return the decoded record. */
    suspend inline fun <reified T : ApiRecord> create(resource: String, model: T): T {
        val body = json.encodeToString(model)
        val response = rawSend("POST", resource, body)
        return json.decodeFromString<T>(response)
    }

    /** PUT and return the decoded record. Requires an id. */
    suspend inline fun <reified T : ApiRecord> update(resource: String, model: T): T {
        // This fails with IllegalArgumentException before any request is sent.
        require(model.id.isNotEmpty()) { "Cannot update a record with no id" }
        val body = json.encodeToString(model)
        val response = rawSend("PUT", "$resource/${model.id}", body)
        return json.decodeFromString<T>(response)
    }

    /**
     * PUT `resource/{id}` for an existing record, POST `resource` for a new one,
     * and return the decoded record.
     */
    suspend inline fun <reified T : ApiRecord> save(resource: String, model: T): T {
        // isNew alone picks POST or PUT. The id check guards only the PUT branch.
        val response = if (model.isNew) {
            rawSend("POST", resource, json.encodeToString(model))
        } else {
            require(model.id.isNotEmpty()) { "Cannot update a record with no id" }
            rawSend("PUT", "$resource/${model.id}", json.encodeToString(model))
        }
        return json.decodeFromString<T>(response)
    }

    /**
     * `DELETE resource/{id}`. Requires an id.
     */
    suspend fun delete(resource: String, id: String) {
        require(id.isNotEmpty()) { "Cannot delete a record with no id" }
        rawSend("DELETE", "$resource/$id", null)
    }

    /**
     * `DELETE account` — server-side removal of the current account.
     */
    suspend fun deleteCurrentAccount() {
        rawSend("DELETE", "account", null)
    }

    // -- internals -------------------------------------------------------------

    /** Stores a successful response body and records it as served from the network. */
    suspend fun cacheOnSuccess(body: String, resource: String, cacheKey: String) {
        // This is public because the public inline get and list inline it at call sites, and
        // inline public functions cannot reach private members.
        ResponseCache.shared.store(body, resource, cacheKey)
        OfflineState.noteServedFromNetwork()
    }

    /** Decodes the last cached response for [resource] and [cacheKey]; null when
     *  nothing is cached or the cached body doesn't decode. */
    suspend inline fun <reified T> servedFromCache(resource: String, cacheKey: String): T? =
        ResponseCache.shared.load(resource, cacheKey)
            ?.let { entry -> runCatching { json.decodeFromString<T>(entry.body) }.getOrNull()?.also {
                OfflineState.noteServedFromCache(entry.storedAtMillis)
            } }
}
