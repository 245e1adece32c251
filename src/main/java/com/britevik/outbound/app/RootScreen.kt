/*
 * Chooses the app's top-level screen from the shared authentication state and a saved onboarding
 * flag, and drives the content model's refreshes. Sign-in state from SharedData feeds a local tab
 * flag, which picks between the tabbed scaffold and the guest root once onboarding is finished. On
 * first composition it runs the model's setup once, then refreshes with false; later auth or
 * account changes refresh with true.
 */
package com.britevik.outbound.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.britevik.outbound.core.auth.AuthenticationState
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.feature.onboarding.OnboardingScreen
import com.britevik.outbound.ui.components.LocalPrefs

@Composable
fun RootScreen(model: ContentViewModel = viewModel()) {
    val authState by SharedData.authenticationState.collectAsStateWithLifecycle()
    val activeAccount by SharedData.activeAccount.collectAsStateWithLifecycle()
    val prefs = LocalPrefs.current
    // Seeded from prefs and saveable across recreation; the onboarding callback sets both, so the
    // choice persists and the screen switches at once.
    var onboardingComplete by rememberSaveable { mutableStateOf(prefs.onboardingComplete) }
    // Seeded from the current auth value so the first frame already picks the right root before
    // the effect below runs.
    var showsTabs by remember {
        mutableStateOf(SharedData.authenticationState.value == AuthenticationState.SIGNED_IN)
    }

    LaunchedEffect(authState) {
        when (authState) {
            AuthenticationState.SIGNED_IN -> showsTabs = true
            AuthenticationState.GUEST -> showsTabs = false
            // UNKNOWN and SIGNING_IN leave showsTabs unchanged, so the last chosen root stays
            // shown.
            AuthenticationState.UNKNOWN, AuthenticationState.SIGNING_IN -> Unit
        }
    }

    // One-time setup: load settings and restore the session before the first refresh.
    LaunchedEffect(Unit) {
        // didSetup lives in the view model's state, so a view model that outlives this composition
        // skips setup and only refreshes.
        if (model.state.value.didSetup) {
            model.refresh(false)
        } else {
            SharedData.loadSettings()
            SharedData.restoreSession()
            model.markSetupComplete()
            model.refresh(false)
        }
    }

    // Keyed on the account id, so switching accounts restarts this; signed in with a null account
    // refreshes nothing.
    LaunchedEffect(authState, activeAccount?.id) {
        when (authState) {
            AuthenticationState.SIGNED_IN -> if (activeAccount != null) model.refresh(true)
            AuthenticationState.GUEST -> model.refresh(true)
            AuthenticationState.UNKNOWN, AuthenticationState.SIGNING_IN -> Unit
        }
    }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        when {
            !onboardingComplete -> OnboardingScreen {
                prefs.onboardingComplete = true
                onboardingComplete = true
            }

            showsTabs -> AppTabScaffold(model)
            else -> GuestRoot(model)
        }
    }
}
