/*
 * Holds a page of rows as an org.json array so the bean can pass through both Gson and Java
 * serialization. Gson fills list through JsonList.Reader, which reads the value as a Gson tree and
 * reparses its JSON text into a JsonList. Java serialization writes list as that JSON text and
 * rebuilds it on read, so a null list comes back as null.
 */
package com.valretro.app.bean;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import org.json.JSONArray;
import org.json.JSONException;

public class ListResultBean<T> implements Serializable {
    private JsonList list;

    public JsonList getList() { return list; }

    /** Serialized, the rows travel as their JSON text: JSONArray is not Serializable. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(list == null ? null : list.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String rows = (String) in.readObject();
        try {
            list = rows == null ? null : new JsonList(rows);
        } catch (JSONException e) {
            // readObject may only throw IOException or ClassNotFoundException, so the checked
            // JSONException from malformed text is rethrown as InvalidObjectException.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /** The list as org.json rows; size() as callers count it. */
    @JsonAdapter(JsonList.Reader.class)
    public static class JsonList extends JSONArray {
        public JsonList(String json) throws JSONException { super(json); }

        public int size() { return length(); }

        /** Gson hands the rows over as they came. */
        static class Reader extends TypeAdapter<JsonList> {
            @Override
            public void write(JsonWriter out, JsonList value) throws IOException { out.jsonValue(String.valueOf(value)); }

            @Override
            public JsonList read(JsonReader in) throws IOException {
                try {
                    return new JsonList(JsonParser.parseReader(in).toString());
                } catch (JSONException e) {
                    throw new JsonParseException(e);
                }
            }
        }
    }
}
