/*
 * Keeps one Centrifugo websocket connection, exposes its lifecycle as a StateFlow and relays
 * channel publications as a SharedFlow. connect() must run first, because subscribe() silently
 * returns while no client exists. Connection and subscription tokens are fetched from ChatBackend
 * on an IO coroutine scope and handed back through the library's TokenCallback. disconnect()
 * unsubscribes every tracked channel, then clears the client so a later connect() builds a fresh
 * one.
 */
package com.britevik.outbound.core.chat

import android.util.Log
import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.ConnectedEvent
import io.github.centrifugal.centrifuge.ConnectingEvent
import io.github.centrifugal.centrifuge.ConnectionTokenEvent
import io.github.centrifugal.centrifuge.ConnectionTokenGetter
import io.github.centrifugal.centrifuge.DisconnectedEvent
import io.github.centrifugal.centrifuge.ErrorEvent
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.Subscription
import io.github.centrifugal.centrifuge.SubscriptionErrorEvent
import io.github.centrifugal.centrifuge.SubscriptionEventListener
import io.github.centrifugal.centrifuge.SubscriptionOptions
import io.github.centrifugal.centrifuge.SubscriptionTokenEvent
import io.github.centrifugal.centrifuge.SubscriptionTokenGetter
import io.github.centrifugal.centrifuge.TokenCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Thin wrapper around the Centrifugo client. The client authenticates with
 * a connection token (refetched through the token getter) and subscribes to
 * channels using subscription tokens.
 */
class CentrifugoClient(
    private val wsUrl: String = System.getProperty("outbound.chat.url") ?: DEFAULT_WS_URL,
) {
    enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

    /**
     * The data field holds the publication payload decoded with String(ByteArray), which uses the
     * platform default charset.
     */
    data class Publication(val channel: String, val data: String)

    /**
     * This is non-null from connect() until disconnect(), which lets it serve as both the guard
     * that makes connect() idempotent and the precondition for subscribe().
     */
    private var client: Client? = null
    /**
     * SupervisorJob keeps one failed token fetch or emit from cancelling the other coroutines
     * launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    /**
     * With no replay, collectors only see publications emitted after they start collecting. Up to
     * 64 pending items are buffered before emit suspends.
     */
    private val _publications =
        MutableSharedFlow<Publication>(replay = 0, extraBufferCapacity = 64)
    val publications: SharedFlow<Publication> = _publications.asSharedFlow()

    /**
     * The map is keyed by channel name, so duplicate subscribe calls are ignored and unsubscribe
     * can find the Subscription to tear down.
     */
    private val subscriptions = mutableMapOf<String, Subscription>()

    fun connect() {
        if (client != null) return

        val options = Options().apply {
            setTokenGetter(object : ConnectionTokenGetter() {
                override fun getConnectionToken(
                    event: ConnectionTokenEvent,
                    cb: TokenCallback,
                ) {
                    // The token is fetched off the library's callback thread. Any Throwable is
                    // wrapped in an Exception and passed as the error, so the token argument is
                    // null on failure.
                    scope.launch {
                        runCatching { ChatBackend.chatToken() }
                            .onSuccess { cb.Done(null, it) }
                            .onFailure { cb.Done(Exception(it), null) }
                    }
                }
            })
        }

        val newClient = Client(
            wsUrl,
            options,
            object : EventListener() {
                // These listener callbacks are the only writers of connection state apart from
                // disconnect().
                override fun onConnected(client: Client, event: ConnectedEvent) {
                    Log.i(TAG, "Connected")
                    _connectionState.value = ConnectionState.CONNECTED
                }

                override fun onDisconnected(client: Client, event: DisconnectedEvent) {
                    Log.i(TAG, "Disconnected: ${event.reason}")
                    _connectionState.value = ConnectionState.DISCONNECTED
                }

                override fun onConnecting(client: Client, event: ConnectingEvent) {
                    _connectionState.value = ConnectionState.CONNECTING
                }

                override fun onError(client: Client, event: ErrorEvent) {
                    Log.i(TAG, "Transport error: ${event.error?.message}")
                }
            },
        )
        // Connecting is asynchronous: the flow moves through CONNECTING to CONNECTED via the
        // listener, not when this call returns.
        newClient.connect()
        client = newClient
    }

    fun subscribe(channel: String) {
        val clientRef = client ?: return
        if (channel in subscriptions) return

        val listener = object : SubscriptionEventListener() {
            override fun onPublication(sub: Subscription, event: PublicationEvent) {
                // The payload is decoded here, while the event is in hand, and emitted from a
                // coroutine so the library thread never suspends on a full buffer.
                val data = String(event.data)
                scope.launch {
                    _publications.emit(Publication(sub.channel, data))
                }
            }

            override fun onError(sub: Subscription, event: SubscriptionErrorEvent) {
                Log.i(TAG, "Subscription error on ${sub.channel}: ${event.error?.message}")
            }
        }

        // If creating the subscription throws, the failure is swallowed and nothing is recorded,
        // so a later subscribe call for the same channel can try again.
        val sub = runCatching {
            clientRef.newSubscription(
                channel,
                SubscriptionOptions().apply {
                    setTokenGetter(object : SubscriptionTokenGetter() {
                        override fun getSubscriptionToken(
                            event: SubscriptionTokenEvent,
                            cb: TokenCallback,
                        ) {
                            scope.launch {
                                val token = ChatBackend.subscriptionToken(event.channel)
                                // A null token from the backend is reported to the library as a
                                // denial error.
                                if (token != null) {
                                    cb.Done(null, token)
                                } else {
                                    cb.Done(Exception("Subscription denied"), null)
                                }
                            }
                        }
                    })
                },
                listener,
            )
        }.getOrNull() ?: return

        subscriptions[channel] = sub
        sub.subscribe()
    }

    fun unsubscribe(channel: String) {
        // The entry is removed from the map first, so repeating unsubscribe for the same channel
        // does nothing. Library errors during teardown are ignored.
        subscriptions.remove(channel)?.let { sub ->
            runCatching { sub.unsubscribe() }
            runCatching { client?.removeSubscription(sub) }
        }
    }

    fun disconnect() {
        // The keys are copied to a list because unsubscribe mutates the map; iterating the live
        // key set while removing would throw ConcurrentModificationException.
        subscriptions.keys.toList().forEach { unsubscribe(it) }
        runCatching { client?.disconnect() }
        client = null
        // The state is set directly, so the flow shows DISCONNECTED as soon as this returns rather
        // than waiting for a listener callback.
        _connectionState.value = ConnectionState.DISCONNECTED
    }

    companion object {
        private const val TAG = "Centrifugo"

        // Default endpoint; pass another URL through the constructor, or set the
        // outbound.chat.url system property, when targeting another deployment.
        const val DEFAULT_WS_URL =
            "wss://ws.chat-service.example/connection/websocket"
    }
}
