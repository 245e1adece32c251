/*
 * Shows the nickname row, which reports the fixed key "nickname" when tapped, and a visibility
 * toggle that saves the profile with showName set to the new value through saveProfileSettings in
 * the given scope.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.runtime.Composable

import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListRowDivider

import kotlinx.coroutines.CoroutineScope

@Composable
fun ProfileIdentityRows(current: Profile, onEditAttribute: (String) -> Unit, scope: CoroutineScope) {
    // A null nickname shows as empty text.
    ListRow(
        "Nickname",
        value = current.nickname.orEmpty(),
        showChevron = true,
        onClick = { onEditAttribute("nickname") }
    )
    ListRowDivider()
    VisibilityRow("Show my name", current.showName) { show ->
        saveProfileSettings(
            scope,
            current
        ) { it.copy(showName = show) }
    }
}
