/*
 * Fully mutable record: b_id, bookId, c_index, c_name, chapterId and url each have a getter and
 * setter, so code can fill one field by field.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class ChapterCacheBean implements Serializable {
    /**
     * b_id and bookId are separate int fields; setting one leaves the other unchanged.
     */
    private int b_id;
    private int bookId;
    private int c_index;
    private String c_name;
    private int chapterId;
    /**
     * Stays null until setUrl is called.
     */
    private String url;

    public int getB_id() { return b_id; }
    public void setB_id(int b_id) { this.b_id = b_id; }
    public int getBookId() { return bookId; }
    public void setBookId(int bookId) { this.bookId = bookId; }
    public int getC_index() { return c_index; }
    public void setC_index(int c_index) { this.c_index = c_index; }
    public String getC_name() { return c_name; }
    public void setC_name(String c_name) { this.c_name = c_name; }
    public int getChapterId() { return chapterId; }
    public void setChapterId(int chapterId) { this.chapterId = chapterId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
