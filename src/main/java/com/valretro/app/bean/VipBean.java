/*
 * Read-only record of day and money ints and a payurl that starts empty, not null.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class VipBean implements Serializable {
    private int day;
    private int money;
    private String payurl = "";

    public int getDay() { return day; }
    public int getMoney() { return money; }
    public String getPayurl() { return payurl; }
}
