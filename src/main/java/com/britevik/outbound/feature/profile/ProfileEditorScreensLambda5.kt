package com.britevik.outbound.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of a "Save" text button.
 */
internal val ProfileEditorScreensLambda5: @Composable RowScope.() -> Unit = @Composable {
  // Duplicates ProfileEditorScreensLambda3; editing one label leaves the other unchanged.
  Text("Save")
}
