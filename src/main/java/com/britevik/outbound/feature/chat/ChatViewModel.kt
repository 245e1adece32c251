package com.britevik.outbound.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.chat.CentrifugoClient
import com.britevik.outbound.core.chat.ChatBackend
import com.britevik.outbound.core.chat.ChatChannels
import com.britevik.outbound.core.chat.MessageOutbox
import com.britevik.outbound.core.chat.OutboxMessage
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.SCConversation
import com.britevik.outbound.core.model.SCMessage

import java.io.IOException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Chat controller. Holds the Centrifugo connection: we subscribe to every
 * conversation the profile is in (realtime unread feed), and load thread
 * history on demand.
 *
 * Sends go through the [MessageOutbox], which holds messages on-device until
 * the backend accepts them.
 */
class ChatViewModel : ViewModel() {

    data class State(
        val conversations: List<SCConversation> = emptyList(),
        val unreadCounts: Map<String, Int> = emptyMap(),
        val profiles: Map<String, Profile> = emptyMap(), // other participants, by id
        val isLoading: Boolean = false,
        val error: String? = null,
    )

    data class ThreadState(
        val conversation: SCConversation? = null,
        val messages: List<SCMessage> = emptyList(),
        /** Messages composed here but not yet confirmed by the server. */
        val pending: List<OutboxMessage> = emptyList(),
        val isLoading: Boolean = false,
        val hasMore: Boolean = true,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    private val _thread = MutableStateFlow(ThreadState())
    val thread: StateFlow<ThreadState> = _thread.asStateFlow()

    private val realtime = CentrifugoClient()
    val connectionState: StateFlow<CentrifugoClient.ConnectionState> = realtime.connectionState

    init {
        // Hand drained outbox messages to the real transport; success means delivered.
        MessageOutbox.shared.sender = { message ->
            runCatching {
                ChatBackend.sendMessage(message.conversationId, message.senderId, message.body)
            }.isSuccess
        }

        // Feed live messages into threads / unread count.
        viewModelScope.launch {
            realtime.publications.collect { handlePublication(it) }
        }
    }

    fun start() {
        val profile = SharedData.activeProfile.value ?: return
        val profileId = profile.id
        realtime.connect()
        loadConversations(profileId)
    }

    fun loadConversations(profileId: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            val conversations = runCatching { ChatBackend.loadConversations(profileId) }
                .getOrDefault(emptyList())
            val unread = ChatBackend.loadUnreadCounts()

            // Batch-resolve the other participants for names/photos.
            val otherIds = conversations.flatMap { it.participantIds }.filter { it != profileId }.distinct()
            // Any thrown error becomes null via runCatching, and mapNotNull then leaves that
            // profile out of the map.
            val profiles = otherIds.mapNotNull { id ->
                runCatching {
                    val cacheKey = ResponseCache.key("profiles", id)
                    try {
                        val raw = ApiClient.rawGet("profiles/$id")
                        val record = ApiClient.json.decodeFromString(Profile.serializer(), raw)
                        ApiClient.cacheOnSuccess(raw, "profiles", cacheKey)
                        record
                    } catch (e: ApiHttpException) {
                        // A missing profile is skipped; other HTTP errors fail the lookup.
                        if (e.status != 404) throw e
                        null
                    } catch (e: IOException) {
                        // Offline: fall back to the last cached copy.
                        val cached = ResponseCache.shared.load("profiles", cacheKey)
                        // A cached body that fails to decode yields null. Serving from cache is
                        // recorded only when decoding succeeds.
                        cached?.let { hit ->
                            runCatching { ApiClient.json.decodeFromString(Profile.serializer(), hit.body) }
                                .getOrNull()
                                ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                        }
                    }
                }.getOrNull()?.let { id to it }
            }.toMap()

            // Building a fresh State also clears isLoading and any earlier error.
            _state.value = State(
                conversations = conversations,
                unreadCounts = unread,
                profiles = profiles,
            )
            // The badge shows the total across conversations, e.g. {a: 2, b: 3} gives 5.
            SharedData.setUnreadChatCount(unread.values.sum())

            // Subscribe to every conversation for realtime unread updates.
            conversations.forEach { realtime.subscribe(ChatChannels.conversation(it.id)) }
        }
    }

