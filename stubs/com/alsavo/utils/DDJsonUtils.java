package com.alsavo.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** Replacement of the app framework (stubs/): JSON reading with Gson; "" or null on bad input. */
public class DDJsonUtils {
    public static final Gson GSON = new Gson();

    /** The value of key as text (objects and arrays as JSON). */
    public static String parseJsonBykey(String json, String key) {
        try {
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) {
                return "";
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static <T> T parseBean(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> ArrayList<T> parseList(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
