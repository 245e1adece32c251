package com.britevik.outbound.core.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** The zone API dates are written in; trip days are counted in it too. */
val UTC: ZoneId = ZoneOffset.UTC

/**
 * Reads an API date: an ISO-8601 date-time with an offset (`2025-03-04T09:30:00Z`,
 * `2025-03-04T09:30:00.250+02:00`), a date-time without one (taken as UTC), or a date alone
 * (`2025-03-04`, the start of that day in UTC). Null, blank or unreadable text gives null.
 */
fun parseApiDate(value: String?): Instant? {
    val text = value?.trim()
    if (text.isNullOrEmpty()) return null
    return runCatching { OffsetDateTime.parse(text).toInstant() }
        .recoverCatching { LocalDateTime.parse(text).toInstant(ZoneOffset.UTC) }
        .recoverCatching { LocalDate.parse(text).atStartOfDay(UTC).toInstant() }
        .getOrNull()
}

/** Today's date in UTC, the day trips are bucketed against. */
fun todayUtc(): LocalDate = LocalDate.now(UTC)

/** The API form of an instant (ISO-8601 in UTC, e.g. `2025-03-04T09:30:00Z`); [parseApiDate] reads it back. */
fun Instant.toApiString(): String = DateTimeFormatter.ISO_INSTANT.format(this)

/**
 * A short local time for an epoch-millisecond timestamp: the time alone when it falls today,
 * otherwise the month and day before it ("Mar 4, 9:30 AM").
 */
fun formatShortTime(epochMillis: Long): String {
    val time = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault())
    val clock = time.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(Locale.getDefault()))
    if (time.toLocalDate() == LocalDate.now(time.zone)) return clock
    return time.format(DateTimeFormatter.ofPattern("MMM d", Locale.getDefault())) + ", " + clock
}

/**
 * The local day of an instant relative to today: "Today", "Yesterday", "Tomorrow", otherwise
 * the month and day, with the year when it is not this year.
 */
fun formatRelativeDay(instant: Instant): String {
    val zone = ZoneId.systemDefault()
    val day = instant.atZone(zone).toLocalDate()
    val today = LocalDate.now(zone)
    return when (day) {
        today -> "Today"
        today.minusDays(1) -> "Yesterday"
        today.plusDays(1) -> "Tomorrow"
        else -> {
            val pattern = if (day.year == today.year) "MMM d" else "MMM d, yyyy"
            day.format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()))
        }
    }
}

/** The UTC day of an API date as `Mmm dd, yyyy` ("Mar 04, 2025"). */
fun Instant.asMmmDdYyyy(): String =
    atZone(UTC).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault()))
