/*
 * Read-only record of text, reply_text, addtime and two ints, id and reply.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class FeedbackBean implements Serializable {
    private String addtime;
    private int id;
    /**
     * reply is an int separate from reply_text; it reads 0 when never set.
     */
    private int reply;
    private String reply_text;
    private String text;

    public String getAddtime() { return addtime; }
    public int getId() { return id; }
    public int getReply() { return reply; }
    public String getReply_text() { return reply_text; }
    public String getText() { return text; }
}
