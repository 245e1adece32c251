/*
 * Links an external account by building a Keychain for the signed-in user from the typed username
 * and password. It POSTs that Keychain to the keychains endpoint, decodes the reply, then reloads
 * that user's keychains through SharedData. It reports the outcome through shared Compose state by
 * setting a message and clearing the busy flag.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Keychain

internal class LinkAccountsSubmit(
    private val userId: String,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
    private val message: MutableState<String>,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        val result = runCatching {
            // The username is trimmed but the password is sent exactly as typed.
            val body = ApiClient.json.encodeToString(
                Keychain.serializer(),
                Keychain(
                    label = "OUTbound Website",
                    service = "rezmagic",
                    principal = username.value.trim(),
                    credentials = password.value,
                    userId = userId,
                ),
            )
            val response = ApiClient.rawSend("POST", "keychains", body)
            // Decoding validates the response; the decoded keychain itself is not used.
            ApiClient.json.decodeFromString(Keychain.serializer(), response)
            // A throw here makes the whole result a failure, even if the POST already succeeded.
            SharedData.loadRezMagicKeychains(userId)
        }
        // Only clear the typed password on success — a failed link keeps
        // the entered values in place.
        if (result.isSuccess) {
            message.value = "Linked. Your trips will appear shortly."
            password.value = ""
        }
        if (result.exceptionOrNull() != null) {
            message.value = "Couldn't link that account. Check the details and try again."
        }
        // Cleared on success and failure alike.
        busy.value = false
    }
}
