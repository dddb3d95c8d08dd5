/*
 * Holds two lists, hot and love; Hot carries only a name, while Love carries id, name, pay, pic
 * and state.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class SearchBean implements Serializable {
    private List<Hot> hot;
    private List<Love> love;

    public List<Hot> getHot() { return hot; }
    public List<Love> getLove() { return love; }

    /**
     * Single-field name holder.
     */
    public static class Hot implements Serializable {
        private String name;

        public String getName() { return name; }
    }

    /**
     * All Love fields are read-only; id and pay read 0 when never set.
     */
    public static class Love implements Serializable {
        private int id;
        private String name;
        private int pay;
        private String pic;
        private String state;

        public int getId() { return id; }
        public String getName() { return name; }
        public int getPay() { return pay; }
        public String getPic() { return pic; }
        public String getState() { return state; }
    }
}
