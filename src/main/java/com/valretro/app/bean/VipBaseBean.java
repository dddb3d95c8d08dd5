/*
 * Page wrapper over a List of T with page and pageJs, plus cion and vip ints and rmbtocion, text
 * and viptime strings.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class VipBaseBean<T> implements Serializable {
    private int cion;
    private List<T> list;
    private int page;
    private int pageJs;
    /**
     * rmbtocion is a string, so any arithmetic on it needs parsing first.
     */
    private String rmbtocion;
    private String text;
    private int vip;
    private String viptime;

    public int getCion() { return cion; }
    public List<T> getList() { return list; }
    public int getPage() { return page; }
    public int getPageJs() { return pageJs; }
    public String getRmbtocion() { return rmbtocion; }
    public String getText() { return text; }
    public int getVip() { return vip; }
    public String getViptime() { return viptime; }
}
