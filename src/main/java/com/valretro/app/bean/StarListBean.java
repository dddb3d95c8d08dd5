/*
 * A named group, with its own id, holding a list of Module entries.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class StarListBean implements Serializable {
    private int id;
    private String name;
    private List<Module> star;

    public int getId() { return id; }
    public String getName() { return name; }
    public List<Module> getStar() { return star; }

    /**
     * Module is also the element type of VideoBean.starlist, so a change here affects both.
     */
    public static class Module implements Serializable {
        private int id;
        private String name;
        private String pic;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getPic() { return pic; }
    }
}
