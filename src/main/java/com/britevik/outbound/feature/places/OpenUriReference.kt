/*
 * A callable bound to a receiver: calling it casts the receiver to UriHandler and opens the given
 * string.
 */
package com.britevik.outbound.feature.places

import androidx.compose.ui.platform.UriHandler
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenUriReference(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, UriHandler::class.java, "openUri", "openUri(Ljava/lang/String;)V", 0),
    (String) -> Any? {
    override fun invoke(p0: String) {
        (receiver as UriHandler).openUri(p0)
    }
}
