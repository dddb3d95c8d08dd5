/*
 * Read-only record of two ints, force and isUpdate, both 0 when never set, plus content and url
 * strings.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    private int force;
    private int isUpdate;
    private String content;
    private String url;

    public int getForce() { return force; }
    public int getIsUpdate() { return isUpdate; }
    public String getContent() { return content; }
    public String getUrl() { return url; }
}
