package com.britevik.outbound.feature.trips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Announcement
import com.britevik.outbound.core.model.Flight
import com.britevik.outbound.core.model.HotelStay
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.model.Venue
import java.io.IOException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

/**
 * Backs the trip detail screen: the trip, its venue and the pieces shown along with it.
 * The trip is fetched from the server (`trips/{tripId}`); when that fails, a cached copy or
 * the trip handed in is shown instead.
 */
class TripDetailViewModel : ViewModel() {
    /**
     * isLoading starts true, so the screen shows loading before load has run.
     */
    data class State(
        val trip: Trip? = null,
        val venue: Venue? = null,
        val places: List<Place> = emptyList(),
        val itineraries: List<Itinerary> = emptyList(),
        val announcements: List<Announcement> = emptyList(),
        val hotelStays: List<HotelStay> = emptyList(),
        val flights: List<Flight> = emptyList(),
        /** Whether the guest holds a booking for this trip. */
        val hasReservation: Boolean = false,
        /** Whether the guest is in a companion group. */
        val hasCompanionGroup: Boolean = false,
        /** The conversation of the guest's pending companion request, when the trip asks for approval. */
        val pendingCompanionReqId: String? = null,
        val isLoading: Boolean = true,
        /** The load failed and there's no trip to show. */
        val failed: Boolean = false,
    )

    internal val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Loads the trip — fresh from the server, or a cached copy on a connection failure,
     * falling back to [knownTrip] — and then its details. With no trip at all the state
     * is marked as failed.
     */
    fun load(tripId: String, knownTrip: Trip? = null) {
        viewModelScope.launch {
            // The known trip, or else the one already shown, stays on screen while the fetch runs.
            _state.value = _state.value.copy(trip = knownTrip ?: _state.value.trip, isLoading = true)
            // Any throw in here, including non-404 HTTP errors and undecodable bodies, ends up as
            // null, so the load falls back to knownTrip.
            val trip = runCatching {
                val key = ResponseCache.key("trips", tripId)
                try {
                    val body = ApiClient.rawGet("trips/$tripId")
                    val decoded = ApiClient.json.decodeFromString<Trip>(body)
                    // The body is handed to the cache only after it decodes, so an unparsable
                    // response is never passed on for caching.
                    ApiClient.cacheOnSuccess(body, "trips", key)
                    decoded
                } catch (error: ApiHttpException) {
                    // A missing trip yields no result; other HTTP errors fail the load.
                    if (error.status != 404) throw error
                    // A 404 also falls through to knownTrip rather than failing outright.
                    null
                } catch (error: IOException) {
                    // On a connection failure, fall back to the last cached copy.
                    ResponseCache.shared.load("trips", key)?.let { cached ->
                        runCatching { ApiClient.json.decodeFromString<Trip>(cached.body) }
                            .getOrNull()
                            ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
                    }
                }
            }.getOrNull() ?: knownTrip
            if (trip == null) {
                // This is reached only when the server, the cache and knownTrip all give no trip.
                _state.value = _state.value.copy(isLoading = false, failed = true)
                return@launch
            }
            val filter = mapOf("tripId" to trip.id)
            coroutineScope {
                // The trip and the end of loading are set in one write, so no collector sees one
                // without the other; a trip found clears an earlier load's failure.
                _state.value = _state.value.copy(trip = trip, isLoading = false, failed = false)
                // Then the venue, map, stays, flights, itinerary, announcements, places and companion group.
                loadTripDetail(trip, filter)
            }
        }
    }
}
