/*
 * Deserializes JSON text into objects of one fixed class with Gson, either as a single object or
 * as a list. Parse failures are caught and logged through DebugLog instead of thrown, so callers
 * get null for a single object or an empty list.
 */
package com.teldenex.urnik.util;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonLoader<T> {
    private Gson converter;
    private Class<T> type;

    private static class LoadResult {
        public boolean success;
    }

    public JsonLoader(Class<T> type) {
        this.type = type;
        converter = new Gson();
    }

    public T fromJson(String json) {
        return fromJson(json, null);
    }

    /**
     * When result is given, it records whether Gson finished without an exception.
     */
    public T fromJson(String json, LoadResult result) {
        T obj = null;
        try {
            obj = converter.fromJson(json, type);
            if(result != null)
                result.success = true;
        }
        catch(Exception ex) {
            new DebugLog().logError(ex.toString());
            if(result != null)
                result.success = false;
        }
        return obj;
    }

    public ArrayList<T> fromJsonList(String json) {
        ArrayList<T> list = new ArrayList<>();
        // Passing a ParameterizedType for List<T> lets Gson build elements of type T rather than
        // generic maps.
        ListType listType = new ListType(type);
        try {
            // On failure, the empty list created above is returned.
            list = converter.fromJson(json, listType);
        }
        catch(Exception ex) {
            new DebugLog().logError(ex.toString());
        }
        return list;
    }

    // Describes List<elementType> so that a typed list can be deserialized
    private static class ListType<T> implements ParameterizedType {
        private Class<T> elementType;

        public ListType(Class<T> elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] {elementType};
        }

        @Override
        public Type getOwnerType() {
            // List is a top-level type, so it has no owner.
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

    }
}
