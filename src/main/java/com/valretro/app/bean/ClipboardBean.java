/*
 * Read-only record of a type string and three int ids, uid, aid and vid, each 0 when never set.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class ClipboardBean implements Serializable {
    private String type;
    private int uid;
    private int aid;
    private int vid;

    public String getType() { return type; }
    public int getUid() { return uid; }
    public int getAid() { return aid; }
    public int getVid() { return vid; }
}
