/*
 * Page wrapper over a List of T with page, pageJs and total, plus one Info header.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class TopicBaseBean<T> implements Serializable {
    private Info info;
    private List<T> list;
    private int page;
    private int pageJs;
    private int total;

    public Info getInfo() { return info; }
    public List<T> getList() { return list; }
    public int getPage() { return page; }
    public int getPageJs() { return pageJs; }
    public int getTotal() { return total; }

    /**
     * Info carries name, pic and an int fav; unlike Book.fav and VideoBean.fav it has no setter.
     */
    public static class Info implements Serializable {
        private String name;
        private int fav;
        private String pic;

        public String getName() { return name; }
        public int getFav() { return fav; }
        public String getPic() { return pic; }
    }
}
