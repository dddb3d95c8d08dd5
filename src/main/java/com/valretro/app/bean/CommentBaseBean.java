/*
 * Page wrapper like BaseBean that also carries one CommentBean alongside the List of T and its
 * page, pageJs and total counters; nothing here has a setter.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBaseBean<T> implements Serializable {
    private CommentBean comment;
    private List<T> list;
    private int page;
    private int pageJs;
    private int total;

    public CommentBean getComment() { return comment; }
    public List<T> getList() { return list; }
    public int getPage() { return page; }
    public int getPageJs() { return pageJs; }
    public int getTotal() { return total; }
}
