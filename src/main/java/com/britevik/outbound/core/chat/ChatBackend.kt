package com.britevik.outbound.core.chat

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.SCConversation
import com.britevik.outbound.core.model.SCMessage
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * The chat-specific wire calls — routes under /conversations /messages /chat.
 * Thin layer over the shared ApiClient transport.
 */
object ChatBackend {

    /**
     * Unknown server fields are skipped, null fields are left out of request bodies, and default
     * values are still written.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }

    // ── Tokens ────────────────────────────────────────────────────────────

    @Serializable private data class ChatTokenResponse(val token: String, val profileId: String? = null)

    /** Chat connection token for the signed-in profile. */
    suspend fun chatToken(): String {
        val body = ApiClient.rawGet("chat/token")
        return json.decodeFromString(ChatTokenResponse.serializer(), body).token
    }

    @Serializable private data class SubscriptionTokenRequest(val channel: String)
    @Serializable private data class SubscriptionTokenResponse(val token: String)

    /** Channel-subscription token for the signed-in profile on [channel]. Null on any failure. */
    suspend fun subscriptionToken(channel: String): String? = runCatching {
        val body = json.encodeToString(SubscriptionTokenRequest.serializer(), SubscriptionTokenRequest(channel))
        val raw = ApiClient.rawSend("POST", "chat/subscription-token", body)
        json.decodeFromString(SubscriptionTokenResponse.serializer(), raw).token
    }.getOrNull()

    // ── Conversations ─────────────────────────────────────────────────────

    /** All conversations for the profile, newest activity first. */
    suspend fun loadConversations(profileId: String): List<SCConversation> {
        val params = mapOf(
            "appId" to "outbound",
            "participantIds" to profileId,
            "sort" to "lastMessageAt",
            "order" to "desc",
        )
        val key = ResponseCache.key("conversations", params)
        try {
            val body = ApiClient.rawGet("conversations", params)
            val decoded: List<SCConversation> =
                ApiClient.json.decodeFromString(ListSerializer(SCConversation.serializer()), body)
            // The body is cached only after it decodes, so a response that fails to parse never
            // replaces the last good copy.
            ApiClient.cacheOnSuccess(body, "conversations", key)
            return decoded
        } catch (e: ApiHttpException) {
            throw e // server answered — no offline fallback
        } catch (e: IOException) { // offline / transport failure only
            // Offline or transport failure: the last successful list for this param set.
            val hit = ResponseCache.shared.load("conversations", key)
            // An unreadable cached body counts as a miss, so the original transport error is
            // rethrown rather than returning partial data.
            val decoded = hit?.let {
                runCatching {
                    ApiClient.json.decodeFromString(ListSerializer(SCConversation.serializer()), it.body)
                }.getOrNull()
            }
            if (hit != null && decoded != null) {
                // Recording the cache time lets the UI show how old the offline data is.
                OfflineState.noteServedFromCache(hit.storedAtMillis)
                return decoded
            }
            throw e
        }
    }

    /** One conversation by id, or null on 404 (or when offline with nothing cached). */
    suspend fun conversation(id: String): SCConversation? {
        // This key is built from the id alone, not from a parameter map, so a single conversation
        // is cached apart from the list.
        val key = ResponseCache.key("conversations", id)
        try {
            val body = ApiClient.rawGet("conversations/$id")
            val decoded = ApiClient.json.decodeFromString(SCConversation.serializer(), body)
            ApiClient.cacheOnSuccess(body, "conversations", key)
            return decoded
        } catch (e: ApiHttpException) {
            if (e.status == 404) return null
            throw e
        } catch (e: IOException) { // offline / transport failure
            val hit = ResponseCache.shared.load("conversations", key)
            val decoded = hit?.let {
                runCatching { ApiClient.json.decodeFromString(SCConversation.serializer(), it.body) }.getOrNull()
            }
            // Offline with no usable cache returns null, the same as a 404, so callers cannot tell
            // "gone" from "unreachable".
            if (hit != null && decoded != null) {
                OfflineState.noteServedFromCache(hit.storedAtMillis)
            }
            // decoded is null here whenever the cache held nothing usable.
            return decoded
        }
    }

