/*
 * Lambda that ignores its argument and always yields null.
 */
package com.britevik.outbound.feature.tripplanning

private val DefaultItemContentType = { _: Any? -> null }
