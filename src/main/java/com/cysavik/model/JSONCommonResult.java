/*
 * Parses a response string into JSONResult<Object>, leaving data as Gson's generic maps, lists,
 * strings or numbers, and returns null when parsing throws JsonParseException.
 */
package com.cysavik.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JSONCommonResult {
    public static JSONResult<Object> fromJsonString(String strCaller) {
        try {
            Type type = new TypeToken<JSONResult<Object>>() {
            }.getType();
            return new Gson().fromJson(strCaller, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
