/*
 * Read-only source entry with name, type and zname strings and an int star that reads 0 when never
 * set.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class SourceBean implements Serializable {
    private String name;
    private int star;
    private String type;
    private String zname;

    public String getName() { return name; }
    public int getStar() { return star; }
    public String getType() { return type; }
    public String getZname() { return zname; }
}
