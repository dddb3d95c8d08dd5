/*
 * Read-only profile record: id, name, pic, city, constellation, nationality, and share_text and
 * share_url strings, like the VideoBean fields of the same names.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class StarBean implements Serializable {
    private String city;
    private String constellation;
    /**
     * id is the only int; every string field stays null when never filled.
     */
    private int id;
    private String name;
    private String nationality;
    private String pic;
    private String share_text;
    private String share_url;

    public String getCity() { return city; }
    public String getConstellation() { return constellation; }
    public int getId() { return id; }
    public String getName() { return name; }
    public String getNationality() { return nationality; }
    public String getPic() { return pic; }
    public String getShare_text() { return share_text; }
    public String getShare_url() { return share_url; }
}
