package com.britevik.outbound.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Icon for the guest sign-in action. */
internal val signInIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.Login,
        contentDescription = "Sign in",
    )
}
