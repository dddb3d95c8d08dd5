/*
 * Read-only record of a name, a time string and two ints, num and type.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {
    private String name;
    private int num;
    private String time;
    private int type;

    public String getName() { return name; }
    public int getNum() { return num; }
    public String getTime() { return time; }
    public int getType() { return type; }
}
