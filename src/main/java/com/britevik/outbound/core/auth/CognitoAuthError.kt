/*
 * An Exception subclass that carries only a message, with no cause.
 */
package com.britevik.outbound.core.auth

class CognitoAuthError(message: String) : Exception(message)
