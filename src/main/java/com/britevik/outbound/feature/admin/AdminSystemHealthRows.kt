/*
 * Renders the read-only rows of the admin system health screen: the current user's email, the
 * profile display name, the auth state's wire value, the API base URL, and whether the shared
 * Swift core loaded, each separated by a 16dp divider.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.britevik.outbound.core.api.ApiConfig
import com.britevik.outbound.core.auth.AuthenticationState
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.User
import com.britevik.outbound.core.swift.OUTboundSwift
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListRowDivider

@Composable
internal fun AdminSystemHealthRows(
    userState: State<User?>,
    profileState: State<Profile?>,
    authState: State<AuthenticationState>,
) {
    // Reading each State's value here makes the rows recompose when it changes, and a null user or
    // profile shows "None".
    val user = userState.value
    ListRow("User", value = user?.email ?: "None")
    ListRowDivider(16.dp)
    val profile = profileState.value
    ListRow("Profile", value = profile?.displayName ?: "None")
    ListRowDivider(16.dp)
    ListRow("Auth state", value = authState.value.wire)
    ListRowDivider(16.dp)
    ListRow("API", value = ApiConfig.baseUrl)
    ListRowDivider(16.dp)
    ListRow(
        "Shared Swift core",
        value = if (OUTboundSwift.isAvailable) "loaded" else "unavailable",
    )
}
