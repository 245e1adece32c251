/*
 * Lambda that ignores its argument and always yields null as key.
 */
package com.britevik.outbound.feature.tripplanning

private val DefaultItemKey = { _: Any? -> null }
