package com.britevik.outbound.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Replacement of the shared Swift core (OUTboundLib), for running the app here: its Java/Kotlin
 * half.
 *
 * The native replacement in stubs/native (libOUTboundLib.so, through libSwiftJava.so) hands each
 * call of com.britevik.outbound.lib.OUTboundLib to the function of the same name here. Each takes
 * the model as the JSON the app encodes (API dates are ISO-8601 instants) and computes the answer
 * with java.time, month and day names in the default locale:
 * - dates "Mar 4, 2025", short dates "Tue, Mar 4", long dates "Tuesday, March 4, 2025",
 *   times "9:30 AM", date-times "Mar 4, 2025, 9:30 AM";
 * - date ranges "Mar 4 – 11, 2025", "Mar 28 – Apr 4, 2025", "Dec 28, 2025 – Jan 4, 2026"
 *   (one date when both ends fall on the same day or only one is set);
 * - trips and itineraries are read in their `timezone` (UTC when absent or unknown); flights,
 *   hotel stays, user activities and reminders in UTC, as the plan editors write them.
 * A missing date gives "" (0 for days away, false for completed).
 */
object OUTboundCoreStandIn {

    private const val DATE = "MMM d, yyyy"
    private const val SHORT_DATE = "EEE, MMM d"
    private const val LONG_DATE = "EEEE, MMMM d, yyyy"
    private const val TIME = "h:mm a"
    private const val DATE_TIME = "MMM d, yyyy, h:mm a"
    private const val DASH = " – "

    /* ---- Trip ----------------------------------------------------------- */

    @JvmStatic
    fun tripDateRange(json: String): String = model(json).let { trip ->
        dateRange(trip.localDate("startDate", trip.zone()), trip.localDate("endDate", trip.zone()))
    }

    @JvmStatic
    fun tripStartDate(json: String): String = model(json).let { it.localDate("startDate", it.zone()).format(DATE) }

    @JvmStatic
    fun tripEndDate(json: String): String = model(json).let { it.localDate("endDate", it.zone()).format(DATE) }

    /** Calendar days from today to the start day in the trip's zone: 1 tomorrow, 0 today, negative once begun. */
    @JvmStatic
    fun tripDaysAway(json: String): Int {
        val trip = model(json)
        val zone = trip.zone()
        val start = trip.localDate("startDate", zone) ?: return 0
        return ChronoUnit.DAYS.between(LocalDate.now(zone), start).toInt()
    }

    /** "8 days / 7 nights" from durationDays and durationNights; either part alone when the other is absent. */
    @JvmStatic
    fun tripDuration(json: String): String {
        val trip = model(json)
        return listOfNotNull(trip.int("durationDays")?.let { count(it, "day") }, trip.int("durationNights")?.let { count(it, "night") })
            .joinToString(" / ")
    }

    /* ---- Flight --------------------------------------------------------- */

    /** "LAX → JFK": airport codes, else names. */
    @JvmStatic
    fun flightRoute(json: String): String {
        val flight = model(json)
        return listOfNotNull(
            flight.string("departureAirportCode") ?: flight.string("departureAirportName"),
            flight.string("arrivalAirportCode") ?: flight.string("arrivalAirportName"),
        ).joinToString(" → ")
    }

    /** "Delta 123": airline and flight number. */
    @JvmStatic
    fun flightDisplayName(json: String): String {
        val flight = model(json)
        return listOfNotNull(flight.string("airline"), flight.string("flightNumber")).joinToString(" ")
    }

    @JvmStatic
    fun flightDepartureDateTime(json: String): String = model(json).dateTime("departureDate", ZoneOffset.UTC).format(DATE_TIME)

    @JvmStatic
    fun flightArrivalDateTime(json: String): String = model(json).dateTime("arrivalDate", ZoneOffset.UTC).format(DATE_TIME)

    @JvmStatic
    fun flightDateRange(json: String): String = model(json).let {
        dateRange(it.localDate("departureDate", ZoneOffset.UTC), it.localDate("arrivalDate", ZoneOffset.UTC))
    }

