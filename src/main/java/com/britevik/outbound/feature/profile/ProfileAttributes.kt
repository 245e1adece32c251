package com.britevik.outbound.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.britevik.outbound.core.swift.OUTboundSwift
import kotlinx.serialization.json.Json

/** The enum option lists come from shared Swift (`profileAttributeOptions`). */
private val optionsJson: Json = Json { ignoreUnknownKeys = true }

/**
 * Keyed on attribute, so options are decoded again only when the attribute changes.
 */
@Composable
fun rememberProfileOptions(attribute: ProfileAttribute): List<ProfileOption> =
    remember(attribute) { profileOptions(attribute.kind) }

/**
 * Any failure, whether from the Swift call or from malformed JSON, yields an empty list instead of
 * throwing.
 */
fun profileOptions(kind: String): List<ProfileOption> = runCatching {
    optionsJson.decodeFromString<List<ProfileOption>>(OUTboundSwift.profileAttributeOptions(kind))
}.getOrDefault(emptyList())

/** Comma-joined display labels for a raw selection, resolved via shared Swift. */
fun labelsFor(kind: String, rawValues: List<String>): String =
    rawValues.joinToString(", ") { OUTboundSwift.profileAttributeLabel(kind, it) }
