/*
 * Builds the Me tab's Compose UI: a navigation host, the main Me list, a website-account linking
 * form and a diagnostics page. MeTabHost maps route strings to destinations, and MeScreen's rows
 * pass those same strings to onNavigate, so a route renamed in one place must be renamed in the
 * other. MeScreen and LinkAccountsScreen read the signed-in account, profile, roles and user from
 * SharedData flows and recompose when those emit. Sign-out and account linking start as coroutines
 * in the screen's own scope after the UI state has been updated. The small private composables at
 * the end supply the text shown in dialog and form slots.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import coil.compose.SubcomposeAsyncImage
import com.britevik.outbound.app.ContentViewModel
import com.britevik.outbound.core.api.ApiConfig
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.swift.OUTboundSwift
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.components.ListSection
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.coroutines.launch

/** Navigation host for the Me tab and its sub-screens. */
@Composable
fun MeTabHost(navController: NavHostController, viewModel: ContentViewModel) {
    // The host opens on the "me" route; every other route name here must match a string that some
    // screen passes to navigation, or that screen's navigate call finds no destination.
    NavHost(navController, startDestination = "me") {
        // For each route, a factory is called with navController, and its result is then invoked
        // with the composable block's animated-content receiver and the NavBackStackEntry.
        composable("me") { MeTabHostScaffoldContent(navController)(this, it) }
        composable("linkAccounts") { LinkAccountsRoute(navController)(this, it) }
        composable("diagnostics") { DiagnosticsRoute(navController)(this, it) }
        composable("profile") { ProfileSettingsRoute(navController)(this, it) }
        // The route reads the kind argument; a missing argument gives an empty kind.
        composable("profileAttribute/{kind}") { ProfileAttributeRoute(navController)(this, it) }
        // The field segment is part of the pattern, so only routes shaped like
        // "profileText/<something>" match this destination.
        composable("profileText/{field}") { ProfileTextRoute(navController)(this, it) }
        composable("badges") { OutboundBadgesRoute(navController)(this, it) }
        composable("travelMap") { TravelMapRoute(navController)(this, it) }
        composable("passport") { TravelPassportRoute(navController)(this, it) }
        composable("bugReport") { MeTabHostBugReportContent(navController)(this, it) }
        composable("admin") { MeTabHostAdminContent(navController)(this, it) }
    }
}

@Composable
fun MeScreen(onNavigate: (String) -> Unit, modifier: Modifier = Modifier) {
    // These values update only while the lifecycle is at least STARTED. Account and profile may be
    // null, and every read below allows for that.
    val account by SharedData.activeAccount.collectAsStateWithLifecycle()
    val profile by SharedData.activeProfile.collectAsStateWithLifecycle()
    val roles by SharedData.roles.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The flag survives recomposition but not a configuration change, because remember is used
    // rather than rememberSaveable, so an open dialog closes on rotation.
    val confirmSignOut = remember { mutableStateOf(false) }

    // The background is applied before verticalScroll, so it fills the viewport. The bottom
    // padding comes after the scroll, so it becomes extra space at the end of the scrolled
    // content.
    Column(
        modifier
            .background(OUTboundTheme.colors.groupedBackground)
            .verticalScroll(rememberScrollState())
            .padding(bottom = 32.dp)
    ) {
        // Header
        Column(
            Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The clip is applied to the box, so both the loaded image and the placeholder are
            // cropped to an 88dp circle.
            Box(Modifier.size(88.dp).clip(CircleShape), contentAlignment = Alignment.TopStart) {
                val imageURL = profile?.profileImageURL
                // isNullOrBlank treats null, an empty string and whitespace alike, and all three
                // show the person-icon placeholder instead of trying to load an image.
                if (!imageURL.isNullOrBlank()) {
                    SubcomposeAsyncImage(
                        model = imageURL,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(
                        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Filled.Person, null, tint = MaterialTheme.colorScheme.primary)
                    }
                }
            }
            // The name falls back in order: the account's name first, then the profile's, then the
            // literal. For example, a null account with a named profile shows the profile's name.
            Text(
                account?.displayName ?: profile?.displayName ?: "OUTbounder",
                style = MaterialTheme.typography.headlineSmall
            )
            // The email line is skipped when the account or its email is null. An empty email
            // still produces an empty Text.
            account?.email?.let {
                Text(it, color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.bodySmall)
            }
        }

        ListSection(title = "Profile") {
            ListRow("Profile & Visibility", icon = Icons.Filled.Visibility, onClick = { onNavigate("profile") })
            ListRowDivider()
            ListRow("Badges", icon = Icons.Filled.Badge, onClick = { onNavigate("badges") })
            ListRowDivider()
            ListRow("Travel Map", icon = Icons.Filled.Map, onClick = { onNavigate("travelMap") })
            ListRowDivider()
            ListRow("Passport", icon = Icons.Filled.Badge, onClick = { onNavigate("passport") })
        }

        ListSection(title = "Accounts") {
            ListRow("OUTbound Website Account", icon = Icons.Filled.Link, onClick = { onNavigate("linkAccounts") })
            ListRowDivider()
            // These rows have no action yet.
            ListRow("Notifications", icon = Icons.Filled.Notifications, onClick = { })
            ListRowDivider()
            ListRow("Location Sharing", icon = Icons.Filled.LocationOn, onClick = { })
        }

        // The role match ignores case, so "Admin" and "ADMIN" both qualify. An empty roles list
        // hides the Staff section, and this row is the only entry point to "admin" in this screen.
        if (roles.any { it.equals("admin", ignoreCase = true) }) {
            ListSection(title = "Staff") {
                ListRow("Admin", icon = Icons.Filled.AdminPanelSettings, onClick = { onNavigate("admin") })
            }
        }

        ListSection(title = "Support") {
            ListRow("Report a Problem", icon = Icons.Filled.BugReport, onClick = { onNavigate("bugReport") })
            ListRowDivider()
            ListRow("Diagnostics", icon = Icons.Filled.BugReport, onClick = { onNavigate("diagnostics") })
        }

        // SignOutRow receives the MutableState itself rather than its value, so a change it makes
        // is seen by the dialog check below.
        ListSection {
            SignOutRow(confirmSignOut)
        }
    }

    // The dialog sits outside the scrolling column and is shown for as long as the flag is true.
    // Dismissing it or pressing Cancel only clears the flag.
    if (confirmSignOut.value) {
        // Confirm clears the flag before launching, so the dialog closes at once. The sign-out
        // action is built and then invoked inside the composition-bound scope, which is cancelled
        // if MeScreen leaves composition.
        AlertDialog(
            onDismissRequest = { confirmSignOut.value = false },
            title = { SignOutDialogTitle() },
            text = { SignOutDialogText() },
            confirmButton = {
                TextButton(onClick = {
                    confirmSignOut.value = false
                    scope.launch { MeSignOutAction()() }
                }) { SignOutConfirmLabel() }
            },
            dismissButton = {
                TextButton(onClick = { confirmSignOut.value = false }) { SignOutCancelLabel() }
            }
        )
    }
}

