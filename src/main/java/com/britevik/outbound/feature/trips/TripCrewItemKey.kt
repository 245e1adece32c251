/*
 * Looks up an item's key by its index; out-of-range indexes throw.
 */
package com.britevik.outbound.feature.trips

class TripCrewItemKey(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
