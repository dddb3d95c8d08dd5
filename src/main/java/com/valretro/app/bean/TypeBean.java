/*
 * A serializable bean holding an integer id and a name, each with a plain getter and setter.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class TypeBean implements Serializable {
    private int id;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
