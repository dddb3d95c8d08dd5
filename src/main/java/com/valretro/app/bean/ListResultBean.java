package com.valretro.app.bean;

import java.io.Serializable;
import org.json.JSONArray;

public class ListResultBean<T> implements Serializable {
    private JsonList list;

    public JsonList getList() { return list; }

    /** The list as org.json rows; size() as callers count it. */
    public static class JsonList extends JSONArray {
        public int size() { return length(); }
    }
}
