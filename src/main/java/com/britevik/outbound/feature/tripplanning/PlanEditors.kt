/*
 * Provides three Compose editor sheets, for flights, hotel stays and user activities. Each sheet
 * loads an existing record by id into per-field text state, lets the user edit it, and hands the
 * parsed values to TripPlanRepository on save. The fields live in remembered state and are filled
 * once inside a LaunchedEffect, either from the network or from ResponseCache when the request
 * fails with an IOException. Every sheet renders through the shared EditorScaffold and Field
 * helpers. Dates travel as text in the UI and are converted to and from Instants in UTC by the
 * parse and format helpers, while saveUserActivity builds and sends a UserActivity directly
 * through ApiClient.
 */
package com.britevik.outbound.feature.tripplanning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Flight
import com.britevik.outbound.core.model.HotelStay
import com.britevik.outbound.core.model.UserActivity
import com.britevik.outbound.core.model.UserActivityType
import com.britevik.outbound.core.util.parseApiDate
import com.britevik.outbound.core.util.toApiString
import com.britevik.outbound.ui.theme.OUTboundTheme
import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

/**
 * Builds a [UserActivity] from the editor fields (starting from [existing] or a
 * fresh record for [tripId]), sends it to the API and then calls [onDone],
 * whether or not the request succeeded.
 */
internal fun saveUserActivity(
    onDone: () -> Unit,
    scope: CoroutineScope,
    tripId: String,
    existing: UserActivity?,
    name: String,
    type: UserActivityType,
    start: String,
    end: String,
    location: String,
    confirmation: String,
    notes: String,
) {
    // A new record starts with only the trip id and the active account's id, which is null when no
    // account is set. An existing record keeps every field that the copy below does not overwrite.
    val base = existing ?: UserActivity(
        tripId = tripId,
        accountId = SharedData.activeAccount.value?.id,
    )
    // Text fields are trimmed and each date string goes through parseDateTime. A blank or
    // malformed entry, such as a time typed as 9:30 instead of 09:30, is written as a null date
    // rather than stopping the save.
    val next = base.copy(
        name = name.trim(),
        activityType = type.wire,
        startDate = parseDateTime(start)?.toApiString(),
        endDate = parseDateTime(end)?.toApiString(),
        locationName = location.trim(),
        confirmationCode = confirmation.trim(),
        notes = notes.trim(),
    )
    scope.launch {
        // New records are created with POST, existing ones replaced with PUT.
        runCatching {
            // Both branches serialize the same copy of the record; only the HTTP method and the
            // path differ, and the PUT path appends the record's id.
            val response = if (next.isNew) {
                val body = ApiClient.json.encodeToString(next)
                ApiClient.rawSend("POST", "userActivities", body)
            } else {
                // require throws IllegalArgumentException, which runCatching captures, so a record
                // with an empty id is never sent and onDone still runs.
                require(next.id.isNotEmpty()) { "Cannot update a record with no id" }
                val path = "userActivities/" + next.id
                val body = ApiClient.json.encodeToString(next)
                ApiClient.rawSend("PUT", path, body)
            }
            // The decoded response is not used; decoding only turns a malformed reply into a
            // failure inside runCatching, which is then ignored.
            ApiClient.json.decodeFromString<UserActivity>(response)
        }
        // Runs after success and after any failure caught by runCatching, whether it came from
        // encoding, sending, decoding or the require check, so callers cannot tell which happened.
        onDone()
    }
}

/**
 * Shown as supporting text under the date fields, these describe the exact formats that parseDate
 * and parseDateTime accept.
 */
private const val DATE_HINT = "YYYY-MM-DD"
private const val DATE_TIME_HINT = "YYYY-MM-DD HH:MM"

/**
 * Parsing and formatting share this formatter, so a value loaded into a field parses back
 * unchanged. Seconds are not part of the pattern, so an API time with seconds loses them once the
 * record is edited and saved.
 */
private val dateTimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
private val dateFormat: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

/** Parses a `"yyyy-MM-dd HH:mm"` date-time string as UTC. */
private fun parseDateTime(text: String): Instant? = runCatching {
    // Any parse failure, including an empty string, yields null through getOrNull. The wall time
    // is read as UTC, matching formatDateTime, so no local zone offset is applied in either
    // direction.
    LocalDateTime.parse(text.trim(), dateTimeFormat).toInstant(ZoneOffset.UTC)
}.getOrNull()

