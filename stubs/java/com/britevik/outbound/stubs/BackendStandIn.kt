/*
 * Runs a loopback JDK HttpServer whose one handler routes each exchange by header or path to the
 * Cognito, API, weather or picture answer. HttpError and other exceptions become JSON error
 * replies. API calls run under one lock over an in-memory store of JSON records by collection. The
 * store is filled from the seed file at start, and stop empties it along with every issued token.
 * Tokens are checked by membership in the issued sets plus their exp claim.
 */
package com.britevik.outbound.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.GradientPaint
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Stand-in for the OUTbound backend, in one small HTTP server on this machine (JDK HttpServer).
 *
 * - `/api/...`: the OUTbound REST API as the app calls it. A record store keeps every resource
 *   (`trips`, `places`, `profiles`, `messages`, ...) as JSON objects keyed by `_id`: list with
 *   query filters (a field equal to the value, or an array field holding it; `sort`, `order`,
 *   `limit`), 404 for a missing record, and POST/PUT/PATCH/DELETE answering the stored record.
 *   Beside it the special endpoints: `me`, `auth/config`, `auth/otp/request`, `auth/otp/verify`,
 *   `auth/apple`, `push/register`, `account` (DELETE), `maps/token`, `chat/token`,
 *   `chat/subscription-token`, `rezmagic/sync`, `companions/...`, `conversations/unread`,
 *   `conversations/{id}/read`, `conversations/direct`, `trips/{id}/{path}`,
 *   `notifications/broadcast`, `support/report`, and the paged `messages` list.
 * - Cognito: any POST carrying `X-Amz-Target: AWSCognitoIdentityProviderService.InitiateAuth`
 *   answers REFRESH_TOKEN_AUTH for refresh tokens this server issued and refuses others.
 * - `/v1/forecast`, `/v1/archive`, `/v1/marine`: Open-Meteo, answered by [OpenMeteoStandIn].
 * - `/media/{name}`: a PNG drawn from the name, so seeded image URLs load from this machine.
 *
 * Sign-in: `auth/otp/request` prints a random six-digit code (also [lastCode]); `auth/otp/verify`
 * mints ID, access and refresh tokens as unsigned JWTs carrying sub, email, name and exp.
 * `auth/apple` accepts identity tokens handed in through [appleIdentityToken]. API requests whose
 * bearer token this server did not issue, or that has expired, get 401; no token means a guest.
 *
 * Records start from the seed file (`stubs/seed.json`, see `stubs/README.md`), where `@day+N`,
 * `@day-NTHH:MM` and `@base/...` values are resolved when the server loads it.
 */
object BackendStandIn {

    private val json = Json { ignoreUnknownKeys = true }
    private val random = SecureRandom()
    private val apiDate = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

    /** The record store: collection name → records by `_id`, in insertion order. */
    private val store = HashMap<String, LinkedHashMap<String, JsonObject>>()
    private val lock = Any()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Base URL of the running server, e.g. `http://127.0.0.1:8787`; empty before [start]. */
    @Volatile var baseUrl: String = ""
        private set

    /** Lifetime of the ID, access and chat tokens minted here. */
    @Volatile var tokenLifetimeSeconds: Long = 3600

    /** The client id the Cognito stand-in accepts in InitiateAuth (the app's `CognitoConfig.CLIENT_ID`). */
    @Volatile var cognitoClientId: String = System.getProperty("outbound.cognito.clientId") ?: "YOUR_CLIENT_ID"

    /** Called with the conversation id and the stored record each time a message is stored (POST `messages`). */
    @Volatile var onMessageStored: ((conversationId: String, messageJson: String) -> Unit)? = null

    private data class Identity(val sub: String, val email: String?, val name: String?)

    private val pendingCodes = ConcurrentHashMap<String, String>()
    private val appleTokens = ConcurrentHashMap<String, Identity>()
    private val refreshTokens = ConcurrentHashMap<String, Identity>()
    private val apiTokens = ConcurrentHashMap.newKeySet<String>()
    private val chatTokens = ConcurrentHashMap.newKeySet<String>()

