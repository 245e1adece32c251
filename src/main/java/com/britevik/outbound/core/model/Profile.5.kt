package com.britevik.outbound.core.model

import kotlinx.serialization.Serializable

/**
 * Every field but id is nullable or defaults to an empty list, so a payload carrying only id still
 * decodes, because kotlinx.serialization fills absent keys from these defaults. After decoding, a
 * missing list and an empty one look the same. The nullable show and filter values are different:
 * null means the value was not sent, which is not the same as false or zero, so any reader must
 * choose what an absent flag means. The overridden id, status, enabled, createdDate and
 * updatedDate belong to ApiRecord, and their names and types must stay in line with it. As a data
 * class, equality and copy() compare every field, including the lists.
 */
@Serializable
data class Profile(
    override val id: String,
    val accountId: String? = null,

    // Name components
    val namePrefix: String? = null,
    val middleName: String? = null,
    val nameSuffix: String? = null,
    val formalName: String? = null,
    val nickname: String? = null,

    // Images
    val profileImageURL: String? = null,

    // Attributes
    val ethnicity: List<String> = emptyList(),
    val bodyType: List<String> = emptyList(),
    val heightMm: Long? = null,
    val weightMg: Long? = null,
    val hivStatus: String? = null,

    // Gender & Orientation
    val genderIdentity: List<String> = emptyList(),
    val genderExpression: List<String> = emptyList(),
    val sexualOrientation: List<String> = emptyList(),
    val romanticOrientation: List<String> = emptyList(),
    val relationshipStatus: List<String> = emptyList(),
    val sexualPosition: List<String> = emptyList(),
    val pronouns: List<String> = emptyList(),

    // Interests
    val substanceUse: List<String> = emptyList(),
    val fetish: List<String> = emptyList(),
    val kink: List<String> = emptyList(),

    // About
    val knownLanguages: List<String> = emptyList(),
    val primaryLanguage: String? = null,
    val onlineStatus: String? = null,
    val bio: String? = null,

    // Location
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

    // Privacy: Attributes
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

    // Privacy: Interests
    val showSubstanceUse: Boolean? = null,
    val showFetish: Boolean? = null,
    val showKink: Boolean? = null,
    val showLanguages: Boolean? = null,
    val showBio: Boolean? = null,

    // Privacy: Basic
    val showLocation: Boolean? = null,
    val showOnlineStatus: Boolean? = null,
    val showProfileImage: Boolean? = null,
    val showName: Boolean? = null,
    val showInPassengerList: Boolean? = null,

    // Filters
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

    // Meta
    val demoProfile: Boolean? = null,
    val profileTemplate: String? = null,
    val useExtendedGenderFields: Boolean? = null,
    val useExtendedNameFields: Boolean? = null,

    // System
    override val status: String? = null,
    override val enabled: Boolean? = null,
    override val createdDate: String? = null,
    override val updatedDate: String? = null
) : ApiRecord
