/*
 * Supplies button content typed to fit a Material3 button's RowScope slot.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of a "Save" text button.
 */
internal val ProfileEditorScreensLambda3: @Composable RowScope.() -> Unit =
    @Composable {
        // Renders a single Text child.
        Text("Save")
    }
