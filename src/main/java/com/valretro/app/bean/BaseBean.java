/*
 * Generic page wrapper holding a List of T with page, pageJs and total counters.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class BaseBean<T> implements Serializable {
    private List<T> list;
    private int page;
    private int pageJs;
    private int total;

    public List<T> getList() { return list; }
    public int getPage() { return page; }
    /**
     * page is the one writable field; list, pageJs and total keep whatever was filled in.
     */
    public void setPage(int page) { this.page = page; }
    public int getPageJs() { return pageJs; }
    public int getTotal() { return total; }
}
