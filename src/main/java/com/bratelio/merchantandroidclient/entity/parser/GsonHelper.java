/*
 * Null-tolerant readers for one member of a JsonObject: each returns a fixed default when the
 * object, the member or its value is null. A last check tells whether a flag string counts as
 * usable.
 */
package com.bratelio.merchantandroidclient.entity.parser;

import com.google.gson.JsonObject;

public class GsonHelper {
    public static String getAsString(JsonObject element, String mem) {
        // A member that holds a JSON object still reaches getAsString, which throws for it.
        return (element == null || element.get(mem) == null || element.get(mem).isJsonNull()) ? "" : element.get(mem).getAsString();
    }

    public static int getAsInt(JsonObject element, String mem) {
        // -1 marks absence, so a missing member cannot be told apart from a real -1.
        return (element == null || element.get(mem) == null || element.get(mem).isJsonNull()) ? -1 : element.get(mem).getAsInt();
    }

    public static JsonObject getAsJsonObject(JsonObject element, String mem) {
        // Returns a fresh empty object when the member is absent, so callers can chain further
        // lookups without null checks.
        return (element == null || element.get(mem) == null || element.get(mem).isJsonNull()) ? new JsonObject() :
                element.get(mem).getAsJsonObject();
    }

    public static boolean isValidString(String value) {
        // Rejects null, the empty string and the exact text "false"; "False" or a single space
        // passes.
        return !(value == null || value.length() <= 0 || value.equals("false"));
    }
}
