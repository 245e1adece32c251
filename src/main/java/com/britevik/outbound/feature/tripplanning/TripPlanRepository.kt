package com.britevik.outbound.feature.tripplanning

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Flight
import com.britevik.outbound.core.model.HotelStay
import com.britevik.outbound.core.model.UserActivity
import com.britevik.outbound.core.util.toApiString
import java.time.Instant

/**
 * Saves the plan editors' records: each one starts from the loaded record (or a fresh one for the
 * trip; new flights and activities belong to the active account), takes the trimmed field values,
 * and is created with POST or replaced with PUT through [ApiClient.save]. Each save returns true
 * when the server accepted it.
 */
internal object TripPlanRepository {

    suspend fun saveFlight(
        tripId: String,
        existing: Flight?,
        airline: String,
        flightNumber: String,
        from: String,
        to: String,
        departure: Instant?,
        arrival: Instant?,
        seat: String,
        confirmation: String,
        notes: String,
    ): Boolean {
        val base = existing ?: Flight(
            tripId = tripId,
            accountId = SharedData.activeAccount.value?.id,
        )
        // A date the editor could not read arrives as null and is sent as no date.
        val next = base.copy(
            airline = airline.trim(),
            flightNumber = flightNumber.trim(),
            departureAirportCode = from.trim(),
            arrivalAirportCode = to.trim(),
            departureDate = departure?.toApiString(),
            arrivalDate = arrival?.toApiString(),
            seatAssignment = seat.trim(),
            confirmationCode = confirmation.trim(),
            notes = notes.trim(),
        )
        return runCatching { ApiClient.save("flights", next) }.isSuccess
    }

    suspend fun saveHotelStay(
        tripId: String,
        existing: HotelStay?,
        hotelName: String,
        checkIn: Instant?,
        checkOut: Instant?,
        roomType: String,
        confirmation: String,
        phone: String,
        notes: String,
    ): Boolean {
        val base = existing ?: HotelStay(tripId = tripId)
        val next = base.copy(
            hotelName = hotelName.trim(),
            checkInDate = checkIn?.toApiString(),
            checkOutDate = checkOut?.toApiString(),
            roomType = roomType.trim(),
            confirmationCode = confirmation.trim(),
            phone = phone.trim(),
            notes = notes.trim(),
        )
        return runCatching { ApiClient.save("hotelStays", next) }.isSuccess
    }

    suspend fun saveUserActivity(
        tripId: String,
        existing: UserActivity?,
        name: String,
        activityType: String,
        start: Instant?,
        end: Instant?,
        locationName: String,
        confirmation: String,
        notes: String,
    ): Boolean {
        val base = existing ?: UserActivity(
            tripId = tripId,
            accountId = SharedData.activeAccount.value?.id,
        )
        val next = base.copy(
            name = name.trim(),
            activityType = activityType,
            startDate = start?.toApiString(),
            endDate = end?.toApiString(),
            locationName = locationName.trim(),
            confirmationCode = confirmation.trim(),
            notes = notes.trim(),
        )
        return runCatching { ApiClient.save("userActivities", next) }.isSuccess
    }
}
