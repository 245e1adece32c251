package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A hotel stay on a trip (resource `hotelStays`). Every property has a default, so
 * kotlinx.serialization decodes JSON with missing keys; the id is read from and written to the
 * "_id" key. Check-in and check-out are API date strings.
 */
@Serializable
data class HotelStay(
    @SerialName("_id") override val id: String = "",
    val tripId: String? = null,
    val hotelName: String? = null,
    val checkInDate: String? = null,
    val checkOutDate: String? = null,
    val roomType: String? = null,
    val confirmationCode: String? = null,
    val phone: String? = null,
    val notes: String? = null,
) : ApiRecord
