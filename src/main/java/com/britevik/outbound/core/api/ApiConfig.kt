package com.britevik.outbound.core.api

import com.britevik.outbound.BuildConfig

/**
 * OUTbound backend base URL.
 */
object ApiConfig {

    /** Public host serving OUTbound's web + API; the `outbound.api.url` system property overrides it. */
    val baseUrl: String get() = System.getProperty("outbound.api.url") ?: BuildConfig.API_BASE_URL

    /** API path prefix. */
    const val API_PREFIX: String = "/api"

    /**
     * Getter, so it follows baseUrl; joined with no extra slash.
     */
    val apiRoot: String get() = baseUrl + API_PREFIX
}
