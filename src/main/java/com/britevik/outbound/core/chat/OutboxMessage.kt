/*
 * Holds a queued chat message for kotlinx serialization, with retry attempts and an expiry
 * deadline set at queue time that isUndeliverable checks.
 */
package com.britevik.outbound.core.chat

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class OutboxMessage(
    val id: String = UUID.randomUUID().toString(),
    val conversationId: String,
    val senderId: String,
    var body: String,
    val queuedAtMillis: Long = System.currentTimeMillis(),
    var attempts: Int = 0,
    var lastAttemptAtMillis: Long? = null,
    var expiresAtMillis: Long = System.currentTimeMillis() + RETRY_WINDOW_MILLIS
) {
    /**
     * The check is inclusive, so a message counts as undeliverable at exactly its expiry instant.
     */
    fun isUndeliverable(nowMillis: Long = System.currentTimeMillis()): Boolean = nowMillis >= expiresAtMillis

    companion object {
        /**
         * This comes to 7,200,000 ms.
         */
        const val RETRY_WINDOW_MILLIS: Long = 2L * 60L * 60L * 1000L // 2 hours
    }
}
