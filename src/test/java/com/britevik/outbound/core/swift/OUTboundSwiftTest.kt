/*
 * Calls the shared core through OUTboundSwift with a trip's model JSON. It checks the version
 * prefix, the formatted date range and duration, and the pronoun labels from labelsFor. The plain
 * Application in @Config replaces the app's own application class for this test.
 */
package com.britevik.outbound.core.swift

import android.app.Application
import com.britevik.outbound.feature.profile.labelsFor
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shared core, loaded through JNI (the replacement built from stubs/native), answers from the model JSON. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OUTboundSwiftTest {

    @Test
    fun coreAnswersFromTheModelJson() {
        // The locale is fixed to US because the expected month name and date pattern depend on it.
        Locale.setDefault(Locale.US)
        assertTrue(OUTboundSwift.version().startsWith("OUTboundLib "))
        val trip = """{"_id":"t1","startDate":"2025-03-04T12:00:00.000Z","endDate":"2025-03-11T12:00:00.000Z","durationDays":8,"durationNights":7}"""
        assertEquals("Mar 4 – 11, 2025", OUTboundSwift.tripDateRange(trip))
        assertEquals("8 days / 7 nights", OUTboundSwift.tripDuration(trip))
        assertEquals("he/him, they/them, unlisted", labelsFor("pronouns", listOf("heHim", "theyThem", "unlisted")))
    }
}
