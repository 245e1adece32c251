package com.britevik.outbound.core.chat

/**
 * The id is inserted verbatim, e.g. "42" gives "outbound:conversation:42".
 */
object ChatChannels {
    /** One channel per conversation. */
    fun conversation(conversationId: String): String =
        "outbound:conversation:$conversationId"
}