/** Parses a `"yyyy-MM-dd"` date string as noon UTC. */
private fun parseDate(text: String): Instant? = runCatching {
    // Placing the date at noon means any offset of less than twelve hours either way still lands
    // on the same calendar day. formatDate converts back in UTC, so a date round-trips unchanged.
    LocalDate.parse(text.trim(), dateFormat).atTime(LocalTime.NOON).toInstant(ZoneOffset.UTC)
}.getOrNull()

private fun formatDateTime(iso: String?): String {
    // When parseApiDate returns null, the field shows as empty rather than failing the load.
    val instant = parseApiDate(iso) ?: return ""
    // Rendered in UTC to mirror parseDateTime, so an instant at 14:05:59 UTC shows with the time
    // 14:05.
    return instant.atZone(ZoneOffset.UTC).toLocalDateTime().format(dateTimeFormat)
}

private fun formatDate(iso: String?): String {
    val instant = parseApiDate(iso) ?: return ""
    // Only the UTC calendar date is kept, so the noon time added by parseDate is dropped again
    // here.
    return instant.atZone(ZoneOffset.UTC).toLocalDate().format(dateFormat)
}

// ---- Flight ----

/** Add/edit sheet for a trip flight (loaded from `flights/{id}`). */
@Composable
fun FlightEditorScreen(
    tripId: String,
    flightId: String?,
    onDone: () -> Unit,
) {
    // Used only for the save call, which ties the save coroutine to this composable's lifetime in
    // composition.
    val scope = rememberCoroutineScope()
    // Holds the loaded record so the save can update it. It stays null in add mode and whenever
    // the load yields nothing.
    var existing by remember { mutableStateOf<Flight?>(null) }
    var airline by remember { mutableStateOf("") }
    var flightNumber by remember { mutableStateOf("") }
    var from by remember { mutableStateOf("") }
    var to by remember { mutableStateOf("") }
    var departure by remember { mutableStateOf("") }
    var arrival by remember { mutableStateOf("") }
    var seat by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }

    // Keyed on flightId, so the load reruns if the id changes. In add mode the effect returns at
    // once and the fields stay empty.
    LaunchedEffect(flightId) {
        val id = flightId ?: return@LaunchedEffect
        val flight = runCatching {
            // The same key writes the fresh copy and reads the fallback, so the offline path can
            // only show what an earlier successful load of this id stored.
            val key = ResponseCache.key("flights", id)
            try {
                // Caching happens only after the body decodes. A reply that fails to decode is
                // neither cached nor shown, because its exception reaches the outer runCatching.
                val body = ApiClient.rawGet("flights/$id")
                ApiClient.json
                    .decodeFromString(Flight.serializer(), body)
                    .also { ApiClient.cacheOnSuccess(body, "flights", key) }
            } catch (err: ApiHttpException) {
                // A 404 yields null, and any other HTTP status is rethrown into runCatching. Both
                // end the effect with the fields untouched and no cache lookup.
                if (err.status == 404) null else throw err
            } catch (err: IOException) {
                // Offline: fall back to the last cached copy.
                ResponseCache.shared.load("flights", key)?.let { cached ->
                    runCatching {
                        // A cached body that no longer decodes gives null. The served-from-cache
                        // note is recorded only when decoding succeeds, and it carries the time
                        // the copy was stored.
                        ApiClient.json.decodeFromString(Flight.serializer(), cached.body)
                    }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
                }
            }
        }.getOrNull() ?: return@LaunchedEffect
        // Fields are overwritten only once a record is in hand. Null strings become empty, and
        // dates are converted by formatDateTime.
        existing = flight
        airline = flight.airline ?: ""
        flightNumber = flight.flightNumber ?: ""
        from = flight.departureAirportCode ?: ""
        to = flight.arrivalAirportCode ?: ""
        departure = formatDateTime(flight.departureDate)
        arrival = formatDateTime(flight.arrivalDate)
        seat = flight.seatAssignment ?: ""
        confirmation = flight.confirmationCode ?: ""
        notes = flight.notes ?: ""
    }

    // Airline, seat and dates are optional, but the flight number and both airport codes must
    // contain non-whitespace text. For example, a From of only spaces keeps Save disabled.
    val canSave = flightNumber.isNotBlank() && from.isNotBlank() && to.isNotBlank()

    EditorScaffold(
        title = if (flightId == null) "Add flight" else "Edit flight",
        canSave = canSave,
        onCancel = onDone,
        onSave = {
            scope.launch {
                // The returned flag decides whether the sheet closes; on false the fields keep
                // their text so the user can retry. Dates that fail to parse are passed as null.
                val ok = TripPlanRepository.saveFlight(
                    tripId = tripId,
                    existing = existing,
                    airline = airline,
                    flightNumber = flightNumber,
                    from = from,
                    to = to,
                    departure = parseDateTime(departure),
                    arrival = parseDateTime(arrival),
                    seat = seat,
                    confirmation = confirmation,
                    notes = notes,
                )
                if (ok) onDone()
            }
        },
    ) {
        Field(airline, { airline = it }, "Airline")
        Field(flightNumber, { flightNumber = it }, "Flight number", capitalize = true)
        // Equal weights give each airport field half of the row.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) { Field(from, { from = it }, "From", capitalize = true) }
            Column(Modifier.weight(1f)) { Field(to, { to = it }, "To", capitalize = true) }
        }
        Field(departure, { departure = it }, "Departs", placeholder = DATE_TIME_HINT)
        Field(arrival, { arrival = it }, "Arrives", placeholder = DATE_TIME_HINT)
        Field(seat, { seat = it }, "Seat")
        Field(confirmation, { confirmation = it }, "Confirmation code", capitalize = true)
        Field(notes, { notes = it }, "Notes", lines = 3)
    }
}