    /* ---- Hotel stay ----------------------------------------------------- */

    @JvmStatic
    fun hotelStayDateRange(json: String): String = model(json).let {
        dateRange(it.localDate("checkInDate", ZoneOffset.UTC), it.localDate("checkOutDate", ZoneOffset.UTC))
    }

    /** "3 nights" between check-in and check-out day; "" unless check-out is a later day. */
    @JvmStatic
    fun hotelStayNights(json: String): String {
        val stay = model(json)
        val checkIn = stay.localDate("checkInDate", ZoneOffset.UTC) ?: return ""
        val checkOut = stay.localDate("checkOutDate", ZoneOffset.UTC) ?: return ""
        val nights = ChronoUnit.DAYS.between(checkIn, checkOut).toInt()
        return if (nights > 0) count(nights, "night") else ""
    }

    /* ---- Itinerary ------------------------------------------------------ */

    @JvmStatic
    fun itineraryTimeRange(json: String): String = model(json).let {
        timeRange(it.dateTime("startDate", it.zone()), it.dateTime("endDate", it.zone()), it.flag("allDay"))
    }

    /**
     * "Tue, Mar 4 · 9:00 AM – 11:30 AM", "Tue, Mar 4 · All day", or across days
     * "Tue, Mar 4, 9:00 PM – Wed, Mar 5, 1:00 AM".
     */
    @JvmStatic
    fun itineraryDateAndTimeRange(json: String): String {
        val item = model(json)
        val start = item.dateTime("startDate", item.zone()) ?: return ""
        val end = item.dateTime("endDate", item.zone())
        val allDay = item.flag("allDay")
        val sameDay = end == null || end.toLocalDate() == start.toLocalDate()
        return when {
            allDay && sameDay -> "${start.format(SHORT_DATE)} · All day"
            allDay -> "${start.format(SHORT_DATE)}$DASH${end.format(SHORT_DATE)} · All day"
            sameDay -> "${start.format(SHORT_DATE)} · ${timeRange(start, end, false)}"
            else -> "${start.format(SHORT_DATE)}, ${start.format(TIME)}$DASH${end.format(SHORT_DATE)}, ${end.format(TIME)}"
        }
    }

    @JvmStatic
    fun itineraryStartDate(json: String): String = model(json).let { it.dateTime("startDate", it.zone()).format(SHORT_DATE) }

    @JvmStatic
    fun itineraryStartDateLong(json: String): String = model(json).let { it.dateTime("startDate", it.zone()).format(LONG_DATE) }

    /** "9:30 AM"; "" for an all-day item. */
    @JvmStatic
    fun itineraryStartShortTime(json: String): String = model(json).let {
        if (it.flag("allDay")) "" else it.dateTime("startDate", it.zone()).format(TIME)
    }

    @JvmStatic
    fun itineraryEndShortTime(json: String): String = model(json).let {
        if (it.flag("allDay")) "" else it.dateTime("endDate", it.zone()).format(TIME)
    }

    /**
     * True once [epochMs] has reached the end (else the start); an all-day item is completed when
     * its last day is over in its zone.
     */
    @JvmStatic
    fun itineraryIsCompleted(json: String, epochMs: Long): Boolean {
        val item = model(json)
        val zone = item.zone()
        val end = item.dateTime("endDate", zone) ?: item.dateTime("startDate", zone) ?: return false
        val doneAt = if (item.flag("allDay")) end.toLocalDate().plusDays(1).atStartOfDay(zone) else end
        return epochMs >= doneAt.toInstant().toEpochMilli()
    }

    /* ---- User activity -------------------------------------------------- */

    @JvmStatic
    fun userActivityTimeRange(json: String): String = model(json).let {
        timeRange(it.dateTime("startDate", ZoneOffset.UTC), it.dateTime("endDate", ZoneOffset.UTC), it.flag("allDay"))
    }

