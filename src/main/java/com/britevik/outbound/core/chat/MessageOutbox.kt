package com.britevik.outbound.core.chat

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Durable store-and-forward queue for outgoing chat messages. The instant a
 * body enters the queue it is persisted to a JSON file and survives process
 * death; a separate [flush] hands each pending message to the transport
 * supplied as [sender].
 *
 * Plain process-lifetime singleton (see [init]/[shared]) backed by one JSON
 * file in the app's filesDir.
 */
class MessageOutbox private constructor(private val store: File) {

    var sender: (suspend (OutboxMessage) -> Boolean)? = null

    private val _messages = MutableStateFlow<List<OutboxMessage>>(emptyList())
    val messages: StateFlow<List<OutboxMessage>> = _messages.asStateFlow()

    private val mutex = Mutex()

    /** Held by the running [flush], so a second one waits instead of sending the same messages. */
    private val flushing = Mutex()

    fun messages(conversationId: String): List<OutboxMessage> =
        _messages.value.filter { it.conversationId == conversationId }.sortedBy { it.queuedAtMillis }

    suspend fun enqueue(conversationId: String, senderId: String, body: String) {
        // Whitespace-only bodies are dropped; the stored body is the trimmed text.
        val trimmed = body.trim()
        if (trimmed.isEmpty()) return
        mutate { it + OutboxMessage(conversationId = conversationId, senderId = senderId, body = trimmed) }
    }

    /** Cancel a still-pending message before it delivers. No-op once it
     * already sent and left the queue. */
    suspend fun cancel(id: String) {
        mutate { msgs -> msgs.filter { it.id != id } }
    }

    /** Edit a still-pending message; an empty body cancels it. Editing
     * restores the full two-hour retry window and then flushes. */
    suspend fun edit(id: String, body: String) {
        val trimmed = body.trim()
        if (trimmed.isEmpty()) {
            cancel(id)
            return
        }
        mutate { msgs ->
            msgs.map {
                if (it.id == id) {
                    it.copy(
                        body = trimmed,
                        expiresAtMillis = System.currentTimeMillis() + OutboxMessage.RETRY_WINDOW_MILLIS,
                    )
                } else {
                    it
                }
            }
        }
        flush()
    }

    /** Deliberately extend a temporarily undeliverable message's two-hour
     * retry window. Normal attempts never call this. */
    suspend fun extendRetryWindow(id: String) {
        mutate { msgs ->
            msgs.map {
                if (it.id == id) {
                    it.copy(expiresAtMillis = System.currentTimeMillis() + OutboxMessage.RETRY_WINDOW_MILLIS)
                } else {
                    it
                }
            }
        }
        flush()
    }

    suspend fun clear() {
        mutate { emptyList() }
    }

    /**
     * Try to deliver every due pending message, oldest first, via
     * [sender]. Stops at the first failure. A no-op if [sender] isn't wired.
     */
    suspend fun flush() = flushing.withLock {
        val send = sender ?: return@withLock
        // Iterates a snapshot and calls sender outside the mutex, so enqueue and cancel are not
        // blocked during a send; messages added meanwhile wait for the next flush. Each message is
        // read afresh before its send, so one cancelled or edited meanwhile is skipped or sent as
        // edited.
        for (queued in _messages.value.sortedBy { it.queuedAtMillis }) {
            val message = _messages.value.firstOrNull { it.id == queued.id } ?: continue
            // Skipped without counting an attempt and without holding back the messages behind it.
            if (message.isUndeliverable()) continue
            val ok = try {
                send(message)
            } catch (_: Throwable) {
                // A throwing sender counts as a failed attempt instead of aborting flush.
                false
            }
            if (ok) {
                mutate { msgs -> msgs.filter { it.id != message.id } }
            } else {
                mutate { msgs ->
                    msgs.map {
                        if (it.id == message.id) {
                            it.copy(attempts = it.attempts + 1, lastAttemptAtMillis = System.currentTimeMillis())
                        } else {
                            it
                        }
                    }
                }
                // Stopping here keeps later messages from being delivered ahead of the one that
                // failed.
                break
            }
        }
    }

    private suspend fun mutate(transform: (List<OutboxMessage>) -> List<OutboxMessage>) {
        // Holding the lock across transform and save serializes each read-modify-write, so
        // concurrent callers never overwrite each other's changes.
        mutex.withLock {
            _messages.value = transform(_messages.value)
            save()
        }
    }

    private fun load() {
        _messages.value = try {
            if (!store.exists()) emptyList() else json.decodeFromString(
                ListSerializer(OutboxMessage.serializer()),
                store.readText(),
            )
        } catch (_: Throwable) {
            // A missing, unreadable or malformed file starts an empty queue.
            emptyList()
        }
    }

    private fun save() {
        try {
            // Writing a sibling file and renaming it over the store replaces the file whole rather
            // than leaving it half-written.
            val tmp = File(store.parentFile, "${store.name}.tmp")
            tmp.writeText(json.encodeToString(ListSerializer(OutboxMessage.serializer()), _messages.value))
            tmp.renameTo(store)
        } catch (_: Throwable) {
            // Best-effort persistence; the in-memory queue still drains.
        }
    }

    companion object {
        @Volatile private var instance: MessageOutbox? = null

        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        fun init(context: Context): MessageOutbox {
            instance?.let { return it }
            // Checked again under the lock so only one instance is built and load runs once before
            // it is published.
            return synchronized(this) {
                instance ?: MessageOutbox(File(context.filesDir, "MessageOutbox.json"))
                    .also { it.load(); instance = it }
            }
        }

        val shared: MessageOutbox
            get() = instance ?: error("MessageOutbox.init(context) must run before first use")
    }
}
