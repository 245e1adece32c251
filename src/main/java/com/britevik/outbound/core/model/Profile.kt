package com.britevik.outbound.core.model

import kotlinx.serialization.Serializable

// Stored fields with the defaults used when a key is missing from the serialized form.
@Serializable
class Profile(
    val id: String = "",
    val accountId: String? = null,

    // Name / display
    val namePrefix: String? = null,
    val middleName: String? = null,
    val nameSuffix: String? = null,
    val formalName: String? = null,
    val nickname: String? = null,
    val profileImageURL: String? = null,

    // Physical attributes
    val ethnicity: List<String> = emptyList(),
    val bodyType: List<String> = emptyList(),
    val heightMm: Long? = null,     // millimetres
    val weightMg: Long? = null,     // milligrams
    val hivStatus: String? = null,

    // Identity / orientation
    val genderIdentity: List<String> = emptyList(),
    val genderExpression: List<String> = emptyList(),
    val sexualOrientation: List<String> = emptyList(),
    val romanticOrientation: List<String> = emptyList(),
    val relationshipStatus: List<String> = emptyList(),
    val sexualPosition: List<String> = emptyList(),
    val pronouns: List<String> = emptyList(),
    val substanceUse: List<String> = emptyList(),

    // Fetishes / interests
    val fetish: List<String> = emptyList(),
    val kink: List<String> = emptyList(),

    // Communication
    val knownLanguages: List<String> = emptyList(),
    val primaryLanguage: String? = null,
    val onlineStatus: String? = null,

    // Social / location
    val bio: String? = null,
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

    // Display visibility flags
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

    // Filter preferences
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

    val demoProfile: Boolean? = null,
    val profileTemplate: String? = null,
    val useExtendedGenderFields: Boolean? = null,
    val useExtendedNameFields: Boolean? = null,

    val status: String? = null,
    val enabled: Boolean? = null,
    val createdDate: String? = null,
    val updatedDate: String? = null,
) : ApiRecord
