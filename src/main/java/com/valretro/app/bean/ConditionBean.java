/*
 * A named group of Item entries held in the type list.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class ConditionBean implements Serializable {
    private String name;
    private List<Item> type;

    public String getName() { return name; }
    public List<Item> getType() { return type; }

    /**
     * Each Item carries a name plus a parKey and parVal string pair, all read-only.
     */
    public static class Item implements Serializable {
        private String name;
        private String parKey;
        private String parVal;

        public String getName() { return name; }
        public String getParKey() { return parKey; }
        public String getParVal() { return parVal; }
    }
}
