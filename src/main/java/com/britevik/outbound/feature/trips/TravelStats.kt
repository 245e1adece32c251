package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.util.UTC
import com.britevik.outbound.core.util.parseApiDate
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Travel stats computed from the places of the given trip list.
 *
 * Effort numbers are estimates: **miles are great-circle** between consecutive place coordinates
 * ordered by start date (each leg is a straight chord between two ports, so a month or year is a
 * broken-line sum), **days** come from the trip startDate/endDate span, and hemisphere splits
 * count port nodes by latitude sign.
 */
data class TravelStats(
    val tripCount: Int = 0,
    val cityCount: Int = 0,
    val travelDays: Int = 0,
    val estimatedMiles: Double = 0.0,
    // Estimated miles per calendar travel year.
    val milesByYear: List<Pair<Int, Double>> = emptyList(),
    // Trips per calendar travel year.
    val tripsByYear: List<Pair<Int, Int>> = emptyList(),
    // Port stops per trip (labeled with the trip name).
    val portsPerTrip: List<Pair<String, Int>> = emptyList(),
    // Travel days per (year, month) from each trip's startDate/endDate span.
    val monthlyDays: Map<Pair<Int, Int>, Int> = emptyMap(),
    // Leg count per compass sector, index 0..7 starting N (by leg start bearing).
    val directionBuckets: List<Int> = List(8) { 0 },
    val longestLeg: TravelLeg? = null,
    val northernmost: NamedPoint? = null,
    val southernmost: NamedPoint? = null,
    val portDays: Int = 0,
    val seaDays: Int = 0,
    val hemisphereNorth: Int = 0,
    val hemisphereSouth: Int = 0,
) {
    companion object {
        private const val EARTH_RADIUS_MILES = 3958.8

        val compassLabels = listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")

        /** Great-circle distance in miles between two points (haversine). */
        fun greatCircleMiles(from: NamedPoint, to: NamedPoint): Double {
            val lat1 = Math.toRadians(from.latitude)
            val lat2 = Math.toRadians(to.latitude)
            val dLat = Math.toRadians(to.latitude - from.latitude)
            val dLon = Math.toRadians(to.longitude - from.longitude)
            val h = sin(dLat / 2) * sin(dLat / 2) +
                sin(dLon / 2) * sin(dLon / 2) * cos(lat1) * cos(lat2)
            // Rounding can push h just past 1 for near-antipodal points, and asin of that would be
            // NaN, so it is clamped to 0..1 first.
            return 2 * asin(sqrt(h.coerceIn(0.0, 1.0))) * EARTH_RADIUS_MILES
        }

        /** Compass sector 0..7 (N, NE, E, ...) as 45° bins centered on north. */
        private fun compassBucket(a: NamedPoint, b: NamedPoint): Int {
            val lat1 = Math.toRadians(a.latitude)
            val lat2 = Math.toRadians(b.latitude)
            val dLon = Math.toRadians(b.longitude - a.longitude)
            val y = sin(dLon) * cos(lat2)
            val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
            // Initial great-circle bearing 0..360 (0 = north, 90 = east).
            val bearing = (Math.toDegrees(atan2(y, x)) + 360) % 360
            // Adding 22.5° centres each 45° bin on its heading. For example, a bearing of 350°
            // gives 372.5 % 360 = 12.5, and 12.5 / 45 falls in bin 0 (N).
            return (((bearing + 22.5) % 360) / 45).toInt().coerceIn(0, 7)
        }

        fun from(trips: List<MappedTrip>): TravelStats {
            data class GeoPlace(val point: NamedPoint, val key: String)

            if (trips.isEmpty()) return TravelStats()
            var days = 0
            var miles = 0.0
            var longest: TravelLeg? = null
            val milesByYear = mutableMapOf<Int, Double>()
            val tripsByYear = mutableMapOf<Int, Int>()
            val monthDays = mutableMapOf<Pair<Int, Int>, Int>()
            val buckets = MutableList(8) { 0 }
            val portsPerTrip = mutableListOf<Pair<String, Int>>()
            val geoPorts = mutableListOf<GeoPlace>()
            trips.forEach { mapped ->
                val start = parseApiDate(mapped.trip.startDate)?.atZone(UTC)?.toLocalDate()
                val end = parseApiDate(mapped.trip.endDate)?.atZone(UTC)?.toLocalDate()
                val tripDays = if (start != null && end != null) {
                    // The span counts both ends, so a trip from the 1st to the 3rd is 3 days and a
                    // same-day trip is 1. An end date before the start is clamped to 0 below.
                    ChronoUnit.DAYS.between(start, end).toInt() + 1
                } else {
                    0
                }.coerceAtLeast(0)
                days += tripDays
                start?.let {
                    val key = it.year to it.monthValue
                    tripsByYear[it.year] = (tripsByYear[it.year] ?: 0) + 1
                    // All of a trip's days go to its start month, even when the trip crosses into
                    // the next month.
                    monthDays[key] = (monthDays[key] ?: 0) + tripDays
                }
                // Port sequence by calendar start date.
                val legPorts = mapped.places
                    .filter { it.latitude != null && it.longitude != null }
                    .sortedBy { parseApiDate(it.startDate) ?: Instant.MAX }
                    .map {
                        NamedPoint(
                            name = it.locationName ?: it.name ?: "Port",
                            latitude = it.latitude!!,
                            longitude = it.longitude!!,
                        )
                    }
                // Port stop count per trip.
                portsPerTrip += (mapped.trip.name ?: "Trip") to legPorts.size
                // Sum leg distances, track the longest leg and tally compass headings.
                var legMiles = 0.0
                legPorts.zipWithNext { a, b ->
                    val distance = greatCircleMiles(a, b)
                    legMiles += distance
                    // The comparison is strict, so among legs of equal length the first one found
                    // is kept.
                    if (longest == null || distance > longest!!.miles) {
                        longest = TravelLeg(a, b, distance)
                    }
                    buckets[compassBucket(a, b)] += 1
                }
                miles += legMiles
                start?.let {
                    // Miles are credited to the trip's start year. A trip without a start date
                    // still adds to the total but to no year.
                    milesByYear[it.year] = (milesByYear[it.year] ?: 0.0) + legMiles
                }
                mapped.places.forEach { place ->
                    val lat = place.latitude
                    val lon = place.longitude
                    if (lat != null && lon != null) {
                        val name = place.locationName ?: place.name ?: "Port"
                        // The key is lowercased and trimmed, so "Lisbon " and "lisbon" count as
                        // one city. Duplicates stay in geoPorts, which also drives portDays.
                        geoPorts += GeoPlace(NamedPoint(name, lat, lon), name.lowercase().trim())
                    }
                }
            }
            val cities = geoPorts.distinctBy { it.key }.size
            return TravelStats(
                tripCount = trips.size,
                cityCount = cities,
                travelDays = days,
                estimatedMiles = miles,
                milesByYear = milesByYear.toSortedMap().toList(),
                tripsByYear = tripsByYear.toSortedMap().toList(),
                portsPerTrip = portsPerTrip,
                monthlyDays = monthDays,
                directionBuckets = buckets,
                longestLeg = longest,
                northernmost = geoPorts.maxByOrNull { it.point.latitude }?.point,
                southernmost = geoPorts.minByOrNull { it.point.latitude }?.point,
                portDays = geoPorts.size,
                seaDays = (days - geoPorts.size).coerceAtLeast(0),
                hemisphereNorth = geoPorts.count { it.point.latitude >= 0 },
                hemisphereSouth = geoPorts.count { it.point.latitude < 0 },
            )
        }
    }
}
