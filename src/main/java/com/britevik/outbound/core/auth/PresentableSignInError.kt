package com.britevik.outbound.core.auth

import android.util.Log

/** Returns the mapped message for the screen and leaves the technical detail in Logcat. */
fun presentableSignInError(error: Throwable): String {
    val message = SignInErrorMessage.from(error)
    // Passing error logs the stack trace too; the screen gets only the mapped text.
    Log.w("SignIn", "Showing \"${message.message}\" for: ${message.technicalDetail}", error)
    return message.message
}
