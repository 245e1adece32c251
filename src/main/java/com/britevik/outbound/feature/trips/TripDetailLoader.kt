package com.britevik.outbound.feature.trips

import android.util.Log
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.model.Venue
import com.britevik.outbound.feature.friends.CompanionService
import java.io.IOException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private const val TAG = "TripDetailLoader"

/**
 * Fetches the trip's resource collections in parallel and publishes the assembled
 * [TripDetailViewModel.State].
 */
@Suppress("LongMethod")
internal suspend fun TripDetailViewModel.loadTripDetail(trip: Trip, filter: Map<String, String>) {
  // Every failure is caught inside its own async block, so one failed fetch never cancels the
  // others or the scope; it only leaves its part empty, null or false.
  coroutineScope {
    // The trip's sub-resources, the venue (when the trip has one) and the
    // account's reservations are independent of each other, so they are fetched in
    // parallel and awaited together.
    val placesJob =
      async {
        runCatching { loadPlaces(filter) }
          .onFailure { Log.e(TAG, "places fetch failed", it) }
          .getOrElse { emptyList() }
      }
    val itinerariesJob =
      async {
        runCatching { loadItineraries(filter) }
          .onFailure { Log.e(TAG, "itineraries fetch failed", it) }
          .getOrElse { emptyList() }
      }
    val announcementsJob =
      async {
        runCatching { AnnouncementsLoader(filter).invoke() }
          .onFailure { Log.e(TAG, "announcements fetch failed", it) }
          .getOrElse { emptyList() }
      }
    val hotelsJob =
      async {
        runCatching { loadHotelStays(filter) }
          .onFailure { Log.e(TAG, "hotels fetch failed", it) }
          .getOrElse { emptyList() }
      }
    val flightsJob =
      async {
        runCatching { FlightsLoader(filter).invoke() }
          .onFailure { Log.e(TAG, "flights fetch failed", it) }
          .getOrElse { emptyList() }
      }

    val venueJob =
      async {
        // A null or empty venueId skips the request and yields no venue.
        val venueId = trip.venueId?.takeIf { it.isNotEmpty() } ?: return@async null
        // Best-effort: any failure yields no venue; a network failure falls back
        // to the cached copy.
        runCatching {
            // The same key is used to store on success and to read on IOException, so the fallback
            // finds what the last successful fetch wrote.
            val cacheKey = ResponseCache.key("venues", venueId)
            try {
              val venueBody = ApiClient.rawGet("venues/$venueId")
              val venue = ApiClient.json.decodeFromString(Venue.serializer(), venueBody)
              // Caching runs only after the body decodes, so a body that fails to decode never
              // replaces the cached copy.
              ApiClient.cacheOnSuccess(venueBody, "venues", cacheKey)
              venue
            } catch (e: ApiHttpException) {
              // A 404 is an authoritative answer: no venue, and no cache fallback.
              if (e.status == 404) null else throw e
            } catch (e: IOException) {
              // No cached entry means no venue.
              val hit = ResponseCache.shared.load("venues", cacheKey) ?: return@runCatching null
              // Offline use is noted only when the cached body actually decodes.
              runCatching { ApiClient.json.decodeFromString(Venue.serializer(), hit.body) }
                  .getOrNull()
                  ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
            }
          }
          .getOrNull()
      }

    // Whether the account holds a reservation for the trip, best-effort.
    val reservedJob =
      async {
        runCatching { loadHasReservation(trip) }
          .onFailure { Log.e(TAG, "reservations fetch failed", it) }
          .getOrDefault(false)
      }

    // The guest's companion group for this trip; myGroup yields no group on any failure.
    val groupJob = async { CompanionService.myGroup(trip.id).group != null }

      val venue = venueJob.await()
      val places = placesJob.await()
      // The lists are sorted by their start dates after awaiting, so the order does not depend on
      // the server's order.
      val itineraries = itinerariesJob.await().sortedWith(ItineraryStartComparator)
      val announcements = announcementsJob.await().sortedWith(AnnouncementStartComparator)
      val hotels = hotelsJob.await().sortedWith(HotelStayCheckInComparator)
      val flights = flightsJob.await().sortedWith(FlightDepartureComparator)
      val reserved = reservedJob.await()
      val inGroup = groupJob.await()
      // State is published once, after all eight fetches have finished; the State's other
      // fields keep their values.
      _state.value =
        _state.value.copy(
          trip = trip,
          venue = venue,
          places = places,
          itineraries = itineraries,
          announcements = announcements,
          hotelStays = hotels,
          flights = flights,
          hasReservation = reserved,
          hasCompanionGroup = inGroup,
        )
    }
}
