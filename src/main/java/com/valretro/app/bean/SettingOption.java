/*
 * Option record with icon, name and type, all without setters.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class SettingOption implements Serializable {
    private int icon;
    private String name;
    private int type;

    /**
     * No no-argument constructor exists, so every instance is built with all three values.
     */
    public SettingOption(int icon, String name, int type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }

    public int getIcon() { return icon; }
    public String getName() { return name; }
    public int getType() { return type; }
}
