@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.britevik.outbound

import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.britevik.outbound.stubs.AndroidKeyStoreStandIn
import com.britevik.outbound.stubs.BackendStandIn
import com.britevik.outbound.stubs.ChatServerStandIn
import java.util.concurrent.TimeUnit
import com.britevik.outbound.core.auth.CognitoAuthService
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.nav.RootTab
import com.britevik.outbound.ui.components.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/**
 * Drives the app's Compose screens under Robolectric the way a user does: reads the text shown,
 * clicks what shows a text or a content description, types into fields. Each test class calls
 * [startStubs] from its @BeforeClass, before the application is created.
 */
object AppHarness {

    /**
     * The Keystore stand-in, and fresh backend and chat server replacements (seeded records) that
     * the app's settings point at.
     */
    fun startStubs() {
        AndroidKeyStoreStandIn.install()
        BackendStandIn.stop()
        BackendStandIn.start()
        BackendStandIn.appProperties().forEach { (key, value) -> System.setProperty(key, value) }
        ChatServerStandIn.stop()
        System.setProperty("outbound.chat.url", ChatServerStandIn.start())
        BackendStandIn.onMessageStored = { id, json -> ChatServerStandIn.publish("outbound:conversation:$id", json) }
    }

    /**
     * Signs [email] in through the app's own sign-in code (a code requested, then verified with
     * the one the backend replacement printed), past onboarding, as the sign-in sheet does.
     */
    fun signIn(email: String = "jamie@outbound.test") {
        Prefs.shared.onboardingComplete = true
        runBlocking {
            CognitoAuthService.requestOtp(email)
            SharedData.signInWithOtp(email, BackendStandIn.lastCode(email)!!)
        }
    }

    /**
     * Launches MainActivity as the launcher does. Frames come every 16 ms of the looper's clock,
     * as a display's do, so that work repeated each frame (a popup's position check) waits for it.
     */
    fun launch(): ActivityController<MainActivity> {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // Work that the last test left posted went with its looper's queue, while the main
        // thread's Choreographer and Compose dispatchers, kept for the process, still wait for
        // it: run it now, and let frames be scheduled anew.
        val choreographer = Choreographer.getInstance()
        Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.set(choreographer, false)
        listOf(AndroidUiDispatcher.Main, AndroidUiDispatcher.CurrentThread).forEach { context ->
            val dispatcher = context[ContinuationInterceptor] as AndroidUiDispatcher
            val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
            (callback as Choreographer.FrameCallback).doFrame(SystemClock.uptimeNanos())
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /**
     * Signs [email] in afresh (objects keep the last test's session, which may point at a stopped
     * backend) and launches the app on the Trips tab, its returning-user greeting already seen.
     */
    fun launchSignedIn(email: String = "jamie@outbound.test"): ActivityController<MainActivity> {
        runBlocking { SharedData.signOut() }
        signIn(email)
        SharedData.setSelectedTab(RootTab.TRIPS)
        SharedData.markReturningGreetingShown()
        return launch()
    }

    /** Opens the trip named [name] from the trips list once it has loaded. */
    fun openTrip(name: String = "Blue Danube Pride Cruise") {
        waitForText(name, 30_000)
        click(name)
    }

    /**
     * Runs the main looper's due work and lets Compose draw a few frames. Robolectric's windows
     * never draw, and Compose measures and places changed content while drawing, so each frame
     * does that pass as a device's draw would.
     */
    fun idle(frames: Int = 5) {
        repeat(frames) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
            roots().forEach { it.measureAndLayoutForTest() }
        }
    }

    /** Idles until [condition] holds (background work such as HTTP calls runs on real threads). */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun waitForText(text: String, timeoutMs: Long = 10_000) =
        waitUntil("\"$text\" in ${texts()}", timeoutMs) { texts().any { it.contains(text) } }

    /** Every text and content description on screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { node ->
        val config = node.config
        (config.getOrNull(SemanticsProperties.Text)?.map(AnnotatedString::text).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())
    }

    /**
     * Swipes the screen's innermost vertical (or [horizontal]) list on, half a list at a time as a
     * user does, until [text] shows (a lazy list composes only the rows in view).
     */
    fun scrollTo(text: String, horizontal: Boolean = false, timeoutMs: Long = 10_000) =
        waitUntil("\"$text\" while scrolling, in ${texts()}", timeoutMs) {
            texts().any { it.contains(text) } || run {
                val axis = if (horizontal) SemanticsProperties.HorizontalScrollAxisRange else SemanticsProperties.VerticalScrollAxisRange
                nodes().lastOrNull { it.config.getOrNull(axis) != null && it.config.getOrNull(SemanticsActions.ScrollBy) != null }?.let { list ->
                    val scroll = list.config[SemanticsActions.ScrollBy].action!!
                    if (horizontal) scroll(list.size.width / 2f, 0f) else scroll(0f, list.size.height / 2f)
                }
                false
            }
        }

    /** Clicks the innermost clickable node that shows [text] (or has it as content description). */
    fun click(text: String) {
        val node = nodes().lastOrNull { it.shows(text) && it.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: fail("Nothing clickable shows \"$text\" in ${texts()}") as Nothing
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [value] into the text field labelled or hinted with [label]. */
    fun type(label: String, value: String) {
        val node = nodes().lastOrNull { it.shows(label) && it.config.getOrNull(SemanticsActions.SetText) != null }
            ?: fail("No text field \"$label\" in ${texts()}") as Nothing
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Whether the innermost clickable node showing [text] is enabled. */
    fun enabled(text: String): Boolean {
        val node = nodes().last { it.shows(text) && it.config.getOrNull(SemanticsActions.OnClick) != null }
        return node.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    private fun SemanticsNode.shows(text: String): Boolean {
        val config = config
        return config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it == text } ||
            config.getOrNull(SemanticsProperties.EditableText)?.text == text
    }

    private fun roots(): List<ViewRootForTest> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        // Every window: the activity's, and those of dialogs, sheets and popups.
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEach { collect(windows.getRootView(it)) }
        return roots
    }

    /** Every semantics node on screen, merged as a user perceives them, in tree order. */
    fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        roots().forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }
}
