/*
 * Turns any sign-in failure into text for the screen, a technical detail string for logs, and a
 * flag that says whether retrying makes sense. from tries its cases in a fixed order: for an
 * ApiHttpException, a known Cognito error name in the body comes first and the status code second.
 * Next come IOException subtypes, then Cognito names found in the exception's message, and last a
 * generic retryable message. cognitoMessage does a case-insensitive substring search of an ordered
 * table, and the first hit wins.
 */
package com.britevik.outbound.core.auth

import com.britevik.outbound.core.api.ApiHttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

data class SignInErrorMessage(
    val message: String,
    val technicalDetail: String,
    val isRetryable: Boolean
) {
    companion object {
        /** Maps an error to app-authored screen text. */
        fun from(error: Throwable): SignInErrorMessage {
            // For example, "SocketTimeoutException: timeout"; a null message appears as "null".
            val technicalDetail = "${error::class.java.simpleName}: ${error.message}"

            // The body is checked before the status, so a 400 whose body names
            // CodeMismatchException shows the code text, not the generic 400 text.
            if (error is ApiHttpException) {
                cognitoMessage(error.body)?.let {
                    return SignInErrorMessage(it.first, technicalDetail, it.second)
                }

                // Retryable only for 408, 429 or any status of 500 and above; for example, 403
                // gives false.
                return SignInErrorMessage(
                    message = httpMessage(error.status),
                    technicalDetail = technicalDetail,
                    isRetryable = error.status >= 500 || error.status == 408 || error.status == 429
                )
            }

            // Every IOException counts as retryable, whatever its subtype.
            if (error is IOException) {
                return SignInErrorMessage(
                    message = networkMessage(error),
                    technicalDetail = technicalDetail,
                    isRetryable = true
                )
            }

            // Errors that are neither HTTP nor I/O still get a Cognito match from their message; a
            // null message is searched as empty text.
            cognitoMessage(error.message.orEmpty())?.let {
                return SignInErrorMessage(it.first, technicalDetail, it.second)
            }

            return SignInErrorMessage(
                message = "Something went wrong signing you in. Please try again.",
                technicalDetail = technicalDetail,
                isRetryable = true
            )
        }

        /**
         * Picks text by exception subtype. Other I/O errors whose message contains "Connection
         * reset" or "closed", in any case, get the dropped-connection text.
         */
        private fun networkMessage(error: IOException): String = when (error) {
            is SSLException ->
                "Couldn't establish a secure connection. If you're on hotel, airport or ship wifi, open your browser and accept the network's sign-in page first, then try again."
            is SocketTimeoutException ->
                "That took too long to respond. Your connection may be slow — try again in a moment."
            is UnknownHostException ->
                "Couldn't reach OUTbound. Check your connection and try again."
            else -> if (
                error.message?.contains("Connection reset", ignoreCase = true) == true ||
                    error.message?.contains("closed", ignoreCase = true) == true
            ) {
                "The connection dropped partway through. Try again."
            } else {
                "Couldn't reach OUTbound. Check your connection and try again."
            }
        }

        /**
         * 401 and 403 share the mismatch text; 500 through 599 get the outage text, and any other
         * status gets the generic text.
         */
        private fun httpMessage(status: Int): String = when (status) {
            400 -> "Something in that request wasn't right. Check the details and try again."
            401, 403 -> "That didn't match. Check the code and try again."
            404 -> "We couldn't find an account for that address."
            408 -> "That took too long to respond. Try again in a moment."
            429 -> "Too many attempts. Wait a minute, then try again."
            in 500..599 -> "OUTbound is having trouble right now. Try again in a few minutes."
            else -> "Something went wrong signing you in. Please try again."
        }

        private fun cognitoMessage(text: String): Pair<String, Boolean>? {
            // Order matters: exact Cognito names come before the loose "invalid code" and
            // "expired" patterns. For example, text containing both "NotAuthorizedException" and
            // "expired" gets the NotAuthorizedException text, and any other text mentioning
            // "expired" falls through to the last entry.
            val known: List<Triple<String, String, Boolean>> = listOf(
                Triple(
                    "CodeMismatchException",
                    "That code doesn't match. Check the digits and try again.",
                    false
                ),
                Triple(
                    "ExpiredCodeException",
                    "That code has expired. Ask for a new one.",
                    false
                ),
                Triple(
                    "UserNotFoundException",
                    "We couldn't find an account for that address.",
                    false
                ),
                Triple(
                    "NotAuthorizedException",
                    "That didn't match. Check the code and try again.",
                    false
                ),
                Triple(
                    "UserNotConfirmedException",
                    "That account isn't confirmed yet. Ask for a new code.",
                    false
                ),
                Triple(
                    "TooManyRequestsException",
                    "Too many attempts. Wait a minute, then try again.",
                    true
                ),
                Triple(
                    "LimitExceededException",
                    "Too many attempts. Wait a minute, then try again.",
                    true
                ),
                Triple(
                    "InvalidParameterException",
                    "That address doesn't look right. Check it and try again.",
                    false
                ),
                Triple(
                    "UsernameExistsException",
                    "There's already an account for that address. Try signing in instead.",
                    false
                ),
                Triple(
                    "invalid code",
                    "That code doesn't match. Check the digits and try again.",
                    false
                ),
                Triple("expired", "That code has expired. Ask for a new one.", false)
            )

            // Both sides are lowercased, so "codemismatchexception" in a body matches the first
            // entry and returns its text with isRetryable false.
            val match = known.firstOrNull { text.lowercase().contains(it.first.lowercase()) }
            return match?.let { Pair(it.second, it.third) }
        }
    }
}
