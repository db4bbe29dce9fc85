/*
 * Wraps one shared Jackson ObjectMapper so callers turn JSON text into beans, lists or maps, and
 * beans back into JSON, without handling exceptions. Every failure comes back as null, except
 * jsonToList, which gives an empty list.
 */
package com.ixtatra.smarthome.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON by bean properties (names follow the getters, so get_id() is "_id"). Unknown keys are
 * ignored; JSON integers come back in maps as Integer. Bad input gives null (a list: empty).
 */
public class JsonUtils {

    /**
     * Built once and shared by every method; with USE_GETTERS_AS_SETTERS off, a collection
     * property that has no setter is not filled through its getter.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.USE_GETTERS_AS_SETTERS, false);

    public static <T> T jsonToObject(String json, Class<T> c) {
        try {
            return mapper.readValue(json, c);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> jsonToList(String json, Class<T> c) {
        try {
            // The element class is wrapped in a collection type so Jackson builds instances of c
            // rather than maps; the JSON literal null yields a null list, which falls through to
            // the empty list below.
            List<T> list = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(ArrayList.class, c));
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
        }
        return new ArrayList<T>();
    }

    public static Map<String, Object> jsonToMap(String json) {
        try {
            return mapper.readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            return null;
        }
    }

    public static String objectToJson(Object o) {
        try {
            return mapper.writeValueAsString(o);
        } catch (Exception e) {
            return null;
        }
    }
}
