/*
 * Holds one flight as a serializable data record; the id is read from and written to the "_id"
 * key, and every other field is optional.
 */
package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode an object that lacks any key.
 * A missing id becomes an empty string. Dates stay as raw strings, so no date format is checked
 * here.
 */
@Serializable
data class Flight(
    @SerialName("_id") override val id: String = "",
    val tripId: String? = null,
    val accountId: String? = null,
    val sharedWithAccountIds: List<String>? = null,
    val airline: String? = null,
    val flightNumber: String? = null,
    val confirmationCode: String? = null,
    val departureAirportCode: String? = null,
    val departureAirportName: String? = null,
    val arrivalAirportCode: String? = null,
    val arrivalAirportName: String? = null,
    val departureDate: String? = null,
    val arrivalDate: String? = null,
    val seatAssignment: String? = null,
    val terminal: String? = null,
    val gate: String? = null,
    val notes: String? = null,
    val createdAt: String? = null,
) : ApiRecord
