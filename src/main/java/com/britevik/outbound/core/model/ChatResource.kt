/*
 * Names the two chat resources, conversations and messages, as string constants.
 */
package com.britevik.outbound.core.model

/** Chat resource names. */
object ChatResource {
    const val CONVERSATIONS = "conversations"
    const val MESSAGES = "messages"
}
