package com.britevik.outbound.app

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Account
import com.britevik.outbound.core.model.Reservation
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.util.UTC
import com.britevik.outbound.core.util.parseApiDate
import com.britevik.outbound.core.util.todayUtc
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

/**
 * Owns the fetched trip list + reservations plus the time-based buckets
 * (past / future / current / myPast / myFuture / myCurrent).
 *
 * Categorizing: an end-date-only trip is past the moment its date passes;
 * a start-date-only trip is future before its date; both dates span the
 * current window. My-trips additionally require the trip id to appear in
 * the user's reservations set.
 *
 * `myCurrentTrips` carries trips the user is registered for AND are active
 * right now; `myNextTrip` is `myFutureTrips.first` (the soonest upcoming
 * booked trip). `myFutureTrips` itself is sorted ascending and DROPS the
 * first item — the hero takes the #1 spot, and keeping it in the rail
 * would render the same trip twice.
 */
class ContentViewModel : ViewModel() {

    data class State(
        val showProgress: Boolean = false,
        val didSetup: Boolean = false,
        val didFetchTrips: Boolean = false,
        val didUpdateReservations: Boolean = false,
        val allTrips: List<Trip> = emptyList(),
        val pastTrips: List<Trip> = emptyList(),
        val futureTrips: List<Trip> = emptyList(),
        val currentTrips: List<Trip> = emptyList(),
        val myPastTrips: List<Trip> = emptyList(),
        val myFutureTrips: List<Trip> = emptyList(),
        val myCurrentTrips: List<Trip> = emptyList(),
        /** Soonest upcoming user trip. */
        val myNextTrip: Trip? = null,
        val reservations: List<Reservation> = emptyList(),
        val errorMessage: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    data class TripBuckets(
        val past: List<Trip> = emptyList(),
        val future: List<Trip> = emptyList(),
        val current: List<Trip> = emptyList(),
        val myPast: List<Trip> = emptyList(),
        val myFuture: List<Trip> = emptyList(),
        val myCurrent: List<Trip> = emptyList(),
    )

    /**
     * Refresh trips + reservations. With `authoritative` set, the fetched
     * reservations replace the current ones even when the fetch came back
     * empty.
     */
    fun refresh(authoritative: Boolean = true) {
        viewModelScope.launch {
            _state.value = _state.value.copy(showProgress = true)
            try {
                // Network and decoding run on the IO dispatcher; state updates stay on
                // viewModelScope's dispatcher.
                val (trips, reservations) = withContext(Dispatchers.IO) { fetchAll() }
                apply(trips, reservations, authoritative)
            } catch (e: CancellationException) {
                // A cancelled refresh is no failure: it ends as cancelled, not as an error message.
                throw e
            } catch (e: Exception) {
                // Exceptions without a message leave errorMessage null.
                _state.value = _state.value.copy(errorMessage = e.message)
            } finally {
                // Set even when the fetch fails, so observers can leave their first-load state;
                // errorMessage then carries the failure.
                _state.value = _state.value.copy(showProgress = false, didFetchTrips = true)
            }
        }
    }

    /**
     * A failure of the account or reservations request does not fail the
     * load; it just leaves the reservations empty. Each request falls back
     * to the response cache on I/O errors.
     */
    private suspend fun fetchAll(): Pair<List<Trip>, List<Reservation>> {
        var reservations: List<Reservation> = emptyList()
        // The account id comes from SharedData first, then from the active user's first account.
        // With neither, no reservations are requested.
        var accountId = SharedData.getEffectiveAccountId()
        if (accountId == null) {
            val user = SharedData.activeUser.value
            if (user != null) {
                accountId = runCatching {
                    fetchCachedList("accounts", mapOf("userId" to user.id), Account.serializer()).firstOrNull()?.id
                }.getOrNull()
            }
        }
        if (accountId != null) {
            reservations = runCatching {
                fetchCachedList("reservations", mapOf("accountId" to accountId), Reservation.serializer())
            }.getOrDefault(emptyList())
        }
        val trips = fetchCachedList("trips", null, Trip.serializer())
        Log.i("ContentViewModel", "fetch: accountId=$accountId trips=${trips.size} reservations=${reservations.size}")
        return trips to reservations
    }

    /**
     * Fetches and decodes a list, caching the body on success. On an I/O
     * error the cached body is used instead; HTTP errors are rethrown.
     */
    private suspend fun <T> fetchCachedList(
        path: String,
        params: Map<String, String>?,
        element: KSerializer<T>,
    ): List<T> {
        val key = ResponseCache.key(path, params)
        return try {
            val body = ApiClient.rawGet(path, params)
            val list = ApiClient.json.decodeFromString(ListSerializer(element), body)
            // Caching happens only after decoding succeeds, so a body that fails to parse is never
            // stored for offline use.
            ApiClient.cacheOnSuccess(body, path, key)
            list
        } catch (e: ApiHttpException) {
            throw e
        } catch (e: IOException) {
            val cached = ResponseCache.shared.load(path, key)
            // Offline state is noted only when a cached body actually decodes, and it records when
            // that body was stored.
            val fromCache = cached?.let { c ->
                runCatching { ApiClient.json.decodeFromString(ListSerializer(element), c.body) }
                    .getOrNull()
                    ?.also { OfflineState.noteServedFromCache(c.storedAtMillis) }
            }
            // If the cache holds no body, or one that no longer decodes, the original IOException
            // propagates. For trips it reaches refresh's catch; for accounts and reservations
            // runCatching absorbs it.
            fromCache ?: throw e
        }
    }

    /**
     * Keeps the current reservations when the new fetch returned none,
     * unless the current set is empty or the refresh is authoritative.
     */
    private fun apply(trips: List<Trip>, fetchedReservations: List<Reservation>, authoritative: Boolean) {
        // fetchAll turns a failed account or reservations request into an empty list, so a
        // non-authoritative refresh keeps the last known reservations rather than emptying every
        // my-trips bucket.
        val reservations = if (fetchedReservations.isNotEmpty() || _state.value.reservations.isEmpty() || authoritative) {
            fetchedReservations
        } else {
            _state.value.reservations
        }
        val buckets = categorize(trips, reservations)
        // Soonest-first within the current window; undated trips first.
        val sortedCurrent = buckets.myCurrent.sortedBy { parseApiDate(it.startDate) ?: Instant.MIN }
        _state.value = _state.value.copy(
            didFetchTrips = true,
            allTrips = trips,
            pastTrips = buckets.past,
            futureTrips = buckets.future,
            currentTrips = buckets.current,
            myPastTrips = buckets.myPast,
            // myFutureTrips drops the first item — the soonest booked trip
            // is myNextTrip, so keeping it in the rail would render the
            // same trip twice.
            myFutureTrips = buckets.myFuture.drop(1),
            myCurrentTrips = sortedCurrent,
            myNextTrip = buckets.myFuture.firstOrNull(),
            reservations = reservations,
            errorMessage = null,
        )
        SharedData.nextUpcomingTripName = buckets.myFuture.firstOrNull()?.name
    }

    /** Sign-out cleanup. Everything resets except `didSetup`. */
    fun clearAll() {
        // didSetup survives sign-out.
        _state.value = State(didSetup = _state.value.didSetup)
    }

    fun markSetupComplete() {
        _state.value = _state.value.copy(didSetup = true)
    }

    companion object {
        /** Pure-function categorizer; splits trips into buckets by UTC day. */
        fun categorize(trips: List<Trip>, reservations: List<Reservation>): TripBuckets {
            // Day-granular compare in UTC.
            val today = todayUtc()

            // Reservations without a trip id are ignored; duplicate ids collapse into one.
            val userTripIds = reservations.mapNotNull { it.tripId }.toSet()

            val past = mutableListOf<Trip>()
            val future = mutableListOf<Trip>()
            val current = mutableListOf<Trip>()
            val myPast = mutableListOf<Trip>()
            val myFuture = mutableListOf<Trip>()
            val myCurrent = mutableListOf<Trip>()

            for (t in trips) {
                val isUserTrip = userTripIds.contains(t.id)
                // A trip ending today still counts as current.
                val start = parseApiDate(t.startDate)?.atZone(UTC)?.toLocalDate()
                val end = parseApiDate(t.endDate)?.atZone(UTC)?.toLocalDate()
                // Both bounds are inclusive. With a start on the 3rd and an end on the 5th, the
                // trip is current from the 3rd through the 5th, past on the 6th and future on the
                // 2nd.
                if (start != null && end != null) {
                    when {
                        today > end -> if (isUserTrip) myPast.add(t) else past.add(t)
                        today < start -> if (isUserTrip) myFuture.add(t) else future.add(t)
                        else -> {
                            // Current trips stay in the shared bucket even when booked, whereas
                            // booked past or future trips go only to their my-bucket.
                            current.add(t)
                            if (isUserTrip) myCurrent.add(t)
                        }
                    }
                    continue
                }
                when {
                    // A single-date trip on its date lands in no bucket. An end-only trip ending
                    // on the 5th is past from the 6th; a start-only trip starting on the 5th is
                    // future through the 4th.
                    end != null && today > end -> if (isUserTrip) myPast.add(t) else past.add(t)
                    start != null && today < start -> if (isUserTrip) myFuture.add(t) else future.add(t)
                    // Otherwise the trip lands in no bucket.
                }
            }

            // Past buckets most recent first, future buckets soonest first.
            return TripBuckets(
                past = past.sortedByDescending { parseApiDate(it.startDate) ?: Instant.MAX },
                future = future.sortedBy { parseApiDate(it.startDate) ?: Instant.MAX },
                current = current,
                myPast = myPast.sortedByDescending { parseApiDate(it.startDate) ?: Instant.MAX },
                myFuture = myFuture.sortedBy { parseApiDate(it.startDate) ?: Instant.MAX },
                myCurrent = myCurrent,
            )
        }
    }
}
