/*
 * Compose screens for viewing and editing the active profile that SharedData holds. The settings
 * screen reads that profile and shows each field as a row that passes a kind string to
 * onEditAttribute. Its visibility switches and photo removal save through saveProfileSettings,
 * which runs saves one at a time under a shared mutex. The attribute and text editors keep a local
 * draft and, on Done, launch their own PUT outside that mutex. Every save sends the whole profile
 * as JSON to profiles/{id}, decodes the reply and stores it with SharedData.setActiveProfile, so
 * every screen collecting activeProfile recomposes with the server's copy. values and withValues
 * map a ProfileAttribute to its profile field in both directions.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString

// MARK: - Settings

// MARK: Profile Settings

/**
 * Edit each profile field, with per-field visibility switches. All edits share
 * one PUT path.
 */
@Composable
fun ProfileSettingsScreen(onBack: () -> Unit, onEditAttribute: (String) -> Unit) {
    // Collecting with lifecycle awareness makes the screen recompose whenever a save stores a new
    // profile, so rows and switches show the server's values after each successful PUT.
    val active by SharedData.activeProfile.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // With no active profile, only an empty scaffold titled "Profile" is drawn and the composable
    // returns early, so no row or switch exists that could start a save.
    val profile = active ?: run {
        Scaffold(topBar = { BackBar("Profile", onBack) }) {}
        return
    }
    // From here on, profile is non-null; saveProfileSettings uses this captured copy only as a
    // fallback when the shared profile is missing at save time.
    Scaffold(topBar = { BackBar("Profile & Visibility", onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(bottom = 32.dp),
        ) {
            ListSection(title = "Name") {
                // A null nickname shows "Not set"; tapping opens the editor for the "nickname"
                // kind.
                ListRow(
                    title = "Nickname",
                    value = profile.nickname ?: "Not set",
                    onClick = { onEditAttribute("nickname") },
                    showChevron = true,
                )
                // Each toggle passes the new Boolean, and the transform copies it into showName on
                // whichever profile is current when the queued save runs.
                VisibilityRow("Who can see your nickname",
                                  profile.showName) { level ->
                    saveProfileSettings(scope, profile) { it.copy(showName = level) }
                }
            }

            // About you — the open-ended questions, each opening its attribute editor.
            ListSection(
                title = "About you",
                description = "Each answer has its own visibility switch. Anything you turn off is kept on " +
                    "your profile but shown to nobody.",
            ) {
                // Each Triple is (kind handed to onEditAttribute, row label, current values) and
                // is destructured in the loop below; the attribute editor matches the kind against
                // ProfileAttribute.kind.
                val openEnded = listOf(
                    Triple("genderIdentity", "Gender identity",
                        profile.genderIdentity),
                    Triple("genderExpression", "Gender expression",
                        profile.genderExpression),
                    Triple("pronouns", "Pronouns",
                        profile.pronouns),
                    Triple("sexualOrientation", "Sexual orientation",
                        profile.sexualOrientation),
                    Triple("romanticOrientation", "Romantic & relational orientation",
                        profile.romanticOrientation),
                    Triple("relationshipStatus", "Relationship status",
                        profile.relationshipStatus),
                )
                // An empty list shows "Not set", otherwise the values are joined, for example
                // ["she", "they"] becomes "she, they"; a divider follows every row, including the
                // last one.
                openEnded.forEach { (kind, label, values) ->
                    ListRow(
                        title = label,
                        value = if (values.isNotEmpty()) values.joinToString(", ") else "Not set",
                        onClick = { onEditAttribute(kind) },
                        showChevron = true,
                    )
                    HorizontalDivider()
                }

                ListRow(
                    title = "Ethnicity",
                    value = profile.ethnicity.ifEmpty { listOf("Not set") }.joinToString(", "),
                    onClick = { onEditAttribute("ethnicity") },
                    showChevron = true,
                )
                HorizontalDivider()

                ListRow(
                    title = "Substance use",
                    value = profile.substanceUse.ifEmpty { listOf("Not set") }.joinToString(", "),
                    onClick = { onEditAttribute("substanceUse") },
                    showChevron = true,
                )
                HorizontalDivider()

                // A one-entry list in the same Triple shape, rendered exactly like the open-ended
                // rows above.
                listOf(
                    Triple("bodyType", "Body type",
                        profile.bodyType),
                ).forEach { (kind, label, values) ->
                    ListRow(
                        title = label,
                        value = if (values.isNotEmpty()) values.joinToString(", ") else "Not set",
                        onClick = { onEditAttribute(kind) },
                        showChevron = true,
                    )
                    HorizontalDivider()
                }

            }

            ListSection(title = "Bio") {
                ListRow(
                    title = "Bio",
                    value = profile.bio ?: "Not set",
                    onClick = { onEditAttribute("bio") },
                    showChevron = true,
                )
                // Same pattern as the nickname switch, writing showBio instead.
                VisibilityRow("Who can see your bio", profile.showBio) { level ->
                    saveProfileSettings(scope, profile) { it.copy(showBio = level) }
                }
            }

            // Availability to connect: a global toggle -- off means this
            // profile appears on no passenger list, can't send new requests,
            // and can't start new conversations. Conversations already under
            // way keep working.
            ListSection(
                title = "Passenger list",
                description = "Other passengers on your trips can find you and send connection requests. " +
                    "Turn this off and you won't appear in any passenger list — and you won't be able " +
                    "to send new requests or start new chats either. Conversations you're already in " +
                    "keep working.",
            ) {
                // The row has no onClick, so only the switch changes this setting.
                ListRow(
                    title = "Appear in passenger lists & send requests",
                    trailing = {
                        Switch(
                            checked = profile.isVisibleInPassengerList,
                            onCheckedChange = { newValue ->
                                saveProfileSettings(scope, profile) {
                                    // Only showInPassengerList changes in the transform. The
                                    // switch is controlled, with checked read from the profile
                                    // rather than from local state, so it keeps showing the stored
                                    // value until a save succeeds and SharedData emits the new
                                    // profile.
                                    it.copy(showInPassengerList = newValue)
                                }
                            },
                        )
                    },
                )
            }

            // Location sharing is set per audience; a wider scope shows the
            // position to more people.
            ListSection(
                title = "Location",
                description = "Travel companions, connections and everyone are separate audiences — " +
                    "widening this shows your position to more people immediately.",
            ) {
                // A null scope shows "Off"; tapping opens the attribute editor, where this kind
                // holds a single value.
                ListRow(
                    title = "Share location with",
                    value = profile.locationSharingScope ?: "Off",
                    onClick = { onEditAttribute("locationSharingScope") },
                    showChevron = true,
                )
                // Same pattern as the other switches, writing showLocation.
                VisibilityRow("Who can see your location",
                                  profile.showLocation) { level ->
                    saveProfileSettings(scope, profile) { it.copy(showLocation = level) }
                }
            }

            // Photo section: a Remove button for the current avatar, saved
            // through the same path as the other edits.
            ListSection(title = "Photo") {
                // The column only hosts the Remove button, so with no photo set it stays empty.
                Column(
                    Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    val photoPath = profile.profileImageURL
                    // The button appears only while a URL is set. Saving null removes it, and the
                    // button disappears once the returned profile is stored.
                    if (photoPath != null) {
                        OutlinedButton(onClick = {
                            saveProfileSettings(scope, profile) { it.copy(profileImageURL = null) }
                        }) {
                            Text("Remove", color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }
}

/** Persist an edited profile and reflect it into shared data. */
internal fun saveProfileSettings(
    scope: CoroutineScope,
    profile: Profile,
    transform: (Profile) -> Profile,
) {
    // The lock is taken inside the launched coroutine, so the caller returns at once while later
    // saves wait for the earlier one to finish. The scope comes from the calling screen's
    // rememberCoroutineScope, so leaving that screen cancels saves that have not yet finished.
    scope.launch { profileSaves.withLock {
        // Saves run one at a time, and the transform runs on the active profile as the last save
        // left it (the profile captured when the row was composed only stands in for a missing
        // one), so a quick second edit keeps the first. The result is a full profile, so every
        // field is sent back, not only the one that changed.
        val updated = transform(SharedData.activeProfile.value ?: profile)
        // runCatching runs with ApiClient as the receiver. A missing id, a failed request or an
        // undecodable reply becomes a failed Result instead of a thrown exception. Nothing handles
        // the failure, so shared data keeps its old profile and withLock still releases the mutex.
        ApiClient.runCatching {
            require(updated.id.isNotEmpty()) { "Cannot update a record with no id" }
            val body = json.encodeToString(updated)
            val response = rawSend("PUT", "profiles/${updated.id}", body)
            json.decodeFromString<Profile>(response)
        }
            .onSuccess { SharedData.setActiveProfile(it) }
    } }
}

/** Held by the running [saveProfileSettings]. */
private val profileSaves = Mutex()

/** A row with a single switch that shows or hides one field; a missing value
 *  reads as off. */
@Composable
internal fun VisibilityRow(title: String, value: Boolean?, onChange: (Boolean) -> Unit) {
    // A null value shows as unchecked. The switch is controlled, so it moves only when the
    // caller's state changes after onChange.
    ListRow(
        title = title,
        trailing = {
            Switch(
                checked = value ?: false,
                onCheckedChange = onChange,
            )
        },
    )
}

// MARK: Attribute editor

/** Multi-select editor for one of the profile's attribute lists; the choice is
 *  saved with Done. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileAttributeScreen(kind: String, onBack: () -> Unit) {
    val active by SharedData.activeProfile.collectAsStateWithLifecycle()
    // An unknown kind gives a null attribute. The title is then empty, nothing is preselected, and
    // Done saves the profile unchanged.
    val attribute = remember(kind) { ProfileAttribute.entries.firstOrNull { it.kind == kind } }
    // The option list is computed once per kind and survives recomposition.
    val options = remember(kind) { profileOptions(kind) }
    val scope = rememberCoroutineScope()

    // The draft is rebuilt only when the kind or the active profile's id changes. Other profile
    // updates with the same id leave the user's unsaved choices in place.
    val selected = remember(kind, active?.id) {
        mutableStateListOf<String>().apply {
            active?.let { addAll(it.values(attribute)) }
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(attribute?.label.orEmpty()) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                }
            },
            actions = {
                TextButton(onClick = {
                    active?.let { current ->
                        val updated = current.withValues(attribute, selected.toList())
                        // The updated profile is built from active at the moment Done is tapped.
                        // onBack runs only after the server's reply is stored, so on failure the
                        // screen stays open with its draft.
                        scope.launch {
                            ApiClient.runCatching {
                                require(updated.id.isNotEmpty()) { "Cannot update a record with no id" }
                                val body = json.encodeToString(updated)
                                val response = rawSend("PUT", "profiles/${updated.id}", body)
                                json.decodeFromString<Profile>(response)
                            }
                                .onSuccess {
                                    SharedData.setActiveProfile(it)
                                    onBack()
                                }
                        }
                    }
                }) { Text("Done") }
            },
        )
    }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
        ) {
            // Rows are keyed by option.id, and LazyColumn requires keys to be unique, so the
            // options for one kind must have distinct ids.
            items(options, key = { it.id }) { option ->
                val isFirst = option.id == options.firstOrNull()?.id
                if (!isFirst) HorizontalDivider()
                // The click passes the current membership, so toggleOption knows whether to remove
                // the option or add it.
                ListRow(
                    title = option.displayName,
                    trailing = {
                        if (selected.contains(option.id)) {
                            Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
                        }
                    },
                    onClick = { toggleOption(attribute, selected, option, selected.contains(option.id)) },
                )
            }
        }
    }
}

/** Adds or removes [option] from [selected]; a single-select kind holds one value, so adding
 *  replaces whatever was chosen before. */
internal fun toggleOption(
    attribute: ProfileAttribute?,
    selected: SnapshotStateList<String>,
    option: ProfileOption,
    isSelected: Boolean,
) {
    // Example: with ["a"] selected in a multi-select kind, tapping "b" gives ["a", "b"], while a
    // single-select kind gives ["b"]. Tapping the selected "a" gives [] in either case, so a
    // single-select kind can be emptied.
    if (isSelected) {
        selected.remove(option.id)
    } else {
        // The sharing scope holds a single value.
        if (attribute?.multiSelect == false) selected.clear()
        // This branch is reached only when option.id is absent, so no id is added twice. With a
        // null attribute the check above is false, so nothing is cleared and the kind acts as
        // multi-select.
        selected.add(option.id)
    }
}

// MARK: Bio / nickname editor

/** Plain text or multi-line editor for the bio and nickname. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileTextScreen(field: String, onBack: () -> Unit) {
    val active by SharedData.activeProfile.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Any field other than "bio" edits the nickname.
    val isBio = field == "bio"
    // The draft is seeded from the active profile and keyed by field and profile id. Switching the
    // field reseeds it, while a re-emitted profile with the same id keeps the typed text.
    var text by remember(field, active?.id) {
        mutableStateOf(if (isBio) active?.bio.orEmpty() else active?.nickname.orEmpty())
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(if (isBio) "Bio" else "Nickname") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                }
            },
            actions = {
                TextButton(onClick = {
                    active?.let { current ->
                        val updated = if (isBio) current.copy(bio = text) else current.copy(nickname = text)
                        // The text is sent exactly as typed, and the screen closes only after the
                        // server's reply is stored; on failure it stays open with the text.
                        scope.launch {
                            ApiClient.runCatching {
                                require(updated.id.isNotEmpty()) { "Cannot update a record with no id" }
                                val body = json.encodeToString(updated)
                                val response = rawSend("PUT", "profiles/${updated.id}", body)
                                json.decodeFromString<Profile>(response)
                            }
                                .onSuccess {
                                    SharedData.setActiveProfile(it)
                                    onBack()
                                }
                        }
                    }
                }) { Text("Done") }
            },
        )
    }) { padding ->
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth().padding(padding).padding(16.dp),
            singleLine = !isBio,
            minLines = if (isBio) 6 else 1,
            label = { Text(if (isBio) "Bio" else "Nickname") },
        )
    }
}

// MARK: Attribute value accessors
//
// Readers and writers for the profile attribute fields, addressed through
// [ProfileAttribute].

/** The current values this profile holds for [attribute]. */
internal fun Profile.values(attribute: ProfileAttribute?): List<String> = when (attribute) {
    // ProfileAttributeScreen uses these lists to seed its selection draft.
    ProfileAttribute.GENDER_IDENTITY -> genderIdentity
    ProfileAttribute.GENDER_EXPRESSION -> genderExpression
    ProfileAttribute.PRONOUNS -> pronouns
    ProfileAttribute.SEXUAL_ORIENTATION -> sexualOrientation
    ProfileAttribute.ROMANTIC_ORIENTATION -> romanticOrientation
    ProfileAttribute.RELATIONSHIP_STATUS -> relationshipStatus
    ProfileAttribute.BODY_TYPE -> bodyType
    ProfileAttribute.ETHNICITY -> ethnicity
    ProfileAttribute.SUBSTANCE_USE -> substanceUse
    // The sharing scope is a single value rather than a list.
    ProfileAttribute.LOCATION_SHARING_SCOPE -> listOfNotNull(locationSharingScope)
    // A null attribute reads as no values, so an unknown kind starts with nothing selected.
    null -> emptyList()
}

/** Write [values] back onto this profile for [attribute]; a null attribute
 *  leaves the profile untouched, and an empty location scope becomes "off". */
private fun Profile.withValues(
    attribute: ProfileAttribute?,
    values: List<String>,
): Profile = when (attribute) {
    ProfileAttribute.GENDER_IDENTITY -> copy(genderIdentity = values)
    ProfileAttribute.GENDER_EXPRESSION -> copy(genderExpression = values)
    ProfileAttribute.PRONOUNS -> copy(pronouns = values)
    ProfileAttribute.SEXUAL_ORIENTATION -> copy(sexualOrientation = values)
    ProfileAttribute.ROMANTIC_ORIENTATION -> copy(romanticOrientation = values)
    ProfileAttribute.RELATIONSHIP_STATUS -> copy(relationshipStatus = values)
    ProfileAttribute.BODY_TYPE -> copy(bodyType = values)
    ProfileAttribute.ETHNICITY -> copy(ethnicity = values)
    ProfileAttribute.SUBSTANCE_USE -> copy(substanceUse = values)
    // Only the first value is kept, and an empty selection is saved as "off". A null scope reads
    // as [] in values, so tapping Done without touching anything stores "off".
    ProfileAttribute.LOCATION_SHARING_SCOPE -> copy(locationSharingScope = values.firstOrNull() ?: "off")
    // A null attribute returns the profile unchanged, though Done still sends it with a PUT.
    null -> this
}
