package com.britevik.outbound.core.model

import kotlinx.serialization.Serializable

/**
 * Every constructor parameter has a default, so decoding succeeds when the payload omits any
 * field. Omitted lists become empty and omitted scalars become null. This means null and an empty
 * list both mean "not provided", and callers must handle both. The show* flags stay null when
 * unset rather than false. Only isVisibleInPassengerList, below, turns that null into a concrete
 * value, and it treats an absent flag as visible. Other flags need their own fallback wherever
 * they are read. Adding a parameter without a default would make older payloads that lack it fail
 * to decode.
 */
@Serializable
data class Profile(
    override val id: String = "",

    // ── Identity & account linkage ──────────────────────────────────────────
    val accountId: String? = null,

    // ── Display name ────────────────────────────────────────────────────────
    val namePrefix: String? = null,
    val middleName: String? = null,
    val nameSuffix: String? = null,
    /** Full name — fallback when nickname isn't set. */
    val formalName: String? = null,
    val nickname: String? = null,

    // ── Media ───────────────────────────────────────────────────────────────
    val profileImageURL: String? = null,

    // ── Identity fields ─────────────────────────────────────────────────────
    val ethnicity: List<String> = emptyList(),
    val bodyType: List<String> = emptyList(),
    val heightMm: Long? = null,
    val weightMg: Long? = null,
    val hivStatus: String? = null,
    val genderIdentity: List<String> = emptyList(),
    val genderExpression: List<String> = emptyList(),
    val sexualOrientation: List<String> = emptyList(),
    val romanticOrientation: List<String> = emptyList(),
    val relationshipStatus: List<String> = emptyList(),
    val sexualPosition: List<String> = emptyList(),
    val pronouns: List<String> = emptyList(),
    val substanceUse: List<String> = emptyList(),
    val fetish: List<String> = emptyList(),
    val kink: List<String> = emptyList(),
    val knownLanguages: List<String> = emptyList(),
    val primaryLanguage: String? = null,

    // ── Display / runtime attributes ────────────────────────────────────────
    val onlineStatus: String? = null,
    val bio: String? = null,

    // ── Location ────────────────────────────────────────────────────────────
    val latitude: Double? = null,
    val longitude: Double? = null,
    val age: Int? = null,
    val locationUpdatedAt: String? = null,
    val locationSharing: Boolean? = null,
    val locationSharingScope: String? = null,
    val preferredDistance: Int? = null,
    val homeAirport: String? = null,
    val homeAirportName: String? = null,
    val currentCity: String? = null,
    val homeTown: String? = null,

    // ── Show-on-profile visibility flags ────────────────────────────────────
    val showAge: Boolean? = null,
    val showGenderIdentity: Boolean? = null,
    val showGenderExpression: Boolean? = null,
    val showSexualOrientation: Boolean? = null,
    val showRomanticOrientation: Boolean? = null,
    val showRelationshipStatus: Boolean? = null,
    val showSexualPosition: Boolean? = null,
    val showPronouns: Boolean? = null,
    val showEthnicity: Boolean? = null,
    val showBodyType: Boolean? = null,
    val showHeight: Boolean? = null,
    val showWeight: Boolean? = null,
    val showHivStatus: Boolean? = null,
    val showSubstanceUse: Boolean? = null,
    val showFetish: Boolean? = null,
    val showKink: Boolean? = null,
    val showLanguages: Boolean? = null,
    val showBio: Boolean? = null,
    val showLocation: Boolean? = null,
    val showOnlineStatus: Boolean? = null,
    val showProfileImage: Boolean? = null,
    val showName: Boolean? = null,
    val showInPassengerList: Boolean? = null,

    // ── Browse-filter preferences ───────────────────────────────────────────
    val filterAgeMin: Int? = null,
    val filterAgeMax: Int? = null,
    val filterGenderIdentity: List<String> = emptyList(),
    val filterGenderExpression: List<String> = emptyList(),
    val filterSexualOrientation: List<String> = emptyList(),
    val filterRomanticOrientation: List<String> = emptyList(),
    val filterRelationshipStatus: List<String> = emptyList(),
    val filterSexualPosition: List<String> = emptyList(),
    val filterEthnicity: List<String> = emptyList(),
    val filterBodyType: List<String> = emptyList(),
    val filterHivStatus: List<String> = emptyList(),

    // ── Backend meta ────────────────────────────────────────────────────────
    val demoProfile: Boolean? = null,
    val profileTemplate: String? = null,
    val useExtendedGenderFields: Boolean? = null,
    val useExtendedNameFields: Boolean? = null,
    val status: String? = null,
    val enabled: Boolean? = null,
    val createdDate: String? = null,
    val updatedDate: String? = null,
) : ApiRecord {
    // Computed on every access and has no backing field, so it is neither serialized nor part of
    // equals/hashCode; only constructor properties are. It is separate from `status`, which is a
    // different backend field. Any change to `onlineStatus` through copy() is picked up on the
    // next read.
    val status_: OnlineStatus get() = OnlineStatus.from(onlineStatus)

    /**
     * `true` when absent.
     */
    val isVisibleInPassengerList: Boolean get() = showInPassengerList ?: true

    /**
     * Display-name chain. Nickname wins; if blank/missing, falls back to
     * formalName; final fallback is "OUTbounder" so the name is never empty.
     */
    val displayName: String
        get() = nickname?.takeIf { it.isNotBlank() }
            ?: formalName?.takeIf { it.isNotBlank() }
            ?: "OUTbounder"

}
