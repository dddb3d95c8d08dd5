/*
 * Read-only record of a color string, a text string and an int time that reads 0 when never set.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class BarrageBean implements Serializable {
    private String color;
    private String text;
    private int time;

    public String getColor() { return color; }
    public String getText() { return text; }
    public int getTime() { return time; }
}