    fun openConversation(conversationId: String) {
        viewModelScope.launch {
            // The thread resets first so the previous conversation's messages never show while
            // this one loads.
            _thread.value = ThreadState(isLoading = true)
            // If the lookup fails, conversation stays null and live publications for this thread
            // fall through to the unread-count branch.
            val conversation = runCatching { ChatBackend.conversation(conversationId) }.getOrNull()
            val messages = runCatching { ChatBackend.loadMessages(conversationId) }
                .getOrDefault(emptyList())
                .sortedBy { it.createdAt }
            _thread.value = ThreadState(
                conversation = conversation,
                messages = messages,
                pending = MessageOutbox.shared.messages(conversationId),
                hasMore = messages.size >= 50,
            )
            realtime.subscribe(ChatChannels.conversation(conversationId))
            // Marks read up to the newest loaded message. An empty thread marks nothing.
            messages.lastOrNull()?.let { ChatBackend.markRead(conversationId, it.id) }
        }
    }

    fun loadOlder(conversationId: String) {
        // With no loaded messages there is no cursor, so nothing is fetched.
        val oldest = _thread.value.messages.firstOrNull() ?: return
        viewModelScope.launch {
            val older = runCatching { ChatBackend.loadMessages(conversationId, before = oldest.id) }
                .getOrDefault(emptyList())
            val current = _thread.value
            _thread.value = current.copy(
                messages = (older + current.messages).distinctBy { it.id }.sortedBy { it.createdAt },
                hasMore = older.size >= 50,
            )
        }
    }

    fun send(conversationId: String, body: String) {
        // Without an active profile id the message is not queued at all.
        val senderId = SharedData.activeProfile.value?.id ?: return
        viewModelScope.launch {
            MessageOutbox.shared.enqueue(conversationId, senderId, body)
            // Show it immediately (as pending), attempt delivery, then refresh
            // from the server so it appears with its real id once confirmed.
            _thread.value = _thread.value.copy(pending = MessageOutbox.shared.messages(conversationId))
            MessageOutbox.shared.flush()
            // Pending is re-read after the flush so delivered messages drop out. Undelivered ones
            // stay visible.
            _thread.value = _thread.value.copy(pending = MessageOutbox.shared.messages(conversationId))
            refreshThread(conversationId)
        }
    }

    /** Re-fetch the newest page so a just-sent message replaces its pending twin. */
    private suspend fun refreshThread(conversationId: String) {
        val fresh = runCatching { ChatBackend.loadMessages(conversationId) }
            .getOrDefault(emptyList()).sortedBy { it.createdAt }
        // An empty result, which also covers a failed fetch, keeps the current messages instead of
        // blanking the thread.
        if (fresh.isNotEmpty()) _thread.value = _thread.value.copy(messages = fresh)
    }

    private fun handlePublication(publication: CentrifugoClient.Publication) {
        // The conversation id is the text after the last ':' in the channel name, so a channel
        // "x:abc" maps to "abc". An id containing ':' would be cut short and match no open thread.
        val conversationId = publication.channel.substringAfterLast(':')
        viewModelScope.launch {
            val openId = _thread.value.conversation?.id
            if (openId == conversationId) {
                refreshThread(conversationId)
                _thread.value.messages.lastOrNull()?.let { ChatBackend.markRead(conversationId, it.id) }
            } else {
                val unread = ChatBackend.loadUnreadCounts()
                _state.value = _state.value.copy(unreadCounts = unread)
                SharedData.setUnreadChatCount(unread.values.sum())
            }
        }
    }

    override fun onCleared() {
        realtime.disconnect()
        super.onCleared()
    }
}
