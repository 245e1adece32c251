package com.britevik.outbound.core.nav

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import com.britevik.outbound.stubs.AndroidKeyStoreStandIn
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The target and fallback rules a notification payload or app link is routed by. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    companion object {
        // The application starts before each test; its SessionStore needs the Keystore stand-in.
        @BeforeClass @JvmStatic
        fun keystore() = AndroidKeyStoreStandIn.install()
    }

    @Test
    fun payloadTargetFallsBackToThePresentIds() {
        assertEquals(DeepLink.Conversation("c1"), DeepLink.parse(mapOf("target" to "chat", "conversationId" to " c1 ")))
        // A target without its id falls back to the ids present.
        assertEquals(DeepLink.Trip("t1"), DeepLink.parse(mapOf("target" to "chat", "tripId" to "t1")))
        assertEquals(DeepLink.Itinerary("i1", "t1"), DeepLink.parse(mapOf("target" to "itinerary", "itineraryId" to "i1", "tripId" to "t1")))
        assertEquals(DeepLink.Announcement("a1", "t1"), DeepLink.parse(mapOf("target" to "updates", "announcementId" to "a1", "tripId" to "t1")))
        assertEquals(DeepLink.Updates, DeepLink.parse(mapOf("target" to "updates", "conversationId" to "c1")))
        // Without a target the conversation wins over the announcement.
        assertEquals(DeepLink.Conversation("c1"), DeepLink.parse(mapOf("announcementId" to "a1", "conversationId" to "c1")))
        assertEquals(DeepLink.Updates, DeepLink.parse(mapOf("tripId" to "null", "conversationId" to "nil")))
    }

    @Test
    fun appLinksNeedAKnownHostAndTheirIds() {
        assertEquals(DeepLink.Trip("Abc"), DeepLink.parse(Uri.parse("OUTBOUND://TRIP/Abc")))
        assertEquals(DeepLink.Itinerary("i1", "t1"), DeepLink.parse(Uri.parse("outbound://itinerary/i1?tripId=t1")))
        assertNull(DeepLink.parse(Uri.parse("outbound://itinerary/i1")))
        assertNull(DeepLink.parse(Uri.parse("outbound://trip")))
        assertNull(DeepLink.parse(Uri.parse("https://trip/t1")))
        assertEquals(RootTab.UPDATES, DeepLink.parse(Uri.parse("outbound://announcement/a1"))!!.tab)
    }
}