    @Serializable private data class DirectConversationRequest(val profileA: String, val profileB: String)

    /** Open (or create) a direct conversation between me and the other profile. */
    suspend fun openDirectConversation(myProfileId: String, otherProfileId: String): SCConversation {
        val body = json.encodeToString(DirectConversationRequest.serializer(), DirectConversationRequest(myProfileId, otherProfileId))
        val response = ApiClient.rawSend("POST", "conversations/direct", body)
        return json.decodeFromString(SCConversation.serializer(), response)
    }

    /** The shared conversation for a trip chat context; [path] is appended after the trip id. */
    suspend fun tripConversation(tripId: String, path: String): SCConversation {
        // An empty JSON object is sent because the route takes its input from the path alone.
        val body = ApiClient.rawSend("POST", "trips/$tripId/$path", "{}")
        return json.decodeFromString(SCConversation.serializer(), body)
    }

    // ── Messages ──────────────────────────────────────────────────────────

    /** One page of up to [limit] messages for a conversation, optionally [before] a given point. */
    suspend fun loadMessages(conversationId: String, limit: Int = 50, before: String? = null): List<SCMessage> {
        val params = buildMap {
            put("conversationId", conversationId)
            put("limit", limit.toString())
            // Leaving out before asks for the newest page.
            before?.let { put("before", it) }
        }
        // The key covers conversationId, limit and before, so each page is cached on its own, and
        // a different limit misses earlier pages.
        val key = ResponseCache.key("messages", params)
        try {
            val body = ApiClient.rawGet("messages", params)
            val decoded: List<SCMessage> =
                ApiClient.json.decodeFromString(ListSerializer(SCMessage.serializer()), body)
            ApiClient.cacheOnSuccess(body, "messages", key)
            return decoded
        } catch (e: ApiHttpException) {
            throw e // server answered — no offline fallback
        } catch (e: IOException) { // offline / transport failure only
            val hit = ResponseCache.shared.load("messages", key)
            val decoded = hit?.let {
                runCatching {
                    ApiClient.json.decodeFromString(ListSerializer(SCMessage.serializer()), it.body)
                }.getOrNull()
            }
            if (hit != null && decoded != null) {
                OfflineState.noteServedFromCache(hit.storedAtMillis)
                return decoded
            }
            throw e
        }
    }

    /** Send a message; all other fields keep their defaults. */
    suspend fun sendMessage(
        conversationId: String,
        senderId: String,
        body: String,
        messageType: String = "text",
    ): SCMessage {
        // Only these four fields are set. Anything else in the request comes from SCMessage's
        // defaults.
        val msg = SCMessage(
            conversationId = conversationId, senderId = senderId, body = body, messageType = messageType,
        )
        val encoded = ApiClient.json.encodeToString(SCMessage.serializer(), msg)
        val response = ApiClient.rawSend("POST", "messages", encoded)
        return ApiClient.json.decodeFromString(SCMessage.serializer(), response)
    }

    @Serializable private data class ReadRequest(val messageId: String)

    /** Mark a conversation read up to a message; failures are ignored. */
    suspend fun markRead(conversationId: String, messageId: String) {
        /**
         * A failed read receipt is dropped without retry, so the server's read position may lag
         * until the next call.
         */
        runCatching {
            val body = json.encodeToString(ReadRequest.serializer(), ReadRequest(messageId))
            ApiClient.rawSend("POST", "conversations/$conversationId/read", body)
        }
    }

    /** Per-conversation unread counts; empty on any failure. */
    suspend fun loadUnreadCounts(): Map<String, Int> = runCatching {
        // Any failure yields an empty map, which looks the same as having no unread messages.
        val body = ApiClient.rawGet("conversations/unread")
        json.decodeFromString(MapSerializer(String.serializer(), Int.serializer()), body)
    }.getOrDefault(emptyMap())
}
