package com.britevik.outbound.stubs

import io.github.centrifugal.centrifuge.internal.protocol.Protocol
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import com.google.protobuf.ByteString as ProtoBytes

/**
 * Replacement for the chat server (Centrifugo), an outside service that cannot be had.
 *
 * It speaks the part of Centrifugo's client protocol that the app's CentrifugoClient uses through
 * centrifuge-java: protobuf Commands and Replies (the classes in the centrifuge-java jar), each
 * varint-length-delimited, in binary WebSocket messages on `/connection/websocket`. A client
 * connects with a connection token, subscribes to `outbound:conversation:<id>` channels (with a
 * subscription token when it sends one), refreshes both tokens before they expire, and answers the
 * server's pings with pongs. [publish] pushes a publication to every client subscribed to a
 * channel; the backend replacement calls it when it stores a message.
 *
 * Tokens are unsigned JWTs ("header.payload."), as the backend replacement issues them: the
 * payload's `sub` is the user, `exp` the expiry in epoch seconds, and a subscription token's
 * `channel` its channel. As Centrifugo does, an expired token gets error 109 "token expired" (the
 * client fetches a new one), and any other bad token closes the connection with 3500 "invalid
 * token" (the client does not reconnect).
 */
object ChatServerStandIn {

    private const val PATH = "/connection/websocket"
    private const val CHANNEL_PREFIX = "outbound:conversation:"

    /** Seconds between server pings; the client disconnects when one is late. */
    private const val PING_SECONDS = 25

    private var server: MockWebServer? = null
    private var pinger: ScheduledExecutorService? = null
    private val sessions = ConcurrentHashMap.newKeySet<Session>()

    /** Starts the server on [port] (0 picks a free one) and returns its WebSocket URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        val newServer = MockWebServer()
        newServer.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path?.substringBefore('?') == PATH) {
                    MockResponse()
                        .setHeader("Sec-WebSocket-Protocol", "centrifuge-protobuf")
                        .withWebSocketUpgrade(Session())
                } else {
                    MockResponse().setResponseCode(404)
                }
        }
        newServer.start(port)
        server = newServer
        pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "chat-server-ping").apply { isDaemon = true } }
            .apply {
                scheduleAtFixedRate({
                    sessions.filter { it.user != null }.forEach { it.send(Protocol.Reply.getDefaultInstance()) }
                }, PING_SECONDS.toLong(), PING_SECONDS.toLong(), TimeUnit.SECONDS)
            }
        return "ws://${newServer.hostName}:${newServer.port}$PATH"
    }

    @Synchronized
    fun stop() {
        pinger?.shutdownNow()
        pinger = null
        server?.shutdown()
        server = null
        sessions.clear()
    }

    /** Pushes a publication carrying [data] to every client subscribed to [channel]. */
    fun publish(channel: String, data: ByteArray) {
        val push = Protocol.Reply.newBuilder()
            .setPush(
                Protocol.Push.newBuilder()
                    .setChannel(channel)
                    .setPub(Protocol.Publication.newBuilder().setData(ProtoBytes.copyFrom(data))),
            )
            .build()
        sessions.filter { channel in it.channels }.forEach { it.send(push) }
    }

    /** Pushes [data] as UTF-8, e.g. a stored message's JSON. */
    fun publish(channel: String, data: String) = publish(channel, data.toByteArray())

    private class Claims(val sub: String, val exp: Long?, val channel: String?)

    /** The claims of an unsigned JWT, or null when it does not decode. */
    private fun claims(token: String): Claims? = runCatching {
        val payload = Base64.getUrlDecoder().decode(token.split('.')[1])
        val json = Json.parseToJsonElement(String(payload)).jsonObject
        Claims(
            sub = json.getValue("sub").jsonPrimitive.content,
            exp = json["exp"]?.jsonPrimitive?.long,
            channel = json["channel"]?.jsonPrimitive?.content,
        )
    }.getOrNull()

    /** Seconds until [exp]; a token without exp does not expire. */
    private fun ttl(exp: Long?): Long? = exp?.let { it - System.currentTimeMillis() / 1000 }

    private fun error(code: Int, message: String) =
        Protocol.Error.newBuilder().setCode(code).setMessage(message).build()

    /** One client connection. [user] is set once its connect command succeeds. */
    private class Session : WebSocketListener() {
        @Volatile var socket: WebSocket? = null
        @Volatile var user: String? = null
        val channels: MutableSet<String> = ConcurrentHashMap.newKeySet()
        private val clientId = UUID.randomUUID().toString()

