/*
 * Collects a user's problem report on a Compose screen and posts it as JSON to the support/report
 * endpoint. The summary, details, diagnostics opt-in and send progress are kept in remembered
 * state. The diagnostics text is built from Build fields and the shared core version. The Send
 * button launches a coroutine on the screen's scope that serializes a BugReport and sends it
 * through ApiClient.rawSend. It then either marks the report sent and clears the fields, or shows
 * an error line.
 */
package com.britevik.outbound.feature.support

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.swift.OUTboundSwift
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

/**
 * Bug report screen. POSTs support/report.
 */
@Composable
fun BugReportScreen(onBack: () -> Unit) {
    // The state is collected with lifecycle awareness, and the send coroutine reads account when
    // it builds the body, so a null account sends a null email.
    val account by SharedData.activeAccount.collectAsStateWithLifecycle()
    var summary by remember { mutableStateOf("") }
    var detail by remember { mutableStateOf("") }
    // Diagnostics are included by default, and the switch below is the only way to turn them off.
    var includeDiagnostics by remember { mutableStateOf(true) }
    // While true, this disables the button for the length of a request, so a double tap cannot
    // start a second POST.
    var sending by remember { mutableStateOf(false) }
    var sent by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // remember with no keys builds this text once while the screen stays in composition, so the
    // same string is previewed and sent.
    val diagnostics = remember {
        buildString {
            appendLine("App: 1.3 (491)")
            appendLine("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Shared core: ${OUTboundSwift.version()}")
            appendLine("Push configured: false")
        }
    }

    Scaffold(topBar = { BackBar("Report a Problem", onBack) }) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (sent) Text(
                "Thanks — we've got it. If we need more detail we'll email you.",
                color = OUTboundTheme.colors.success,
                style = MaterialTheme.typography.bodyLarge,
            )
            // Editing the summary clears any earlier error; editing the details field does not.
            OutlinedTextField(summary, { summary = it; error = null }, label = { Text("What happened?") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(detail, { detail = it }, label = { Text("Steps that led there (optional)") }, modifier = Modifier.fillMaxWidth(), minLines = 5)
            // Read-only diagnostics preview — the user always sees + chooses.
            ListRow(
                title = "Include device details",
                subtitle = if (includeDiagnostics) diagnostics.trim() else "Nothing about your device will be sent",
                trailing = { Switch(includeDiagnostics, { includeDiagnostics = it }) },
            )
            // The button is enabled only when no send is running and the summary has
            // non-whitespace text. For example, a summary of three spaces keeps it disabled, and
            // trim() below strips surrounding blanks before sending.
            Button(
                onClick = {
                    sending = true
                    scope.launch {
                        // The body is serialized before the request. takeIf yields null when the
                        // switch is off, so the report then carries no device text.
                        val body = ApiClient.json.encodeToString(
                            BugReport(summary.trim(), detail.trim(), diagnostics.takeIf { includeDiagnostics }, account?.email, "android"),
                        )
                        // runCatching turns any exception thrown by rawSend into a failure result
                        // instead of ending the coroutine with it. The returned value is not read.
                        val result = runCatching {
                            ApiClient.rawSend("POST", "support/report", body)
                        }
                        // On success the fields are emptied, which disables the button until a new
                        // summary is typed, and sent keeps the thanks text on screen.
                        if (result.isSuccess) {
                            sent = true
                            summary = ""
                            detail = ""
                        } else error = "Couldn't send that just now. It'll work again once you're back in range."
                        // This is reset after both branches, so the button enables again after
                        // either success or failure.
                        sending = false
                    }
                },
                enabled = !sending && summary.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Send report") }
            // The message is shown below the button until the summary is edited.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
