/*
 * Fully mutable record with id, name, book_img, book_read_type, new_chapter and addTime; each
 * field has a getter and setter, so code can build one itself as well as receive it.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class BookBean implements Serializable {
    private String addTime;
    private String book_img;
    /**
     * An int, so it reads 0 until set.
     */
    private int book_read_type;
    private int id;
    private String name;
    private String new_chapter;

    public String getAddTime() { return addTime; }
    public void setAddTime(String addTime) { this.addTime = addTime; }
    public String getBook_img() { return book_img; }
    public void setBook_img(String book_img) { this.book_img = book_img; }
    public int getBook_read_type() { return book_read_type; }
    public void setBook_read_type(int book_read_type) { this.book_read_type = book_read_type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNew_chapter() { return new_chapter; }
    public void setNew_chapter(String new_chapter) { this.new_chapter = new_chapter; }
}