        fun send(reply: Protocol.Reply) {
            val out = ByteArrayOutputStream()
            reply.writeDelimitedTo(out)
            socket?.send(out.toByteArray().toByteString())
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            socket = webSocket
            sessions += this
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val input = ByteArrayInputStream(bytes.toByteArray())
            while (input.available() > 0) {
                val command = Protocol.Command.parseDelimitedFrom(input) ?: break
                if (!handle(webSocket, command)) break
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sessions -= this
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sessions -= this
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sessions -= this
        }

        /** Closes the connection with a Centrifugo disconnect code; returns false. */
        private fun disconnect(webSocket: WebSocket, code: Int, reason: String): Boolean {
            sessions -= this
            webSocket.close(code, reason)
            return false
        }

        /** Answers one command; false once the connection is closed. */
        private fun handle(webSocket: WebSocket, command: Protocol.Command): Boolean {
            val reply = Protocol.Reply.newBuilder().setId(command.id)
            if (user == null && !command.hasConnect()) return disconnect(webSocket, 3501, "bad request")
            when {
                command.hasConnect() -> {
                    val claims = claims(command.connect.token) ?: return disconnect(webSocket, 3500, "invalid token")
                    val ttl = ttl(claims.exp)
                    if (ttl != null && ttl <= 0) {
                        reply.setError(error(109, "token expired"))
                    } else {
                        user = claims.sub
                        reply.setConnect(
                            Protocol.ConnectResult.newBuilder()
                                .setClient(clientId)
                                .setPing(PING_SECONDS)
                                .setPong(true)
                                .setExpires(ttl != null)
                                .setTtl(ttl?.toInt() ?: 0),
                        )
                    }
                }
                command.hasRefresh() -> {
                    val claims = claims(command.refresh.token)
                    if (claims == null || claims.sub != user) return disconnect(webSocket, 3500, "invalid token")
                    val ttl = ttl(claims.exp)
                    if (ttl != null && ttl <= 0) {
                        reply.setError(error(109, "token expired"))
                    } else {
                        reply.setRefresh(
                            Protocol.RefreshResult.newBuilder()
                                .setClient(clientId)
                                .setExpires(ttl != null)
                                .setTtl(ttl?.toInt() ?: 0),
                        )
                    }
                }
                command.hasSubscribe() -> {
                    val channel = command.subscribe.channel
                    val token = command.subscribe.token
                    val claims = if (token.isEmpty()) null else claims(token)
                    if (token.isNotEmpty() && (claims == null || claims.sub != user || claims.channel != channel)) {
                        return disconnect(webSocket, 3500, "invalid token")
                    }
                    val ttl = ttl(claims?.exp)
                    when {
                        !channel.startsWith(CHANNEL_PREFIX) -> reply.setError(error(102, "unknown channel"))
                        channel in channels -> reply.setError(error(105, "already subscribed"))
                        ttl != null && ttl <= 0 -> reply.setError(error(109, "token expired"))
                        else -> {
                            channels += channel
                            reply.setSubscribe(
                                Protocol.SubscribeResult.newBuilder()
                                    .setExpires(ttl != null)
                                    .setTtl(ttl?.toInt() ?: 0),
                            )
                        }
                    }
                }
                command.hasSubRefresh() -> {
                    val channel = command.subRefresh.channel
                    val claims = claims(command.subRefresh.token)
                    if (claims == null || claims.sub != user || claims.channel != channel) {
                        return disconnect(webSocket, 3500, "invalid token")
                    }
                    val ttl = ttl(claims.exp)
                    if (ttl != null && ttl <= 0) {
                        reply.setError(error(109, "token expired"))
                    } else {
                        reply.setSubRefresh(
                            Protocol.SubRefreshResult.newBuilder()
                                .setExpires(ttl != null)
                                .setTtl(ttl?.toInt() ?: 0),
                        )
                    }
                }
                command.hasUnsubscribe() -> {
                    channels -= command.unsubscribe.channel
                    reply.setUnsubscribe(Protocol.UnsubscribeResult.getDefaultInstance())
                }
                // Client-side publish, presence, history and RPC are not enabled for the namespace.
                command.hasPublish() || command.hasPresence() || command.hasPresenceStats() ||
                    command.hasHistory() || command.hasRpc() -> reply.setError(error(108, "not available"))
                // An async message, or an empty command: the pong to a server ping. Neither is answered.
                else -> return true
            }
            send(reply.build())
            return true
        }
    }
}
