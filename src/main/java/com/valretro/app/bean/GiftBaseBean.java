package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Generic page wrapper over a List of T with page and pageJs, plus gift_num, gift_rank and the
 * counters my_gift_num, my_gift_poor and my_rank.
 */
public class GiftBaseBean<T> implements Serializable {
    /**
     * All counters are ints with no setters, so they read 0 unless filled.
     */
    private int gift_num;
    private int gift_rank;
    private List<T> list;
    private int my_gift_num;
    private int my_gift_poor;
    private int my_rank;
    private int page;
    private int pageJs;

    public int getGift_num() { return gift_num; }
    public int getGift_rank() { return gift_rank; }
    public List<T> getList() { return list; }
    public int getMy_gift_num() { return my_gift_num; }
    public int getMy_gift_poor() { return my_gift_poor; }
    public int getMy_rank() { return my_rank; }
    public int getPage() { return page; }
    public int getPageJs() { return pageJs; }
}
