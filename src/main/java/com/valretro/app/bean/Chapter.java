/*
 * Chapter record with ids, name, pay and pic.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class Chapter implements Serializable {
    private int id;
    private int mid;
    private String name;
    private int pay;
    private String pic;
    private int zid;

    public int getId() { return id; }
    /**
     * id is the only field with a setter; mid, pay and zid read 0 when never set.
     */
    public void setId(int id) { this.id = id; }
    public int getMid() { return mid; }
    public String getName() { return name; }
    public int getPay() { return pay; }
    public String getPic() { return pic; }
    public int getZid() { return zid; }
}
