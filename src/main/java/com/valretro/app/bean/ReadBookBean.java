/*
 * Read-only record with name, author, pic, chapter_name and addTime, all strings, so every field
 * is null when never set.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class ReadBookBean implements Serializable {
    private String addTime;
    private String author;
    private String chapter_name;
    private String name;
    private String pic;

    public String getAddTime() { return addTime; }
    public String getAuthor() { return author; }
    public String getChapter_name() { return chapter_name; }
    public String getName() { return name; }
    public String getPic() { return pic; }
}
