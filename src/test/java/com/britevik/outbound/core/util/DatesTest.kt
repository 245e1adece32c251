package com.britevik.outbound.core.util

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The API date rules: what parseApiDate reads, what it refuses, and toApiString's round trip. */
class DatesTest {

    @Test
    fun readsIsoDateTimesAndDateOnlyValuesAsUtc() {
        assertEquals(Instant.parse("2025-03-04T09:30:00Z"), parseApiDate("2025-03-04T09:30:00Z"))
        assertEquals(Instant.parse("2025-03-04T09:30:00.250Z"), parseApiDate("2025-03-04T09:30:00.250Z"))
        assertEquals(Instant.parse("2025-03-04T07:30:00Z"), parseApiDate("2025-03-04T09:30:00+02:00"))
        // Without an offset the time is UTC; a date alone is the start of that UTC day.
        assertEquals(Instant.parse("2025-03-04T09:30:00Z"), parseApiDate("2025-03-04T09:30:00"))
        assertEquals(Instant.parse("2025-03-04T00:00:00Z"), parseApiDate("2025-03-04"))
    }

    @Test
    fun givesNullForMissingBlankOrUnreadableText() {
        assertNull(parseApiDate(null))
        assertNull(parseApiDate(""))
        assertNull(parseApiDate("   "))
        assertNull(parseApiDate("not a date"))
        assertNull(parseApiDate("2025-13-40"))
        assertNull(parseApiDate("04/03/2025"))
    }

    @Test
    fun toApiStringReadsBackThroughParseApiDate() {
        val whole = Instant.parse("2025-03-04T09:30:00Z")
        assertEquals("2025-03-04T09:30:00Z", whole.toApiString())
        assertEquals(whole, parseApiDate(whole.toApiString()))
        val fractional = Instant.parse("2025-12-31T23:59:59.123Z")
        assertEquals(fractional, parseApiDate(fractional.toApiString()))
    }
}
