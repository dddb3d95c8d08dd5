/*
 * One comment with author fields, nested replies and zan state.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {
    private int cid;
    /**
     * Starts as "0" on construction; set_zan replaces it.
     */
    private String is_zan = "0";
    private String pic;
    /**
     * Holds further CommentBean entries, so replies nest to any depth.
     */
    private List<CommentBean> reply;
    private int reply_num;
    private String replyContent;
    private String time;
    private int uid;
    private String username;
    private String vname;
    /**
     * Also starts as "0" and is kept as a string, so counting needs parsing; setZanNUm replaces
     * it.
     */
    private String zanNUm = "0";

    public int getCid() { return cid; }
    /**
     * Accessor named is_zan rather than with a get prefix.
     */
    public String is_zan() { return is_zan; }
    public void set_zan(String is_zan) { this.is_zan = is_zan; }
    public String getPic() { return pic; }
    public List<CommentBean> getReply() { return reply; }
    public int getReply_num() { return reply_num; }
    public String getReplyContent() { return replyContent; }
    public String getTime() { return time; }
    public int getUid() { return uid; }
    public String getUsername() { return username; }
    public String getVname() { return vname; }
    public String getZanNUm() { return zanNUm; }
    public void setZanNUm(String zanNUm) { this.zanNUm = zanNUm; }
}
