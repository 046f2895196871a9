/*
 * Gson adapter that writes an enum as its constant name and reads it back by name, mapping unknown
 * names to null instead of failing the parse.
 */
package com.melsatra.insta360evo.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonEnumTypeAdapter<E extends Enum<E>> implements JsonSerializer<E>, JsonDeserializer<E> {

    private Class<E> mEnumClass;

    /**
     * The enum class is passed in because the type parameter is erased at run time, and
     * Enum.valueOf needs the class.
     */
    public GsonEnumTypeAdapter(Class<E> enumClass) {
        this.mEnumClass = enumClass;
    }

    @Override
    public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            String value = json.getAsString();
            // valueOf is case-sensitive, so "red" does not match RED and yields null.
            return Enum.valueOf(mEnumClass, value);
        } catch (IllegalArgumentException e) {
            // 未知的枚举值, 返回 null
        }
        return null;
    }

    @Override
    public JsonElement serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
        // A null value is written as null.
        if (src != null)
            return new JsonPrimitive(src.name());
        else
            return null;
    }

}
