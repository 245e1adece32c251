package com.britevik.outbound.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Reading this outside ProvidePrefs throws.
 */
val LocalPrefs = compositionLocalOf<Prefs> { error("No Prefs provided") }

/**
 * Provides the shared `Prefs` to the Compose tree,
 * so views can access it via `LocalPrefs.current`.
 */
@Composable
fun ProvidePrefs(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Keyed on context, so a new context repeats the lookup.
    val prefs = remember(context) {
        // Retrieve the existing Prefs instance or initialize it.
        runCatching { Prefs.shared }.getOrElse {
            // Runs only when Prefs.shared threw, meaning init() has not run yet.
            Prefs.init(context)
            Prefs.shared
        }
    }
    CompositionLocalProvider(LocalPrefs provides prefs, content = content)
}
