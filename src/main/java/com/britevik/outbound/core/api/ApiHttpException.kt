package com.britevik.outbound.core.api

import java.io.IOException

/**
 * Thrown for non-2xx HTTP responses. Carries the [status] code and the
 * response [body]; the message includes at most the first 500 characters
 * of the body.
 */
class ApiHttpException(
    val status: Int,
    val body: String,
) : IOException("HTTP $status: ${body.take(500)}")
