package com.britevik.outbound.core.api

/**
 * OUTbound backend base URL.
 */
object ApiConfig {

    /** Public host serving OUTbound's web + API. */
    val baseUrl: String get() = "https://api.example"

    /** API path prefix. */
    const val API_PREFIX: String = "/api"

    /**
     * Getter, so it follows baseUrl; joined with no extra slash.
     */
    val apiRoot: String get() = baseUrl + API_PREFIX
}
