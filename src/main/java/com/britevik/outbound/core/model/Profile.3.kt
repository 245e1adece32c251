package com.britevik.outbound.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    override val id: String = "",
    @SerialName("accountId") val accountId: String? = null,

    // Identity
    @SerialName("namePrefix") val namePrefix: String? = null,
    @SerialName("middleName") val middleName: String? = null,
    @SerialName("nameSuffix") val nameSuffix: String? = null,
    @SerialName("formalName") val formalName: String? = null,
    @SerialName("nickname") val nickname: String? = null,
    @SerialName("profileImageURL") val profileImageURL: String? = null,

    // Demographics
    @SerialName("ethnicity") val ethnicity: List<String> = emptyList(),
    @SerialName("bodyType") val bodyType: List<String> = emptyList(),
    @SerialName("heightMm") val heightMm: Long? = null,
    @SerialName("weightMg") val weightMg: Long? = null,
    @SerialName("hivStatus") val hivStatus: String? = null,

    // Attributes
    @SerialName("genderIdentity") val genderIdentity: List<String> = emptyList(),
    @SerialName("genderExpression") val genderExpression: List<String> = emptyList(),
    @SerialName("sexualOrientation") val sexualOrientation: List<String> = emptyList(),
    @SerialName("romanticOrientation") val romanticOrientation: List<String> = emptyList(),
    @SerialName("relationshipStatus") val relationshipStatus: List<String> = emptyList(),
    @SerialName("sexualPosition") val sexualPosition: List<String> = emptyList(),
    @SerialName("pronouns") val pronouns: List<String> = emptyList(),
    @SerialName("substanceUse") val substanceUse: List<String> = emptyList(),
    @SerialName("fetish") val fetish: List<String> = emptyList(),
    @SerialName("kink") val kink: List<String> = emptyList(),
    @SerialName("knownLanguages") val knownLanguages: List<String> = emptyList(),
    @SerialName("primaryLanguage") val primaryLanguage: String? = null,

    // Presence / location
    @SerialName("onlineStatus") val onlineStatus: String? = null,
    @SerialName("bio") val bio: String? = null,
    @SerialName("latitude") val latitude: Double? = null,
    @SerialName("longitude") val longitude: Double? = null,
    @SerialName("age") val age: Int? = null,
    @SerialName("locationUpdatedAt") val locationUpdatedAt: String? = null,
    @SerialName("locationSharing") val locationSharing: Boolean? = null,
    @SerialName("locationSharingScope") val locationSharingScope: String? = null,
    @SerialName("preferredDistance") val preferredDistance: Int? = null,
    @SerialName("homeAirport") val homeAirport: String? = null,
    @SerialName("homeAirportName") val homeAirportName: String? = null,
    @SerialName("currentCity") val currentCity: String? = null,
    @SerialName("homeTown") val homeTown: String? = null,

    // Visibility toggles
    @SerialName("showAge") val showAge: Boolean? = null,
    @SerialName("showGenderIdentity") val showGenderIdentity: Boolean? = null,
    @SerialName("showGenderExpression") val showGenderExpression: Boolean? = null,
    @SerialName("showSexualOrientation") val showSexualOrientation: Boolean? = null,
    @SerialName("showRomanticOrientation") val showRomanticOrientation: Boolean? = null,
    @SerialName("showRelationshipStatus") val showRelationshipStatus: Boolean? = null,
    @SerialName("showSexualPosition") val showSexualPosition: Boolean? = null,
    @SerialName("showPronouns") val showPronouns: Boolean? = null,
    @SerialName("showEthnicity") val showEthnicity: Boolean? = null,
    @SerialName("showBodyType") val showBodyType: Boolean? = null,
    @SerialName("showHeight") val showHeight: Boolean? = null,
    @SerialName("showWeight") val showWeight: Boolean? = null,
    @SerialName("showHivStatus") val showHivStatus: Boolean? = null,
    @SerialName("showSubstanceUse") val showSubstanceUse: Boolean? = null,
    @SerialName("showFetish") val showFetish: Boolean? = null,
    @SerialName("showKink") val showKink: Boolean? = null,
    @SerialName("showLanguages") val showLanguages: Boolean? = null,
    @SerialName("showBio") val showBio: Boolean? = null,
    @SerialName("showLocation") val showLocation: Boolean? = null,
    @SerialName("showOnlineStatus") val showOnlineStatus: Boolean? = null,
    @SerialName("showProfileImage") val showProfileImage: Boolean? = null,
    @SerialName("showName") val showName: Boolean? = null,
    @SerialName("showInPassengerList") val showInPassengerList: Boolean? = null,

    // Filter / visibility criteria
    @SerialName("filterAgeMin") val filterAgeMin: Int? = null,
    @SerialName("filterAgeMax") val filterAgeMax: Int? = null,
    @SerialName("filterGenderIdentity") val filterGenderIdentity: List<String> = emptyList(),
    @SerialName("filterGenderExpression") val filterGenderExpression: List<String> = emptyList(),
    @SerialName("filterSexualOrientation") val filterSexualOrientation: List<String> = emptyList(),
    @SerialName("filterRomanticOrientation") val filterRomanticOrientation: List<String> = emptyList(),
    @SerialName("filterRelationshipStatus") val filterRelationshipStatus: List<String> = emptyList(),
    @SerialName("filterSexualPosition") val filterSexualPosition: List<String> = emptyList(),
    @SerialName("filterEthnicity") val filterEthnicity: List<String> = emptyList(),
    @SerialName("filterBodyType") val filterBodyType: List<String> = emptyList(),
    @SerialName("filterHivStatus") val filterHivStatus: List<String> = emptyList(),

    // Meta
    @SerialName("demoProfile") val demoProfile: Boolean? = null,
    @SerialName("profileTemplate") val profileTemplate: String? = null,
    @SerialName("useExtendedGenderFields") val useExtendedGenderFields: Boolean? = null,
    @SerialName("useExtendedNameFields") val useExtendedNameFields: Boolean? = null,
    @SerialName("status") val status: String? = null,
    @SerialName("enabled") val enabled: Boolean? = null,
    @SerialName("createdDate") val createdDate: String? = null,
    @SerialName("updatedDate") val updatedDate: String? = null,
) : ApiRecord
