/*
 * Provides button content whose RowScope receiver matches Material3 button content slots.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of a "Cancel" text button.
 */
internal val ProfileEditorScreensLambda4: @Composable RowScope.() -> Unit = @Composable {
  // Composes one fixed Text child.
  Text("Cancel")
}
