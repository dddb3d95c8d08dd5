/*
 * Read-only entry of VideoBean.SourceList.ji with id, name, cion, pay, is_buy and playurl.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class VideoChapterBean implements Serializable {
    private int cion;
    /**
     * download_state is the only writable field; like the other ints it reads 0 when never set.
     */
    private int download_state;
    private int id;
    private int is_buy;
    private String name;
    private int pay;
    private String playurl;

    public int getCion() { return cion; }
    public int getDownload_state() { return download_state; }
    public void setDownload_state(int download_state) { this.download_state = download_state; }
    public int getId() { return id; }
    /**
     * Accessor named is_buy that returns an int, not a boolean.
     */
    public int is_buy() { return is_buy; }
    public String getName() { return name; }
    public int getPay() { return pay; }
    public String getPlayurl() { return playurl; }
}
