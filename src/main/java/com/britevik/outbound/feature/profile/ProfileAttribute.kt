/*
 * Lists the editable profile attributes. Each pairs a kind key with a display label and a flag
 * saying whether more than one value may be chosen.
 */
package com.britevik.outbound.feature.profile

/**
 * multiSelect defaults to true, so an entry must pass false explicitly to become single-choice, as
 * the location-sharing scope below does.
 */
enum class ProfileAttribute(val kind: String, val label: String, val multiSelect: Boolean = true) {
    GENDER_IDENTITY   ("genderIdentity",    "Gender identity"),
    GENDER_EXPRESSION ("genderExpression",  "Gender expression"),
    PRONOUNS          ("pronouns",          "Pronouns"),
    SEXUAL_ORIENTATION("sexualOrientation", "Sexual orientation"),
    ROMANTIC_ORIENTATION("romanticOrientation", "Romantic orientation"),
    RELATIONSHIP_STATUS("relationshipStatus", "Relationship status"),
    BODY_TYPE  ("bodyType",   "Body type"),
    ETHNICITY  ("ethnicity",  "Ethnicity"),
    SUBSTANCE_USE("substanceUse", "Substance use"),
    // A single-choice setting rather than a profile answer: who can see the user's location.
    LOCATION_SHARING_SCOPE("locationSharingScope", "Who can see my location", multiSelect = false),
}
