/*
 * Read-only gift record, with the nested Data type carrying one more name.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class GiftBean implements Serializable {
    private String addtime;
    private String cion;
    private Data data;
    /**
     * giftName and the outer name are separate fields, and data.name is a third; data is null when
     * never filled.
     */
    private String giftName;
    private int id;
    private String name;
    private int num;
    private String pic;

    public String getAddtime() { return addtime; }
    public String getCion() { return cion; }
    public Data getData() { return data; }
    public String getGiftName() { return giftName; }
    public int getId() { return id; }
    public String getName() { return name; }
    public int getNum() { return num; }
    public String getPic() { return pic; }

    /**
     * Holds a single name string.
     */
    public static class Data implements Serializable {
        private String name;

        public String getName() { return name; }
    }
}
