/*
 * Holds a bug report as a serializable record; diagnostics and email may be null.
 */
package com.britevik.outbound.feature.support

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer, keyed by these property names.
 */
@Serializable
internal data class BugReport(
  val summary: String,
  val detail: String,
  val diagnostics: String?,
  val email: String?,
  val platform: String,
)
