/*
 * Wraps a single Gson instance per converter to turn JSON text into an object of a caller-given
 * reflective Type, and objects back into JSON.
 */
package com.lanrerio.bd.daffodil.network;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonConverter {

    Gson gson;

    public JsonConverter (Context context) {
        gson = new Gson();
    }

    /**
     * The result is typed as Object, so callers must cast it to the Type they passed.
     */
    public Object fromJson(String jsonData, Type type) {
        return gson.fromJson(jsonData, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