// ---- Hotel ----

/** Add/edit sheet for a trip hotel stay (loaded from `hotelStays/{id}`). */
@Composable
fun HotelStayEditorScreen(
    tripId: String,
    stayId: String?,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var existing by remember { mutableStateOf<HotelStay?>(null) }
    var name by remember { mutableStateOf("") }
    var checkIn by remember { mutableStateOf("") }
    var checkOut by remember { mutableStateOf("") }
    var roomType by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }

    // Follows the same load sequence as the flight sheet: network first, cache on IOException,
    // null on 404, and an early return on any failure. The fields are not changed in those cases.
    LaunchedEffect(stayId) {
        val id = stayId ?: return@LaunchedEffect
        val stay = runCatching {
            val key = ResponseCache.key("hotelStays", id)
            try {
                val body = ApiClient.rawGet("hotelStays/$id")
                ApiClient.json
                    .decodeFromString(HotelStay.serializer(), body)
                    .also { ApiClient.cacheOnSuccess(body, "hotelStays", key) }
            } catch (err: ApiHttpException) {
                if (err.status == 404) null else throw err
            } catch (err: IOException) {
                // Offline: fall back to the last cached copy.
                ResponseCache.shared.load("hotelStays", key)?.let { cached ->
                    runCatching {
                        ApiClient.json.decodeFromString(HotelStay.serializer(), cached.body)
                    }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
                }
            }
        }.getOrNull() ?: return@LaunchedEffect
        existing = stay
        name = stay.hotelName ?: ""
        // Check-in and check-out use the date-only format, so any time of day in the stored value
        // is not shown.
        checkIn = formatDate(stay.checkInDate)
        checkOut = formatDate(stay.checkOutDate)
        roomType = stay.roomType ?: ""
        confirmation = stay.confirmationCode ?: ""
        phone = stay.phone ?: ""
        notes = stay.notes ?: ""
    }

    // Only the hotel name is required, and empty or malformed dates are sent as null.
    EditorScaffold(
        title = if (stayId == null) "Add hotel" else "Edit hotel",
        canSave = name.isNotBlank(),
        onCancel = onDone,
        onSave = {
            scope.launch {
                // Closes the sheet only when the repository reports success, otherwise the typed
                // values stay for another attempt.
                val ok = TripPlanRepository.saveHotelStay(
                    tripId = tripId,
                    existing = existing,
                    hotelName = name,
                    checkIn = parseDate(checkIn),
                    checkOut = parseDate(checkOut),
                    roomType = roomType,
                    confirmation = confirmation,
                    phone = phone,
                    notes = notes,
                )
                if (ok) onDone()
            }
        },
    ) {
        Field(name, { name = it }, "Hotel")
        Field(checkIn, { checkIn = it }, "Check in", placeholder = DATE_HINT)
        Field(checkOut, { checkOut = it }, "Check out", placeholder = DATE_HINT)
        Field(roomType, { roomType = it }, "Room type")
        Field(confirmation, { confirmation = it }, "Confirmation code", capitalize = true)
        Field(phone, { phone = it }, "Phone")
        Field(notes, { notes = it }, "Notes", lines = 3)
    }
}

// ---- User activity ----