/** Links the OUTbound website account to the active user. */
@Composable
fun LinkAccountsScreen(onBack: () -> Unit) {
    // A null user turns the Sign In button into a no-op through the early return@Button.
    val user by SharedData.activeUser.collectAsStateWithLifecycle()
    // The field values live only while this screen stays in composition, so leaving and returning
    // starts with empty fields.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // An empty message means nothing is shown below the button.
    val message = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = { BackBar("Link Account", onBack) }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "Sign in with the same username and password you use to manage your reservations on the OUTbound website.",
                color = OUTboundTheme.colors.secondaryLabel,
                style = MaterialTheme.typography.bodyMedium
            )
            OutlinedTextField(
                value = username.value, onValueChange = { username.value = it },
                modifier = Modifier.fillMaxWidth(), singleLine = true, label = { UsernameLabel() }
            )
            OutlinedTextField(
                value = password.value, onValueChange = { password.value = it },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                visualTransformation = PasswordVisualTransformation(), label = { PasswordLabel() }
            )
            // The busy flag is set before the coroutine starts, which disables the button
            // immediately and blocks a second submit. Nothing in this screen clears the flag; only
            // LinkAccountsSubmit, which holds busy, can re-enable the button.
            Button(
                onClick = {
                    val userId = user?.id ?: return@Button
                    busy.value = true
                    scope.launch {
                        // LinkAccountsSubmit receives the state holders, not their values, so it can
                        // update the message and busy flag after the request.
                        LinkAccountsSubmit(userId, username, password, message, busy)()
                    }
                },
                enabled = !busy.value && username.value.isNotBlank() && password.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { SignInLabel() }
            // takeIf returns null for an empty message, so no Text is emitted. A message
            // containing only spaces is still shown.
            message.value.takeIf { it.isNotEmpty() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
fun DiagnosticsScreen(onBack: () -> Unit) {
    // Both values are read once when the screen enters composition and are not refreshed while it
    // stays open.
    val swiftVersion = remember { OUTboundSwift.version() }
    val swiftAvailable = remember { OUTboundSwift.isAvailable }
    Scaffold(
        topBar = { BackBar("Diagnostics", onBack) }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Shared Swift core", style = MaterialTheme.typography.titleMedium)
            // When the core is available, its version string is shown in the success colour.
            // Otherwise the fallback sentence is shown in the destructive colour.
            Text(
                if (swiftAvailable) swiftVersion else "Not loaded — formatting will fall back to blanks",
                color = if (swiftAvailable) OUTboundTheme.colors.success else OUTboundTheme.colors.destructive,
                style = MaterialTheme.typography.bodyMedium
            )
            // The base URL is read from ApiConfig during composition and shown as it is.
            Text(
                "API: ${ApiConfig.baseUrl}",
                color = OUTboundTheme.colors.secondaryLabel,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                "Push configured: false",
                color = OUTboundTheme.colors.secondaryLabel,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * The dialog title, text and button labels are composables because AlertDialog and TextButton take
 * composable slot lambdas rather than plain strings.
 */
@Composable
private fun SignOutDialogTitle() {
    Text("Sign Out?")
}

@Composable
private fun SignOutDialogText() {
    Text("You'll need to sign in again to see your trips and chats.")
}

@Composable
private fun SignOutConfirmLabel() {
    // The destructive colour marks Sign Out as the dangerous choice next to the neutral Cancel
    // label.
    Text("Sign Out", color = OUTboundTheme.colors.destructive)
}

@Composable
private fun SignOutCancelLabel() {
    Text("Cancel")
}

/**
 * The username and password field labels are passed as the label slots of the two
 * OutlinedTextFields in LinkAccountsScreen.
 */
@Composable
private fun UsernameLabel() {
    Text("Username")
}

@Composable
private fun PasswordLabel() {
    Text("Password")
}

/**
 * The sign-in label is the content of the account-linking button, which greys out together with it
 * while it is disabled.
 */
@Composable
private fun SignInLabel() {
    Text("Sign In")
}
