/*
 * Groups a name and an int tplid with a list of Book entries; every field is read-only.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class BookType implements Serializable {
    private List<Book> books;
    private String name;
    private int tplid;

    public List<Book> getBooks() { return books; }
    public String getName() { return name; }
    public int getTplid() { return tplid; }
}