    private class HttpError(val status: Int, message: String, val type: String? = null) : Exception(message)

    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json") {
        constructor(status: Int, element: JsonElement) : this(status, element.toString().toByteArray())
    }

    // ── Life cycle ─────────────────────────────────────────────────────────

    /** Starts the server on [port] (0 picks a free one), loads [seed], and returns the base URL. */
    fun start(port: Int = 0, seed: File = File(System.getProperty("outbound.seed") ?: "stubs/seed.json")): String {
        System.setProperty("java.awt.headless", "true")
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        baseUrl = "http://127.0.0.1:${http.address.port}"
        load(seed)
        return baseUrl
    }

    /** Stops the server and forgets its records and tokens. */
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        synchronized(lock) { store.clear() }
        listOf(pendingCodes, appleTokens, refreshTokens).forEach { it.clear() }
        apiTokens.clear()
        chatTokens.clear()
    }

    /** The system properties that point the app's addresses at this server. */
    fun appProperties(): Map<String, String> = mapOf(
        "outbound.api.url" to baseUrl,
        "outbound.cognito.url" to "$baseUrl/",
        "outbound.openmeteo.forecast.url" to "$baseUrl/v1/forecast",
        "outbound.openmeteo.archive.url" to "$baseUrl/v1/archive",
        "outbound.openmeteo.marine.url" to "$baseUrl/v1/marine",
    )

    /** The sign-in code last sent to [email] and not yet used, or null. */
    fun lastCode(email: String): String? = pendingCodes[email.lowercase()]

    /** Hands in an Apple identity token that `auth/apple` will accept for [email]. */
    fun appleIdentityToken(email: String, name: String? = null): String {
        val identity = identityFor(email, name)
        val token = jwt(mapOf("sub" to identity.sub, "email" to email, "exp" to now() + 600, "jti" to newId()))
        appleTokens[token] = identity
        return token
    }

    /**
     * The subject of a chat token minted here by `chat/token` or `chat/subscription-token`, when it
     * has not expired and (for a subscription token) names [channel]; null otherwise.
     */
    fun chatTokenSubject(token: String, channel: String? = null): String? {
        if (token !in chatTokens) return null
        val claims = claims(token) ?: return null
        if (expired(claims)) return null
        if (channel != null && claims["channel"].text() != channel) return null
        return claims["sub"].text()
    }

    /** Copies of the records of [collection], for a look from Kotlin. */
    fun records(collection: String): List<JsonObject> = synchronized(lock) { all(collection) }

    /** Runs the server until the process ends: `BackendStandIn [port]` (default 8787). */
    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: System.getProperty("outbound.server.port")?.toInt() ?: 8787
        val url = start(port)
        println("OUTbound backend stand-in at $url; point the app here with:")
        appProperties().forEach { (key, value) -> println("  -D$key=$value") }
        Thread.currentThread().join()
    }

    // ── Seed ───────────────────────────────────────────────────────────────

    private val dayRef = Regex("""@day([+-]\d+)(?:T(\d{2}):(\d{2}))?""")

    private fun load(seed: File) {
        val root = json.parseToJsonElement(seed.readText()).jsonObject
        val today = LocalDate.now(ZoneOffset.UTC)
        synchronized(lock) {
            store.clear()
            for ((collection, records) in root) {
                if (collection.startsWith("_")) continue
                for (record in records as JsonArray) {
                    val resolved = resolve(record, today) as JsonObject
                    coll(collection)[resolved["_id"].text() ?: newId()] = resolved
                }
            }
        }
    }

    private fun resolve(element: JsonElement, today: LocalDate): JsonElement = when (element) {
        is JsonObject -> JsonObject(element.mapValues { resolve(it.value, today) })
        is JsonArray -> JsonArray(element.map { resolve(it, today) })
        is JsonPrimitive -> {
            val text = element.takeIf { it.isString }?.content
            val day = text?.let { dayRef.matchEntire(it) }
            when {
                day != null -> {
                    val (offset, hour, minute) = day.destructured
                    val at = today.plusDays(offset.toLong())
                        .atTime(hour.ifEmpty { "0" }.toInt(), minute.ifEmpty { "0" }.toInt())
                    JsonPrimitive(apiDate.format(at.toInstant(ZoneOffset.UTC)))
                }
                text != null && text.startsWith("@base/") -> JsonPrimitive(baseUrl + text.removePrefix("@base"))
                else -> element
            }
        }
    }

    // ── HTTP ───────────────────────────────────────────────────────────────

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            val path = uri.rawPath
            val query = parseQuery(uri.rawQuery)
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val target = exchange.requestHeaders.getFirst("X-Amz-Target")
            when {
                target != null -> cognito(target, body)
                path.startsWith("/api/") -> {
                    val segments = path.removePrefix("/api/").trimEnd('/').split('/').map { decode(it) }
                    val caller = caller(exchange.requestHeaders.getFirst("Authorization"))
                    synchronized(lock) { api(exchange.requestMethod, segments, query, body, caller) }
                }
                path.startsWith("/v1/") -> OpenMeteoStandIn.answer(path.removePrefix("/v1/"), query)
                    .let { (status, text) -> Reply(status, text.toByteArray()) }
                path.startsWith("/media/") -> Reply(200, picture(path.removePrefix("/media/")), "image/png")
                else -> throw HttpError(404, "No route for $path")
            }
        } catch (e: HttpError) {
            Reply(e.status, obj("error" to e.message, "__type" to e.type, "message" to e.message))
        } catch (e: Exception) {
            Reply(500, obj("error" to (e.message ?: e.toString())))
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun decode(text: String): String = URLDecoder.decode(text, Charsets.UTF_8)

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            decode(key) to decode(pair.substringAfter('=', ""))
        }

    private fun caller(authorization: String?): Identity? {
        val token = authorization?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val claims = claims(token)
        if (token !in apiTokens || claims == null || expired(claims)) throw HttpError(401, "Invalid or expired token")
        return Identity(claims["sub"].text() ?: throw HttpError(401, "Token has no subject"), claims["email"].text(), claims["name"].text())
    }

    // ── API routes ─────────────────────────────────────────────────────────

    private fun api(method: String, s: List<String>, query: Map<String, String>, body: String, caller: Identity?): Reply {
        val route = s.joinToString("/")
        return when {
            method == "GET" && route == "me" -> me(signedIn(caller))
            method == "GET" && route == "auth/config" -> Reply(200, obj("apple" to true, "google" to false, "email" to true))
            method == "POST" && route == "auth/otp/request" -> requestCode(parse(body))
            method == "POST" && route == "auth/otp/verify" -> verifyCode(parse(body))
            method == "POST" && route == "auth/apple" -> appleSignIn(parse(body))
            method == "POST" && route == "push/register" -> registerPush(signedIn(caller), parse(body))
            method == "DELETE" && route == "account" -> deleteAccount(signedIn(caller))
            method == "GET" && route == "maps/token" ->
                Reply(200, obj("token" to jwt(mapOf("iss" to "outbound", "exp" to now() + 1800, "jti" to newId())), "expiresIn" to 1800))
            method == "GET" && route == "chat/token" -> chatToken(signedIn(caller))
            method == "POST" && route == "chat/subscription-token" -> subscriptionToken(signedIn(caller), parse(body))
            method == "POST" && route == "rezmagic/sync" -> rezMagicSync(signedIn(caller))
            s[0] == "companions" -> companions(method, s.drop(1), query, parse(body), signedIn(caller))
            method == "GET" && route == "conversations/unread" -> unread(signedIn(caller))
            method == "POST" && route == "conversations/direct" -> directConversation(parse(body))
            method == "POST" && s.size == 3 && s[0] == "conversations" && s[2] == "read" -> markRead(signedIn(caller), s[1], parse(body))
            method == "POST" && s.size == 3 && s[0] == "trips" -> tripConversation(signedIn(caller), s[1], s[2])
            method == "POST" && route == "notifications/broadcast" -> broadcast(signedIn(caller), parse(body))
            method == "POST" && route == "support/report" ->
                Reply(201, create("supportReports", parse(body)).also { println("[backend] support report: $it") })
            method == "GET" && route == "messages" -> Reply(200, JsonArray(messagePage(query)))
            s.size == 1 && method == "GET" -> Reply(200, JsonArray(list(s[0], query)))
            s.size == 1 && method == "POST" -> Reply(201, create(s[0], parse(body)).also { if (s[0] == "messages") messageStored(it) })
            s.size == 2 && method == "GET" -> Reply(200, find(s[0], s[1]))
            s.size == 2 && method == "PUT" -> Reply(200, put(s[0], s[1], parse(body), replace = true))
            s.size == 2 && method == "PATCH" -> Reply(200, put(s[0], s[1], parse(body), replace = false))
            s.size == 2 && method == "DELETE" -> Reply(200, coll(s[0]).remove(s[1]) ?: throw HttpError(404, "No ${s[0]} record ${s[1]}"))
            else -> throw HttpError(404, "No route for $method /api/$route")
        }
    }

    private fun signedIn(caller: Identity?): Identity = caller ?: throw HttpError(401, "Sign-in required")

    // ── Record store ───────────────────────────────────────────────────────

    private fun coll(name: String) = store.getOrPut(name) { LinkedHashMap() }

    private fun all(name: String): List<JsonObject> = store[name]?.values?.toList().orEmpty()

    private fun lookup(name: String, id: String?): JsonObject? = id?.let { store[name]?.get(it) }

    private fun find(name: String, id: String): JsonObject = store[name]?.get(id) ?: throw HttpError(404, "No $name record $id")

    private val controlParams = setOf("sort", "order", "limit")

    private fun list(name: String, query: Map<String, String>): List<JsonObject> {
        var items = all(name).filter { record -> query.filterKeys { it !in controlParams }.all { (key, value) -> matches(record[key], value) } }
        query["sort"]?.let { key ->
            items = items.sortedWith(compareBy(nullsFirst(naturalOrder<String>())) { it[key].text() })
            if (query["order"].equals("desc", ignoreCase = true)) items = items.reversed()
        }
        query["limit"]?.toIntOrNull()?.let { items = items.take(it) }
        return items
    }

    private fun matches(field: JsonElement?, value: String): Boolean = when (field) {
        is JsonArray -> field.any { it.text() == value }
        is JsonPrimitive -> field.content == value
        else -> false
    }

    private fun create(name: String, body: JsonObject): JsonObject {
        val id = body["_id"].text()?.takeIf { it.isNotEmpty() } ?: newId()
        val record = withFields(body, "_id" to id, "createdAt" to (body["createdAt"].text() ?: stamp()))
        coll(name)[id] = record
        return record
    }

    private fun put(name: String, id: String, body: JsonObject, replace: Boolean): JsonObject {
        val old = find(name, id)
        val merged = if (replace) withFields(body, "createdAt" to (body["createdAt"].text() ?: old["createdAt"].text())) else JsonObject(old + body)
        val record = withFields(merged, "_id" to id)
        coll(name)[id] = record
        return record
    }

    private fun parse(body: String): JsonObject =
        if (body.isBlank()) JsonObject(emptyMap())
        else runCatching { json.parseToJsonElement(body) as JsonObject }.getOrElse { throw HttpError(400, "Body is not a JSON object") }

    // ── Signed-in user ─────────────────────────────────────────────────────

    private fun userOf(who: Identity) = all("users").firstOrNull { it["sub"].text() == who.sub }
    private fun accountOf(who: Identity) = userOf(who)?.let { user -> all("accounts").firstOrNull { it["userId"].text() == user.id } }
    private fun profileOf(who: Identity) = accountOf(who)?.let { account -> all("profiles").firstOrNull { it["accountId"].text() == account.id } }
    private fun myAccount(who: Identity) = accountOf(who) ?: throw HttpError(404, "No account for this user")
    private fun myProfile(who: Identity) = profileOf(who) ?: throw HttpError(404, "No profile for this user")

    private fun me(who: Identity): Reply {
        val account = accountOf(who)
        return Reply(200, JsonObject(mapOf(
            "sub" to JsonPrimitive(who.sub),
            "email" to JsonPrimitive(who.email),
            "name" to JsonPrimitive(who.name),
            "userId" to JsonPrimitive(userOf(who)?.id),
            "accountId" to JsonPrimitive(account?.id),
            "profileId" to JsonPrimitive(profileOf(who)?.id),
            "roles" to (account?.get("roles") as? JsonArray ?: JsonArray(emptyList())),
        )))
    }

    private fun registerPush(who: Identity, body: JsonObject): Reply {
        val account = myAccount(who)
        val token = body["token"].text() ?: throw HttpError(400, "token required")
        val field = when {
            body["platform"].text() == "android" -> "fcmTokens"
            body["environment"].text() in setOf("sandbox", "development") -> "apnsSandboxTokens"
            else -> "apnsTokens"
        }
        val tokens = (account[field] as? JsonArray).orEmpty().mapNotNull { it.text() }
        if (token !in tokens) coll("accounts")[account.id] = withFields(account, field to JsonArray((tokens + token).map { JsonPrimitive(it) }))
        return Reply(200, obj("registered" to true, "platform" to body["platform"].text()))
    }

    private fun deleteAccount(who: Identity): Reply {
        val user = userOf(who) ?: throw HttpError(404, "No user for this sign-in")
        val account = accountOf(who)
        account?.let { a -> all("profiles").filter { it["accountId"].text() == a.id }.forEach { coll("profiles").remove(it.id) } }
        account?.let { coll("accounts").remove(it.id) }
        all("keychains").filter { it["userId"].text() == user.id }.forEach { coll("keychains").remove(it.id) }
        coll("users").remove(user.id)
        refreshTokens.entries.removeIf { it.value.sub == who.sub }
        return Reply(200, obj("deleted" to true))
    }

    // ── Sign-in ────────────────────────────────────────────────────────────

    /** The address in a sign-in body: its `email`, or the first value that looks like one. */
    private fun emailIn(body: JsonObject): String =
        (body["email"].text()?.takeIf { '@' in it } ?: body.values.firstNotNullOfOrNull { v -> v.text()?.takeIf { '@' in it } })
            ?.trim() ?: throw HttpError(400, "email required")

    private fun requestCode(body: JsonObject): Reply {
        val email = emailIn(body)
        val code = (100_000 + random.nextInt(900_000)).toString()
        pendingCodes[email.lowercase()] = code
        println("[backend] sign-in code for $email: $code")
        return Reply(200, obj("sent" to true, "email" to email))
    }

    private fun verifyCode(body: JsonObject): Reply {
        val email = emailIn(body)
        val code = body["code"].text() ?: body.values.firstNotNullOfOrNull { v -> v.text()?.takeIf { it.matches(Regex("\\d{4,8}")) } }
        val expected = pendingCodes[email.lowercase()]
        if (expected == null || code != expected) throw HttpError(400, "Incorrect or expired code", "NotAuthorizedException")
        pendingCodes.remove(email.lowercase())
        return Reply(200, tokensFor(identityFor(email, null)))
    }

    private fun appleSignIn(body: JsonObject): Reply {
        val identity = body["identityToken"].text()?.let { appleTokens[it] }
            ?: throw HttpError(401, "Unknown Apple identity token", "NotAuthorizedException")
        return Reply(200, tokensFor(identity))
    }

    /** The seeded or earlier user with this address keeps its sub; a new address gets one derived from it. */
    private fun identityFor(email: String, name: String?): Identity {
        val user = synchronized(lock) { all("users").firstOrNull { it["email"].text().equals(email, ignoreCase = true) } }
        val sub = user?.get("sub").text() ?: UUID.nameUUIDFromBytes("outbound:${email.lowercase()}".toByteArray()).toString()
        return Identity(sub, email, user?.get("name").text() ?: name ?: email.substringBefore('@'))
    }

    private fun tokensFor(who: Identity, withRefresh: Boolean = true): JsonObject {
        val exp = now() + tokenLifetimeSeconds
        val claims = mapOf("sub" to who.sub, "email" to who.email, "name" to who.name, "email_verified" to true, "exp" to exp)
        // These ID and access tokens lack claims that Cognito's carry, such as iss, aud, iat,
        // auth_time and cognito:username in the ID token, and client_id, scope and username in the
        // access token.
        val idToken = jwt(claims + mapOf("token_use" to "id", "jti" to newId()))
        val accessToken = jwt(mapOf("sub" to who.sub, "token_use" to "access", "exp" to exp, "jti" to newId()))
        apiTokens += idToken
        apiTokens += accessToken
        val fields = mutableMapOf<String, Any?>("idToken" to idToken, "accessToken" to accessToken, "expiresIn" to tokenLifetimeSeconds, "tokenType" to "Bearer")
        if (withRefresh) {
            val refreshToken = jwt(claims + mapOf("token_use" to "refresh", "exp" to now() + 30 * 86_400L, "jti" to newId()))
            refreshTokens[refreshToken] = who
            fields["refreshToken"] = refreshToken
        }
        return obj(*fields.toList().toTypedArray())
    }

    /** Cognito's InitiateAuth with REFRESH_TOKEN_AUTH, answered in Cognito's JSON shapes. */
    private fun cognito(target: String, raw: String): Reply {
        fun fail(type: String, message: String) =
            Reply(400, obj("__type" to type, "message" to message).toString().toByteArray(), "application/x-amz-json-1.1")
        // Only InitiateAuth is answered. Any other Cognito operation gets
        // UnknownOperationException here, whereas the real Cognito service offers many operations
        // at its endpoint.
        if (target != "AWSCognitoIdentityProviderService.InitiateAuth") return fail("UnknownOperationException", "Unknown operation $target")
        val body = runCatching { json.parseToJsonElement(raw).jsonObject }.getOrNull() ?: return fail("SerializationException", "Bad body")
        // Only REFRESH_TOKEN_AUTH is accepted. Cognito's InitiateAuth also takes flows such as
        // USER_PASSWORD_AUTH and USER_SRP_AUTH, which fail here with InvalidParameterException.
        if (body["AuthFlow"].text() != "REFRESH_TOKEN_AUTH") return fail("InvalidParameterException", "Unsupported AuthFlow")
        if (body["ClientId"].text() != cognitoClientId) return fail("ResourceNotFoundException", "User pool client ${body["ClientId"].text()} does not exist.")
        val token = (body["AuthParameters"] as? JsonObject)?.get("REFRESH_TOKEN").text()
        val who = token?.let { refreshTokens[it] }
        // The refresh token here is a readable unsigned JWT whose exp claim is checked, while
        // Cognito's refresh tokens are encrypted and opaque to the client.
        if (token == null || who == null || claims(token).let { it == null || expired(it) }) return fail("NotAuthorizedException", "Invalid Refresh Token")
        // The refreshed tokens come from the same minting as sign-in, so they carry alg none and
        // no signature, unlike Cognito, which signs its ID and access tokens with RS256 and a kid
        // header.
        val tokens = tokensFor(who, withRefresh = false)
        val result = obj("AccessToken" to tokens["accessToken"].text(), "IdToken" to tokens["idToken"].text(), "ExpiresIn" to tokenLifetimeSeconds, "TokenType" to "Bearer")
        return Reply(200, JsonObject(mapOf("AuthenticationResult" to result, "ChallengeParameters" to JsonObject(emptyMap()))).toString().toByteArray(), "application/x-amz-json-1.1")
    }

    // ── Chat ───────────────────────────────────────────────────────────────

    private fun chatToken(who: Identity): Reply {
        val profileId = myProfile(who).id
        val token = jwt(mapOf("sub" to profileId, "exp" to now() + tokenLifetimeSeconds, "jti" to newId()))
        chatTokens += token
        return Reply(200, obj("token" to token, "profileId" to profileId))
    }

    private fun subscriptionToken(who: Identity, body: JsonObject): Reply {
        val profileId = myProfile(who).id
        val channel = body["channel"].text() ?: throw HttpError(400, "channel required")
        val conversation = store["conversations"]?.get(channel.removePrefix("outbound:conversation:"))
        if (!channel.startsWith("outbound:conversation:") || conversation == null || !participant(conversation, profileId)) {
            throw HttpError(403, "Not a participant of $channel")
        }
        val token = jwt(mapOf("sub" to profileId, "channel" to channel, "exp" to now() + tokenLifetimeSeconds, "jti" to newId()))
        chatTokens += token
        return Reply(200, obj("token" to token))
    }

    private fun participant(conversation: JsonObject, profileId: String) =
        (conversation["participantIds"] as? JsonArray).orEmpty().any { it.text() == profileId }

    private fun messagesOf(conversationId: String) =
        all("messages").filter { it["conversationId"].text() == conversationId }.sortedBy { it["createdAt"].text().orEmpty() }

    /** Up to `limit` (50) messages of a conversation, oldest first: the newest page, or those before the `before` message. */
    private fun messagePage(query: Map<String, String>): List<JsonObject> {
        var items = list("messages", query - setOf("before", "limit")).sortedBy { it["createdAt"].text().orEmpty() }
        query["before"]?.let { before -> items.indexOfFirst { it.id == before }.takeIf { it >= 0 }?.let { items = items.take(it) } }
        return items.takeLast(query["limit"]?.toIntOrNull() ?: 50)
    }

    private fun messageStored(message: JsonObject) {
        val conversationId = message["conversationId"].text() ?: return
        store["conversations"]?.get(conversationId)?.let { conversation ->
            coll("conversations")[conversationId] = withFields(conversation,
                "lastMessageBody" to message["body"].text(),
                "lastMessageSenderId" to message["senderId"].text(),
                "lastMessageAt" to message["createdAt"].text(),
                "messageCount" to messagesOf(conversationId).size,
                "updatedAt" to message["createdAt"].text(),
            )
        }
        onMessageStored?.invoke(conversationId, message.toString())
    }

    private fun unread(who: Identity): Reply {
        val me = myProfile(who).id
        val counts = all("conversations").filter { participant(it, me) }.associate { conversation ->
            conversation.id to JsonPrimitive(messagesOf(conversation.id).count { m ->
                m["senderId"].text() != me && (m["readBy"] as? JsonArray).orEmpty().none { it.text() == me }
            })
        }
        return Reply(200, JsonObject(counts))
    }

    private fun markRead(who: Identity, conversationId: String, body: JsonObject): Reply {
        val me = myProfile(who).id
        find("conversations", conversationId)
        val messages = messagesOf(conversationId)
        val upTo = messages.indexOfFirst { it.id == body["messageId"].text() }
        if (upTo < 0) throw HttpError(404, "No message ${body["messageId"].text()} in $conversationId")
        var marked = 0
        for (m in messages.take(upTo + 1)) {
            val readBy = (m["readBy"] as? JsonArray).orEmpty().mapNotNull { it.text() }
            if (me in readBy) continue
            coll("messages")[m.id] = withFields(m, "readBy" to JsonArray((readBy + me).map { JsonPrimitive(it) }))
            marked++
        }
        return Reply(200, obj("marked" to marked))
    }

    private fun directConversation(body: JsonObject): Reply {
        val pair = setOf(body["profileA"].text(), body["profileB"].text()).filterNotNull().toSet()
        if (pair.size != 2) throw HttpError(400, "profileA and profileB must be two profiles")
        val existing = all("conversations").firstOrNull { c ->
            c["type"].text() == "direct" && (c["participantIds"] as? JsonArray).orEmpty().mapNotNull { it.text() }.toSet() == pair
        }
        return Reply(200, existing ?: create("conversations", obj(
            "appId" to "outbound", "type" to "direct", "participantIds" to pair.toList(), "messageCount" to 0, "updatedAt" to stamp(),
        )))
    }

    /** The trip's shared conversation for [purpose], joined by the caller's profile; "group" is the caller's companion group's. */
    private fun tripConversation(who: Identity, tripId: String, purpose: String): Reply {
        val trip = find("trips", tripId)
        val me = myProfile(who).id
        if (purpose == "group") {
            val mine = all("travelCompanionMemberships").firstOrNull {
                it["accountId"].text() == myAccount(who).id && it["tripId"].text() == tripId && it["status"].text() == "accepted"
            } ?: throw HttpError(404, "No companion group on this trip")
            return Reply(200, find("conversations", find("travelCompanionGroups", mine["groupId"].text()!!)["groupConversationId"].text()!!))
        }
        val existing = all("conversations").firstOrNull { it["tripId"].text() == tripId && it["purpose"].text() == purpose }
            ?: create("conversations", obj(
                "appId" to "outbound", "type" to "trip", "tripId" to tripId, "purpose" to purpose,
                "title" to trip["name"].text(), "participantIds" to emptyList<String>(), "messageCount" to 0, "updatedAt" to stamp(),
            ))
        if (participant(existing, me)) return Reply(200, existing)
        val ids = (existing["participantIds"] as? JsonArray).orEmpty() + JsonPrimitive(me)
        return Reply(200, withFields(existing, "participantIds" to JsonArray(ids)).also { coll("conversations")[it.id] = it })
    }

    // ── Travel companions ──────────────────────────────────────────────────

    private fun companions(method: String, s: List<String>, query: Map<String, String>, body: JsonObject, who: Identity): Reply {
        val account = myAccount(who)
        val route = s.joinToString("/")
        val memberships = { all("travelCompanionMemberships") }
        return when {
            method == "POST" && route == "groups" -> {
                val tripId = body["tripId"].text() ?: throw HttpError(400, "tripId required")
                val trip = find("trips", tripId)
                val conversation = create("conversations", obj(
                    "appId" to "outbound", "type" to "group", "tripId" to tripId, "title" to (body["name"].text() ?: trip["name"].text()),
                    "participantIds" to listOfNotNull(profileOf(who)?.id), "messageCount" to 0, "updatedAt" to stamp(),
                ))
                val group = create("travelCompanionGroups", obj(
                    "tripId" to tripId, "name" to body["name"].text(), "createdByAccountId" to account.id, "groupConversationId" to conversation.id,
                ))
                create("travelCompanionMemberships", obj(
                    "groupId" to group.id, "tripId" to tripId, "accountId" to account.id, "status" to "accepted", "acceptedAt" to stamp(),
                ))
                invite(group, (body["inviteeAccountIds"] as? JsonArray).orEmpty().mapNotNull { it.text() }, account.id)
                Reply(201, group)
            }
            method == "POST" && s.size == 3 && s[0] == "groups" && s[2] == "invite" -> {
                val group = find("travelCompanionGroups", s[1])
                Reply(200, obj("invited" to invite(group, (body["accountIds"] as? JsonArray).orEmpty().mapNotNull { it.text() }, account.id)))
            }
            method == "POST" && s.size == 3 && s[0] == "groups" && s[2] == "leave" -> {
                val mine = memberships().filter { it["groupId"].text() == s[1] && it["accountId"].text() == account.id }
                if (mine.isEmpty()) throw HttpError(404, "Not a member of group ${s[1]}")
                mine.forEach { coll("travelCompanionMemberships").remove(it.id) }
                joinConversation(find("travelCompanionGroups", s[1]), profileOf(who)?.id, join = false)
                Reply(200, obj("left" to s[1]))
            }
            method == "POST" && s.size == 3 && s[0] == "invitations" && s[2] in setOf("accept", "decline") -> {
                val membership = find("travelCompanionMemberships", s[1])
                if (membership["accountId"].text() != account.id) throw HttpError(403, "Not your invitation")
                val accepted = s[2] == "accept"
                val updated = withFields(membership, "status" to if (accepted) "accepted" else "declined", "acceptedAt" to if (accepted) stamp() else null)
                coll("travelCompanionMemberships")[updated.id] = updated
                if (accepted) lookup("travelCompanionGroups", updated["groupId"].text())?.let { joinConversation(it, profileOf(who)?.id, join = true) }
                Reply(200, updated)
            }
            method == "GET" && route == "my" -> {
                val mine = memberships().firstOrNull {
                    it["accountId"].text() == account.id && it["tripId"].text() == query["tripId"] && it["status"].text() == "accepted"
                }
                val group = lookup("travelCompanionGroups", mine?.get("groupId").text())
                    ?: return Reply(200, JsonObject(emptyMap()))
                val members = memberships().filter { it["groupId"].text() == group.id && it["status"].text() != "declined" }
                Reply(200, JsonObject(mapOf("group" to group, "members" to JsonArray(members))))
            }
            method == "GET" && route == "invitations" ->
                Reply(200, JsonArray(memberships().filter { it["accountId"].text() == account.id && it["status"].text() == "pending" }))
            method == "GET" && route == "suggestions" -> {
                val tripId = query["tripId"] ?: throw HttpError(400, "tripId required")
                val grouped = memberships().filter { it["tripId"].text() == tripId && it["status"].text() == "accepted" }.mapNotNull { it["accountId"].text() }
                val travelers = all("reservations").filter { it["tripId"].text() == tripId }.mapNotNull { it["accountId"].text() }.toSet() - grouped.toSet() - account.id
                Reply(200, JsonArray(all("profiles").filter { it["accountId"].text() in travelers && it["showInPassengerList"].text() != "false" }))
            }
            else -> throw HttpError(404, "No route for $method /api/companions/$route")
        }
    }

    private fun invite(group: JsonObject, accountIds: List<String>, by: String): Int {
        val existing = all("travelCompanionMemberships").filter { it["groupId"].text() == group.id }.mapNotNull { it["accountId"].text() }
        val fresh = accountIds.distinct().filter { it !in existing && store["accounts"]?.containsKey(it) == true }
        fresh.forEach { accountId ->
            create("travelCompanionMemberships", obj(
                "groupId" to group.id, "tripId" to group["tripId"].text(), "accountId" to accountId, "status" to "pending", "invitedByAccountId" to by,
            ))
        }
        return fresh.size
    }

    private fun joinConversation(group: JsonObject, profileId: String?, join: Boolean) {
        val conversation = lookup("conversations", group["groupConversationId"].text()) ?: return
        val ids = (conversation["participantIds"] as? JsonArray).orEmpty().mapNotNull { it.text() }.filter { it != profileId }
        val next = if (join && profileId != null) ids + profileId else ids
        coll("conversations")[conversation.id] = withFields(conversation, "participantIds" to JsonArray(next.map { JsonPrimitive(it) }))
    }

    // ── REZmagic, broadcast ────────────────────────────────────────────────

    /**
     * Stands in for the booking system: each `rezmagicBookings` record whose `principal` is the
     * principal of one of the caller's REZmagic keychains becomes a reservation of the caller's
     * account, unless the account already holds one for that trip.
     */
    private fun rezMagicSync(who: Identity): Reply {
        val user = userOf(who) ?: throw HttpError(404, "No user for this sign-in")
        val account = myAccount(who)
        val principals = all("keychains")
            .filter { it["userId"].text() == user.id && it["service"].text().equals("rezmagic", ignoreCase = true) }
            .mapNotNull { it["principal"].text()?.lowercase() }.toSet()
        var synced = 0
        for (booking in all("rezmagicBookings").filter { it["principal"].text()?.lowercase() in principals }) {
            val tripId = booking["tripId"].text() ?: continue
            if (all("reservations").any { it["accountId"].text() == account.id && it["tripId"].text() == tripId }) continue
            create("reservations", obj(
                "reservationId" to booking["reservationId"].text(), "tripId" to tripId, "accountId" to account.id,
                "status" to (booking["status"].text() ?: "confirmed"),
                "cabinNumber" to booking["cabinNumber"].text(), "cabinCategory" to booking["cabinCategory"].text(),
            ))
            synced++
        }
        return Reply(200, obj("synced" to synced))
    }

    /** Records a push broadcast to every account (`all`) or to the accounts booked on a trip, counting their devices. */
    private fun broadcast(who: Identity, body: JsonObject): Reply {
        val audience = body["audience"].text() ?: "all"
        val tripId = body["tripId"].text()
        val accounts = if (audience == "trip") {
            find("trips", tripId ?: throw HttpError(400, "tripId required for a trip broadcast"))
            val booked = all("reservations").filter { it["tripId"].text() == tripId }.mapNotNull { it["accountId"].text() }.toSet()
            all("accounts").filter { it.id in booked }
        } else all("accounts")
        val devices = accounts.sumOf { a -> listOf("fcmTokens", "apnsTokens", "apnsSandboxTokens").sumOf { (a[it] as? JsonArray)?.size ?: 0 } }
        val record = create("scheduledNotifications", obj(
            "status" to "sent", "audienceType" to audience, "tripId" to tripId, "title" to body["title"].text(), "body" to body["body"].text(),
            "createdBy" to who.sub, "createdByName" to who.name, "sentAt" to stamp(),
            "recipientCount" to accounts.size, "sentCount" to devices, "failedCount" to 0,
        ))
        println("[backend] broadcast \"${body["title"].text()}\" to ${accounts.size} accounts, $devices devices")
        return Reply(200, record)
    }

    // ── Media ──────────────────────────────────────────────────────────────

    /** A 640×400 PNG in two colours taken from [name], so each seeded image is distinct. */
    private fun picture(name: String): ByteArray {
        val hash = name.hashCode()
        val image = BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.paint = GradientPaint(0f, 0f, Color(Color.HSBtoRGB((hash and 0xFF) / 255f, 0.55f, 0.85f)),
            640f, 400f, Color(Color.HSBtoRGB(((hash shr 8) and 0xFF) / 255f, 0.6f, 0.45f)))
        g.fillRect(0, 0, 640, 400)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private val JsonObject.id: String get() = this["_id"].text().orEmpty()

    private fun JsonElement?.text(): String? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()

    private fun now(): Long = System.currentTimeMillis() / 1000

    private fun stamp(): String = apiDate.format(Instant.now())

    private fun newId(): String = ByteArray(12).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun element(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is List<*> -> JsonArray(value.map(::element))
        else -> JsonPrimitive(value.toString())
    }

    /** A JSON object of the non-null [fields]. */
    private fun obj(vararg fields: Pair<String, Any?>): JsonObject =
        JsonObject(fields.filter { it.second != null }.associate { (k, v) -> k to element(v) })

    /** [record] with [fields] set; a null value removes the field. */
    private fun withFields(record: JsonObject, vararg fields: Pair<String, Any?>): JsonObject {
        val next = LinkedHashMap(record)
        for ((key, value) in fields) if (value == null) next.remove(key) else next[key] = element(value)
        return JsonObject(next)
    }

    private val encoder = Base64.getUrlEncoder().withoutPadding()

    /** An unsigned JWT (`alg: none`) over [claims]. */
    private fun jwt(claims: Map<String, Any?>): String {
        val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(JsonObject(claims.filterValues { it != null }.mapValues { element(it.value) }).toString().toByteArray())
        return "$header.$payload."
    }

    private fun claims(token: String): JsonObject? = runCatching {
        json.parseToJsonElement(String(Base64.getUrlDecoder().decode(token.split('.')[1]))).jsonObject
    }.getOrNull()

    private fun expired(claims: JsonObject): Boolean = (claims["exp"].text()?.toLongOrNull() ?: 0) <= now()
}
