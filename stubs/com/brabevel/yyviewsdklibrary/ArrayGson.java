// Stand-in for the maker's yyviewsdklibrary ArrayGson (not served by any registry): a JSON array to a List<T>, over gson.
package com.brabevel.yyviewsdklibrary;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ArrayGson {
    private final Gson mGson = new Gson();

    public <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return mGson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
