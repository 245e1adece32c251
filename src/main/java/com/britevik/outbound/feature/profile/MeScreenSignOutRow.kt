/*
 * Renders the profile sign-out list row, which only raises a shared confirmation flag rather than
 * signing out itself.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.theme.OUTboundTheme

/**
 * Destructive-tinted "Sign Out" row; tapping it asks for sign-out confirmation.
 */
@Composable
internal fun SignOutRow(confirmSignOut: MutableState<Boolean>) {
    // The row never sets the flag back to false.
    ListRow(
        icon = Icons.AutoMirrored.Filled.Logout,
        title = "Sign Out",
        tint = OUTboundTheme.colors.destructive,
        onClick = { confirmSignOut.value = true },
    )
}