    /** Date and time of the start; the date alone for an all-day activity. */
    @JvmStatic
    fun userActivityStartDateTime(json: String): String = model(json).let {
        it.dateTime("startDate", ZoneOffset.UTC).format(if (it.flag("allDay")) DATE else DATE_TIME)
    }

    /* ---- Reminder / announcement ---------------------------------------- */

    @JvmStatic
    fun reminderDate(json: String): String = model(json).dateTime("date", ZoneOffset.UTC).format(DATE_TIME)

    /** Date and time of the start in the announcement's zone; the date alone when all-day. */
    @JvmStatic
    fun announcementDate(json: String): String = model(json).let {
        it.dateTime("startDate", it.zone()).format(if (it.flag("allDay")) DATE else DATE_TIME)
    }

    /* ---- Profile pickers & labels --------------------------------------- */

    private class Option(val id: String, val displayName: String, val description: String? = null)

    /** The options of each profile attribute kind, in picker order. */
    private val options: Map<String, List<Option>> = mapOf(
        "genderIdentity" to listOf(
            Option("man", "Man"), Option("woman", "Woman"), Option("transMan", "Trans man"),
            Option("transWoman", "Trans woman"), Option("nonBinary", "Non-binary"),
            Option("genderqueer", "Genderqueer"), Option("genderfluid", "Genderfluid"),
            Option("agender", "Agender"), Option("twoSpirit", "Two-Spirit"), Option("questioning", "Questioning"),
        ),
        "genderExpression" to listOf(
            Option("masculine", "Masculine"), Option("feminine", "Feminine"), Option("androgynous", "Androgynous"),
            Option("fluid", "Fluid"), Option("genderNonconforming", "Gender non-conforming"),
        ),
        "pronouns" to listOf(
            Option("heHim", "he/him"), Option("sheHer", "she/her"), Option("theyThem", "they/them"),
            Option("heThey", "he/they"), Option("sheThey", "she/they"), Option("any", "Any pronouns"),
            Option("askMe", "Ask me"),
        ),
        "sexualOrientation" to listOf(
            Option("gay", "Gay"), Option("lesbian", "Lesbian"), Option("bisexual", "Bisexual"),
            Option("pansexual", "Pansexual"), Option("queer", "Queer"), Option("straight", "Straight"),
            Option("asexual", "Asexual"), Option("demisexual", "Demisexual"), Option("questioning", "Questioning"),
        ),
        "romanticOrientation" to listOf(
            Option("homoromantic", "Homoromantic"), Option("heteroromantic", "Heteroromantic"),
            Option("biromantic", "Biromantic"), Option("panromantic", "Panromantic"),
            Option("aromantic", "Aromantic"), Option("demiromantic", "Demiromantic"),
            Option("questioning", "Questioning"),
        ),
        "relationshipStatus" to listOf(
            Option("single", "Single"), Option("dating", "Dating"), Option("partnered", "Partnered"),
            Option("married", "Married"), Option("openRelationship", "Open relationship"),
            Option("polyamorous", "Polyamorous"), Option("complicated", "It's complicated"),
        ),
        "bodyType" to listOf(
            Option("slim", "Slim"), Option("average", "Average"), Option("athletic", "Athletic"),
            Option("muscular", "Muscular"), Option("stocky", "Stocky"), Option("curvy", "Curvy"),
            Option("large", "Large"),
        ),
        "ethnicity" to listOf(
            Option("asian", "Asian"), Option("black", "Black"), Option("hispanicLatino", "Hispanic / Latino"),
            Option("middleEastern", "Middle Eastern"), Option("nativeAmerican", "Native American"),
            Option("pacificIslander", "Pacific Islander"), Option("southAsian", "South Asian"),
            Option("white", "White"), Option("mixed", "Mixed"), Option("other", "Other"),
        ),
        "substanceUse" to listOf(
            Option("drinksSocially", "Drinks socially"), Option("doesNotDrink", "Doesn't drink"),
            Option("smokes", "Smokes"), Option("doesNotSmoke", "Doesn't smoke"),
            Option("cannabis", "Cannabis"), Option("sober", "Sober"),
        ),
        "locationSharingScope" to listOf(
            Option("off", "Off", "Nobody sees your location"),
            Option("travelCompanions", "Travel companions", "People in your travel companion groups"),
            Option("connections", "Connections", "Your friends"),
            Option("everyone", "Everyone", "Everyone on your trips"),
        ),
    )

