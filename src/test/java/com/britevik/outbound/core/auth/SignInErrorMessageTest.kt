/*
 * Checks how SignInErrorMessage.from turns a failure into user text and a retry flag. An
 * ApiHttpException whose body names a Cognito error type takes that type's message. Status 429 is
 * throttled and retryable, while 404 is not retryable. Socket timeouts and other IOExceptions get
 * their own connection messages. A CognitoAuthError reading "Session expired" becomes the
 * expired-code text.
 */
package com.britevik.outbound.core.auth

import com.britevik.outbound.core.api.ApiHttpException
import java.io.IOException
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.britevik.outbound.stubs.AndroidKeyStoreStandIn
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which text a sign-in failure is shown with, and whether it may be retried. */
@RunWith(RobolectricTestRunner::class)
class SignInErrorMessageTest {

    companion object {
        // The application starts before each test; its SessionStore needs the Keystore stand-in.
        @BeforeClass @JvmStatic
        fun keystore() = AndroidKeyStoreStandIn.install()
    }

    @Test
    fun cognitoNamesWinOverStatusAndNetworkFailuresAreRetryable() {
        // The status is 400, but the __type named in the body decides the message, and the failure
        // is not retryable.
        val mismatch = SignInErrorMessage.from(ApiHttpException(400, """{"__type":"CodeMismatchException"}"""))
        assertEquals("That code doesn't match. Check the digits and try again.", mismatch.message)
        assertFalse(mismatch.isRetryable)

        val throttled = SignInErrorMessage.from(ApiHttpException(429, "slow down"))
        assertEquals("Too many attempts. Wait a minute, then try again.", throttled.message)
        assertTrue(throttled.isRetryable)
        assertFalse(SignInErrorMessage.from(ApiHttpException(404, "")).isRetryable)

        // SocketTimeoutException is itself an IOException, so it is checked apart from the plain
        // IOException below to show that it gets its own message.
        val timeout = SignInErrorMessage.from(SocketTimeoutException("timeout"))
        assertTrue(timeout.message.startsWith("That took too long"))
        assertTrue(timeout.isRetryable)
        assertEquals("The connection dropped partway through. Try again.",
            SignInErrorMessage.from(IOException("Connection reset by peer")).message)
        assertEquals("That code has expired. Ask for a new one.",
            SignInErrorMessage.from(CognitoAuthError("Session expired")).message)
    }
}
