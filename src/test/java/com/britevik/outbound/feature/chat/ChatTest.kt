package com.britevik.outbound.feature.chat

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.SessionStore
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.chat.ChatBackend
import com.britevik.outbound.core.chat.MessageOutbox
import com.britevik.outbound.stubs.BackendStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Chat tab: the conversation list with unread counts, and a thread with its outbox and live updates. */
@RunWith(RobolectricTestRunner::class)
// The list test reads the seeded unread counts, so it runs before the thread test reads them.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w411dp-h4000dp")
class ChatTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()

        /** Screens compose slowly under Robolectric on a shared machine. */
        const val SLOW = 60_000L
    }


    private fun messages(conversationId: String) =
        BackendStandIn.records("messages").filter { it["conversationId"] == JsonPrimitive(conversationId) }

    private fun openChat(lastMessage: String = "Front of the boat at 7, the light will be perfect.") = AppHarness.launchSignedIn("jamie@outbound.test").also {
        AppHarness.waitForText("Chat", SLOW)
        AppHarness.click("Chat")
        AppHarness.waitForText(lastMessage, SLOW)
    }

    /** Scrolls every scrollable list on screen to its end, as a user flings down a thread. */
    private fun scrollToEnd() {
        repeat(3) {
            AppHarness.nodes().forEach { it.config.getOrNull(SemanticsActions.ScrollBy)?.action?.invoke(0f, 100_000f) }
            AppHarness.idle()
        }
    }

    @Test
    fun listShowsTitlesOrOtherParticipantLastMessageAndUnreadCounts() {
        openChat()
        val shown = AppHarness.texts()
        assertTrue(shown.toString(), "Riley" in shown)
        // The trip and group chats show their titles.
        assertTrue(shown.toString(), shown.containsAll(listOf("Blue Danube Pride Cruise", "Deck 2 Crew")))
        assertTrue(shown.toString(), "Wine tasting is at 16:00 now, see the announcement." in shown)
        // One unread in the direct chat, one in the trip chat: badges of 1 each and 2 on the tab.
        assertEquals(shown.toString(), 2, shown.count { it == "1" })
        assertEquals(2, SharedData.unreadChatCount.value)

        AppHarness.click("Front of the boat at 7, the light will be perfect.")
        AppHarness.waitForText("Are you up for sunrise photos tomorrow?", SLOW)
    }

    @Test
    fun threadMarksReadLoadsOlderSendsQueuesOfflineAndRefreshesLive() {
        SessionStore.shared.clear()
        AppHarness.signIn("jamie@outbound.test")
        // Sixty more messages, so the thread opens on the newest page of fifty.
        runBlocking { repeat(60) { ChatBackend.sendMessage("conv-jamie-riley", "p-jamie", "Note $it") } }
        val activity = openChat("Note 59")
        AppHarness.click("Note 59")
        AppHarness.waitForText("Note 10", SLOW)
        // Opening marks the thread read: Riley's last message now has Jamie among its readers.
        AppHarness.waitUntil("read", SLOW) {
            (messages("conv-jamie-riley").first { it["_id"] == JsonPrimitive("m-jr-3") }["readBy"] as JsonArray)
                .contains(JsonPrimitive("p-jamie"))
        }
        assertFalse("Always." in AppHarness.texts())
        AppHarness.click("Load earlier messages")
        AppHarness.waitForText("Always.", SLOW)
        scrollToEnd()
        assertTrue("Note 59" in AppHarness.texts())

        AppHarness.type("Message", "See you at 7")
        AppHarness.click("Send")
        AppHarness.waitUntil("stored", SLOW) { messages("conv-jamie-riley").any { it["body"] == JsonPrimitive("See you at 7") } }

        // With the API down the message waits in the outbox, and goes out when the app resumes.
        BackendStandIn.stop()
        AppHarness.type("Message", "Running late")
        AppHarness.click("Send")
        scrollToEnd()
        AppHarness.waitForText("Sending…", SLOW)
        assertEquals(1, MessageOutbox.shared.messages("conv-jamie-riley").size)
        BackendStandIn.start()
        BackendStandIn.appProperties().forEach { (key, value) -> System.setProperty(key, value) }
        // The restarted backend knows no earlier token: the app's session is renewed by signing in.
        SessionStore.shared.clear()
        AppHarness.signIn("jamie@outbound.test")
        activity.pause().resume()
        AppHarness.waitUntil("flushed", SLOW) { messages("conv-jamie-riley").any { it["body"] == JsonPrimitive("Running late") } }
        AppHarness.waitUntil("the outbox emptied", SLOW) { MessageOutbox.shared.messages("conv-jamie-riley").isEmpty() }

        // A message Riley stores through the backend shows up in the open thread.
        postAs("riley@outbound.test", "conv-jamie-riley", "p-riley", "On my way")
        AppHarness.waitUntil("On my way", SLOW) { scrollToEnd(); "On my way" in AppHarness.texts() }
    }

    /** A message cancelled or edited while an earlier one is sending goes as it then stands, and once. */
    @Test
    fun outboxSendsEachMessageOnceAsItStandsAtItsTurn() = runBlocking {
        val outbox = MessageOutbox.shared
        outbox.clear()
        val sent = Collections.synchronizedList(mutableListOf<String>())
        val sending = CompletableDeferred<Unit>()
        val release = CompletableDeferred<Unit>()
        outbox.sender = { message ->
            sent += message.body
            if (message.body == "one") { sending.complete(Unit); release.await() }
            true
        }
        listOf("one", "two", "three").forEach { outbox.enqueue("conv-x", "p-jamie", it); delay(5) }
        val (_, two, three) = outbox.messages("conv-x")
        val flush = launch(Dispatchers.Default) { outbox.flush() }
        sending.await()
        outbox.cancel(two.id)
        val edit = launch(Dispatchers.Default) { outbox.edit(three.id, "three, edited") }
        delay(300)
        release.complete(Unit)
        flush.join()
        edit.join()
        assertEquals(listOf("one", "three, edited"), sent.toList())
        assertTrue(outbox.messages("conv-x").isEmpty())
    }

    /** Signs [email] in against the backend and stores a message as them. */
    private fun postAs(email: String, conversationId: String, senderId: String, body: String) {
        val base = System.getProperty("outbound.api.url") + "/api/"
        post(base + "auth/otp/request", """{"email":"$email"}""")
        val tokens = Json.parseToJsonElement(
            post(base + "auth/otp/verify", """{"email":"$email","code":"${BackendStandIn.lastCode(email)}"}"""),
        ).jsonObject
        val token = tokens["idToken"]!!.jsonPrimitive.content
        post(base + "messages", """{"conversationId":"$conversationId","senderId":"$senderId","body":"$body","messageType":"text"}""", token)
    }

    private fun post(url: String, body: String, token: String? = null): String {
        val http = URL(url).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        token?.let { http.setRequestProperty("Authorization", "Bearer $it") }
        http.outputStream.use { it.write(body.toByteArray()) }
        return http.inputStream.use { it.readBytes().decodeToString() }
    }
}
