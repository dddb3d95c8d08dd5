/*
 * Id and title pair; the no-argument constructor leaves title null and id 0.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class FlowTag implements Serializable {
    private int id;
    private String title;

    public FlowTag() {
    }

    public FlowTag(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() { return title; }
}