    /**
     * The kind's options as JSON `[{"id", "displayName", "description"?}]`; `[]` for an unknown
     * kind. Kinds are matched without regard to case or underscores ("gender_identity" is
     * "genderIdentity").
     */
    @JvmStatic
    fun profileAttributeOptions(kind: String): String = buildJsonArray {
        optionsOf(kind).forEach { option ->
            add(buildJsonObject {
                put("id", option.id)
                put("displayName", option.displayName)
                option.description?.let { put("description", it) }
            })
        }
    }.toString()

    /** The display name of the option [value] of [kind]; the value itself when it is not an option. */
    @JvmStatic
    fun profileAttributeLabel(kind: String, value: String): String =
        optionsOf(kind).firstOrNull { it.id == value }?.displayName ?: value

    private fun optionsOf(kind: String): List<Option> {
        val key = kind.replace("_", "")
        return options.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value.orEmpty()
    }

    /* ---- Reading and formatting ----------------------------------------- */

    private fun model(json: String): JsonObject = Json.parseToJsonElement(json).jsonObject

    /** A non-blank string value; null, absent and non-string values give null. */
    private fun JsonObject.string(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content?.takeIf { it.isNotBlank() }

    private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull

    private fun JsonObject.flag(key: String): Boolean = (this[key] as? JsonPrimitive)?.booleanOrNull == true

    /** The model's `timezone`, else UTC. */
    private fun JsonObject.zone(): ZoneId =
        string("timezone")?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneOffset.UTC

    /** An ISO-8601 instant or offset date-time; a bare date is its start in UTC. */
    private fun JsonObject.dateTime(key: String, zone: ZoneId): ZonedDateTime? {
        val text = string(key) ?: return null
        val instant = runCatching { Instant.parse(text) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(text).toInstant() }.getOrNull()
            ?: runCatching { LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant() }.getOrNull()
            ?: return null
        return instant.atZone(zone)
    }

    private fun JsonObject.localDate(key: String, zone: ZoneId): LocalDate? = dateTime(key, zone)?.toLocalDate()

    private fun formatter(pattern: String): DateTimeFormatter = DateTimeFormatter.ofPattern(pattern, Locale.getDefault())

    private fun ZonedDateTime?.format(pattern: String): String = this?.format(formatter(pattern)).orEmpty()

    private fun LocalDate?.format(pattern: String): String = this?.format(formatter(pattern)).orEmpty()

    /** See the class comment; "" when neither end is set. */
    private fun dateRange(start: LocalDate?, end: LocalDate?): String = when {
        start == null || end == null || start == end -> (start ?: end).format(DATE)
        start.year != end.year -> "${start.format(DATE)}$DASH${end.format(DATE)}"
        start.month != end.month -> "${start.format("MMM d")}$DASH${end.format(DATE)}"
        else -> "${start.format("MMM d")}$DASH${end.format("d, yyyy")}"
    }

    /** "9:00 AM – 11:30 AM", the start alone without an end, "All day", or an end on a later day "9:00 PM – Wed, Mar 5, 1:00 AM". */
    private fun timeRange(start: ZonedDateTime?, end: ZonedDateTime?, allDay: Boolean): String = when {
        start == null -> ""
        allDay -> "All day"
        end == null || end == start -> start.format(TIME)
        end.toLocalDate() == start.toLocalDate() -> "${start.format(TIME)}$DASH${end.format(TIME)}"
        else -> "${start.format(TIME)}$DASH${end.format(SHORT_DATE)}, ${end.format(TIME)}"
    }

    private fun count(n: Int, unit: String): String = if (n == 1) "1 $unit" else "$n ${unit}s"
}
