/*
 * Decodes Profile with the app's shared ApiClient.json configuration and checks two things.
 * Missing keys fall back to the model's defaults. displayName takes the nickname, then the formal
 * name, then the fixed "OUTbounder", skipping blank values.
 */
package com.britevik.outbound.core.model

import com.britevik.outbound.core.api.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Profile as the API's JSON decodes into it through ApiClient.json, and the name it shows. */
class ProfileJsonTest {

    private fun decode(body: String): Profile = ApiClient.json.decodeFromString(Profile.serializer(), body)

    @Test
    fun missingKeysTakeTheDefaults() {
        val empty = decode("{}")
        assertEquals("", empty.id)
        assertTrue(empty.isNew)
        assertNull(empty.nickname)
        assertNull(empty.showName)
        assertEquals(emptyList<String>(), empty.pronouns)
        // An absent passenger-list flag counts as visible.
        assertTrue(empty.isVisibleInPassengerList)

        // By default kotlinx Json rejects unknown keys, so the "unknown" entry checks that
        // ApiClient.json accepts them. "_id" lands in id, and "showInPassengerList" in
        // isVisibleInPassengerList.
        val partial = decode(
            """{"_id":"p1","accountId":"a1","pronouns":["they"],"showInPassengerList":false,"heightMm":1800,"unknown":1}"""
        )
        assertEquals("p1", partial.id)
        assertEquals("a1", partial.accountId)
        assertEquals(listOf("they"), partial.pronouns)
        assertEquals(1800L, partial.heightMm)
        assertEquals(false, partial.isVisibleInPassengerList)
        assertNull(partial.bio)
        assertEquals(emptyList<String>(), partial.kink)
    }

    @Test
    fun displayNameFallsBackFromNicknameToFormalNameToOUTbounder() {
        assertEquals("Sky", decode("""{"nickname":"Sky","formalName":"Skyler Doe"}""").displayName)
        // A nickname made only of spaces counts as missing, so the formal name is used. When both
        // are blank, the next line gets the "OUTbounder" fallback.
        assertEquals("Skyler Doe", decode("""{"nickname":"  ","formalName":"Skyler Doe"}""").displayName)
        assertEquals("OUTbounder", decode("""{"nickname":"","formalName":" "}""").displayName)
        assertEquals("OUTbounder", decode("{}").displayName)
    }
}
