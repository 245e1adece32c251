/*
 * Shows a bottom sheet that first fetches which sign-in methods are enabled, then offers an
 * emailed one-time code, an Apple button, or both. The email path has two stages held in local
 * state: requesting a code sets codeSent, which locks the email field and swaps the request button
 * for a code field and a Verify button. Each email step runs through attempt, which owns the
 * shared busy and error state. The Apple button instead leaves the app by opening the authorize
 * URL that appleHostedUiUri builds.
 */
package com.britevik.outbound.feature.onboarding

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.auth.AuthConfig
import com.britevik.outbound.core.auth.CognitoAuthService
import com.britevik.outbound.core.auth.CognitoConfig
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.auth.presentableSignInError
import kotlinx.coroutines.launch

/**
 * The sign-in sheet: an emailed one-time code, or Sign in with Apple through the Cognito hosted UI,
 * whichever the backend's auth config enables. Apple's redirect comes back to MainActivity, which
 * completes the sign-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignInSheet(onDismiss: () -> Unit, onSignedIn: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Null means the config is still loading, and the sheet shows only its title and a spinner
    // until it is set.
    var config by remember { mutableStateOf<AuthConfig?>(null) }
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var codeSent by remember { mutableStateOf(false) }
    // Shared by both email steps: while true, the request and Verify buttons are disabled and a
    // spinner shows under the options.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the config is fetched once each time the sheet enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { config = CognitoAuthService.fetchAuthConfig() }

    // Runs one step of the flow, showing the mapped message when it fails.
    fun attempt(step: suspend () -> Unit) {
        // Both values change before the coroutine starts, so an earlier error message clears as
        // soon as a new step begins.
        busy = true
        error = null
        scope.launch {
            try {
                // codeSent = true and onSignedIn() sit inside the step after the call, so they run
                // only if that call returns without throwing.
                step()
            } catch (e: Exception) {
                // The failure becomes a display message and the typed email and code stay in place
                // for a retry.
                error = presentableSignInError(e)
            } finally {
                // Cleared in finally, so the buttons re-enable after success and failure alike.
                busy = false
            }
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Sign in to OUTbound", style = MaterialTheme.typography.titleLarge)
            // Copied into a local val so the smart cast to non-null holds for the rest of the
            // Column content.
            val options = config
            if (options == null) {
                CircularProgressIndicator()
                // Leaves only the Column's content early, so nothing below the spinner is composed
                // while the config is null.
                return@Column
            }
            if (options.email) {
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it.trim() },
                    label = { Text("Email") },
                    singleLine = true,
                    enabled = !codeSent,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth(),
                )
                if (!codeSent) {
                    // A rough check only: any text containing "@", such as "a@", enables the
                    // button.
                    Button(
                        onClick = { attempt { CognitoAuthService.requestOtp(email); codeSent = true } },
                        enabled = email.contains("@") && !busy,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Email me a code") }
                } else {
                    // Once codeSent is true this field replaces the request button, and the email
                    // field above stays disabled.
                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it.trim() },
                        label = { Text("Code") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // onSignedIn runs only after signInWithOtp returns; the sheet is not dismissed
                    // here, so closing it is left to the caller.
                    Button(
                        onClick = { attempt { SharedData.signInWithOtp(email, code); onSignedIn() } },
                        enabled = code.isNotEmpty() && !busy,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Verify") }
                }
            }
            if (options.apple) {
                // Not wrapped in attempt, so busy and error are untouched and no spinner shows
                // while the browser is open.
                OutlinedButton(
                    onClick = { uriHandler.openUri(appleHostedUiUri()) },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Sign in with Apple") }
            }
            if (busy) CircularProgressIndicator()
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** The Cognito hosted UI's authorize URL for Apple, redirecting back to the app. */
private fun appleHostedUiUri(): String =
    Uri.parse("${CognitoConfig.COGNITO_DOMAIN}/oauth2/authorize").buildUpon()
        .appendQueryParameter("identity_provider", "SignInWithApple")
        .appendQueryParameter("response_type", "code")
        .appendQueryParameter("client_id", CognitoConfig.CLIENT_ID)
        .appendQueryParameter("redirect_uri", CognitoConfig.APP_REDIRECT_URI)
        .appendQueryParameter("scope", "openid email profile")
        .build().toString()
