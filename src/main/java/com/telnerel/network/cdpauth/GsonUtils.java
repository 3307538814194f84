/*
 * Shared Gson wrapper that parses a JSON response into BaseModel, with its data field typed as the
 * given class.
 */
package com.telnerel.network.cdpauth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {
    private static final GsonUtils INSTANCE = new GsonUtils();
    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> BaseModel<T> fromJson(String json, Class<T> dataClass) {
        // The runtime parameterized type keeps the data class, so data is not parsed into a
        // generic map.
        return gson.fromJson(json, TypeToken.getParameterized(BaseModel.class, dataClass).getType());
    }
}