/** Add/edit sheet for a free-form trip activity (loaded from `userActivities/{id}`). */
@Composable
fun UserActivityEditorScreen(
    tripId: String,
    activityId: String?,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var existing by remember { mutableStateOf<UserActivity?>(null) }
    var name by remember { mutableStateOf("") }
    // OTHER is the starting choice in add mode and stays selected until a loaded record replaces
    // it.
    var type by remember { mutableStateOf(UserActivityType.OTHER) }
    var start by remember { mutableStateOf("") }
    var end by remember { mutableStateOf("") }
    var location by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }

    LaunchedEffect(activityId) {
        val id = activityId ?: return@LaunchedEffect
        val activity = runCatching {
            val key = ResponseCache.key("userActivities", id)
            try {
                val body = ApiClient.rawGet("userActivities/$id")
                ApiClient.json
                    .decodeFromString(UserActivity.serializer(), body)
                    .also { ApiClient.cacheOnSuccess(body, "userActivities", key) }
            } catch (err: ApiHttpException) {
                if (err.status == 404) null else throw err
            } catch (err: IOException) {
                // Offline: fall back to the last cached copy.
                ResponseCache.shared.load("userActivities", key)?.let { cached ->
                    runCatching {
                        ApiClient.json.decodeFromString(UserActivity.serializer(), cached.body)
                    }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
                }
            }
        }.getOrNull() ?: return@LaunchedEffect
        existing = activity
        name = activity.name ?: ""
        // The raw type string is mapped through UserActivityType.from. On save it is written back
        // as type.wire.
        type = UserActivityType.from(activity.activityType)
        start = formatDateTime(activity.startDate)
        end = formatDateTime(activity.endDate)
        location = activity.locationName ?: ""
        confirmation = activity.confirmationCode ?: ""
        notes = activity.notes ?: ""
    }

    EditorScaffold(
        title = if (activityId == null) "Add activity" else "Edit activity",
        canSave = name.isNotBlank(),
        onCancel = onDone,
        onSave = {
            scope.launch {
                // Unlike the top-level saveUserActivity, this path waits for a result and leaves
                // the sheet open when the result is false.
                val ok = TripPlanRepository.saveUserActivity(
                    tripId = tripId,
                    existing = existing,
                    name = name,
                    activityType = type.wire,
                    start = parseDateTime(start),
                    end = parseDateTime(end),
                    locationName = location,
                    confirmation = confirmation,
                    notes = notes,
                )
                if (ok) onDone()
            }
        },
    ) {
        Field(name, { name = it }, "What is it?")
        Text("Type", style = MaterialTheme.typography.labelLarge)
        Column {
            // Lays the type choices out three per row, so seven types give rows of 3, 3 and 1.
            // Each button has weight 1, so a short last row stretches its buttons across the full
            // width.
            UserActivityType.entries.chunked(3).forEach { rowTypes ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    rowTypes.forEach { t ->
                        TextButton(onClick = { type = t }, modifier = Modifier.weight(1f)) {
                            // The selected type gets a trailing check mark. Tapping a button only
                            // sets type, and the labels then recompose to move the mark.
                            Text(if (type == t) "${t.displayName} ✓" else t.displayName)
                        }
                    }
                }
            }
        }
        Field(start, { start = it }, "Starts", placeholder = DATE_TIME_HINT)
        Field(end, { end = it }, "Ends", placeholder = DATE_TIME_HINT)
        Field(location, { location = it }, "Where")
        Field(confirmation, { confirmation = it }, "Confirmation code", capitalize = true)
        Field(notes, { notes = it }, "Notes", lines = 3)
    }
}

// ---- Shared layout helpers ----

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditorScaffold(
    title: String,
    canSave: Boolean,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Cancel calls onCancel without saving. Save is disabled while canSave is false, and each
    // enabled tap calls onSave again.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    TextButton(onClick = onCancel) { Text("Cancel") }
                },
                actions = {
                    TextButton(onClick = onSave, enabled = canSave) { Text("Save") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = OUTboundTheme.colors.brandSky.copy(alpha = 0.18f),
                ),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The Scaffold padding sits outside the scroll so the top bar never covers fields. The
            // 16 dp padding sits inside it, so it scrolls with the content.
            content()
        }
    }
}

/**
 * Wraps OutlinedTextField at full width. The placeholder text is shown as supporting text below
 * the field, not inside it, and capitalize switches the keyboard to all capitals for the code
 * fields.
 */
@Composable
private fun Field(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String? = null,
    capitalize: Boolean = false,
    lines: Int = 1,
) {
    // With lines above 1 the field is multi-line and starts at that height, as the notes fields do
    // with 3; with 1 it is single-line.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        supportingText = placeholder?.let { { Text(it) } },
        keyboardOptions = if (capitalize) {
            KeyboardOptions(capitalization = KeyboardCapitalization.Characters)
        } else {
            KeyboardOptions.Default
        },
        singleLine = lines == 1,
        minLines = lines,
    )
}
