/*
 * Record with addtime, cid, cion and name writable, and day, pic, state, text, type and vid
 * read-only.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class ExchangeBean implements Serializable {
    private String addtime;
    private int cid;
    /**
     * cion is a string here, unlike the int cion in VideoChapterBean and VipBaseBean.
     */
    private String cion;
    /**
     * day, type and vid are ints and read 0 when never set.
     */
    private int day;
    private String name;
    private String pic;
    private String state;
    private String text;
    private int type;
    private int vid;

    public String getAddtime() { return addtime; }
    public void setAddtime(String addtime) { this.addtime = addtime; }
    public int getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }
    public String getCion() { return cion; }
    public void setCion(String cion) { this.cion = cion; }
    public int getDay() { return day; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPic() { return pic; }
    public String getState() { return state; }
    public String getText() { return text; }
    public int getType() { return type; }
    public int getVid() { return vid; }
}
