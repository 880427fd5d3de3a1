/*
 * Covers JsonUtils decoding through Gson and the typed field reads of JsonFields, which return a
 * default or null for a missing or mistyped field instead of throwing.
 */
package com.alravo.core.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class JsonHelpersTest {
    /**
     * A plain class with constructor properties, for Gson to fill by reflection.
     */
    class Peer(val id: String, val port: Int)

    @Test
    fun listsAndObjectsAreDecodedAndBadJsonGivesNull() {
        val peers = JsonParser.parseString("""[{"id":"a","port":1},null,{"id":"b","port":2}]""") as JsonArray
        /**
         * A JSON null element stays as null in its place rather than being skipped, so indices
         * match the source array.
         */
        val decoded = JsonUtils.parseList(peers, Peer::class.java)
        assertEquals(3, decoded.size)
        assertEquals("a", (decoded[0] as Peer).id)
        assertNull(decoded[1])
        assertEquals(2, (decoded[2] as Peer).port)

        assertEquals(7, (JsonUtils.fromJson("""{"id":"c","port":7}""", Peer::class.java) as Peer).port)
        /**
         * Malformed JSON yields null instead of an exception.
         */
        assertNull(JsonUtils.fromJson("{not json", Peer::class.java))
    }

    @Test
    fun fieldsAreReadByTypeWithDefaultsForMissingOnes() {
        val message = JsonUtils.fromJson(
            """{"action":"signal","ver":3,"ts":12345678901,"fatal":true,"data":{"x":1},"peers":["p"],"none":null}""",
            JsonObject::class.java
        ) as JsonObject
        assertEquals("signal", JsonFields.getString(message, "action"))
        assertEquals(3, JsonFields.getInt(message, "ver"))
        // 12345678901 is outside the Int range, so this value needs getLong.
        assertEquals(12345678901L, JsonFields.getLong(message, "ts"))
        assertEquals(true, JsonFields.getBoolean(message, "fatal"))
        assertEquals(1, JsonFields.getInt(JsonFields.getObject(message, "data"), "x"))
        assertEquals(1, JsonFields.getArray(message, "peers").size())

        // Reading an object field as a string gives null, as does reading a JSON null as an
        // object.
        assertNull(JsonFields.getString(message, "data"))
        assertNull(JsonFields.getObject(message, "none"))
        // A missing key gives an empty array, 0 or false.
        assertEquals(0, JsonFields.getArray(message, "missing").size())
        assertEquals(0, JsonFields.getInt(message, "missing"))
        assertFalse(JsonFields.getBoolean(message, "missing"))
        // toJson writes compact output with no spaces.
        assertEquals("""{"a":[1,2]}""", JsonFields.toJson(mapOf("a" to listOf(1, 2))))
    }
}
