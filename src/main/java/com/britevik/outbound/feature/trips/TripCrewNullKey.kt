/*
 * A key function that ignores its item and always returns null.
 */
package com.britevik.outbound.feature.trips

object TripCrewNullKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
