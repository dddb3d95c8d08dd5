/*
 * Holds one book with nested Bottom, BottomBook and BookUser types plus lists of Chapter,
 * SourceBean and tag strings. Most fields are read-only, so reflection or deserialization fills
 * them; id, name, pic, fav and listChapter have setters, so code can also build or patch a Book
 * itself. Every type reachable from it implements Serializable, which Java serialization needs for
 * each object in the graph.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class Book implements Serializable {
    private String author;
    private Bottom bottom;
    /**
     * Int fields such as chapterId, cid and pay read 0 when never set, which callers cannot tell
     * apart from a real 0.
     */
    private int chapterId;
    private int cid;
    private String cion;
    private String cion_poor_month;
    private String cion_rank_month;
    private int fav;
    /**
     * hits, hitsD, hitsS, score, nums and textNum are strings, so any arithmetic on them needs
     * parsing first.
     */
    private String hits;
    private String hitsD;
    private String hitsS;
    private int id;
    /**
     * Stays null until filled or set through setListChapter.
     */
    private List<Chapter> listChapter;
    private String name;
    private String nums;
    private int pay;
    private String pic;
    private String picBanner;
    private String recordName;
    private String score;
    private List<SourceBean> source;
    private String state;
    private List<String> tags;
    private String text;
    private String textNum;
    private String ticket_poor_month;
    private int ticket_rank;
    private String ticket_rank_month;
    private String updateTime;
    private BookUser user;
    private int ycion;
    private int yticket;
    private int zan;
    private int zid;
    private String zName;

    public String getAuthor() { return author; }
    public Bottom getBottom() { return bottom; }
    public int getChapterId() { return chapterId; }
    public int getCid() { return cid; }
    public String getCion() { return cion; }
    public String getCion_poor_month() { return cion_poor_month; }
    public String getCion_rank_month() { return cion_rank_month; }
    public int getFav() { return fav; }
    /**
     * fav is one of the few fields code may change after the object is filled.
     */
    public void setFav(int fav) { this.fav = fav; }
    public String getHits() { return hits; }
    public String getHitsD() { return hitsD; }
    public String getHitsS() { return hitsS; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public List<Chapter> getListChapter() { return listChapter; }
    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getListChapter.
     */
    public void setListChapter(List<Chapter> listChapter) { this.listChapter = listChapter; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNums() { return nums; }
    public int getPay() { return pay; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getPicBanner() { return picBanner; }
    public String getRecordName() { return recordName; }
    public String getScore() { return score; }
    public List<SourceBean> getSource() { return source; }
    public String getState() { return state; }
    public List<String> getTags() { return tags; }
    public String getText() { return text; }
    public String getTextNum() { return textNum; }
    public String getTicket_poor_month() { return ticket_poor_month; }
    public int getTicket_rank() { return ticket_rank; }
    public String getTicket_rank_month() { return ticket_rank_month; }
    public String getUpdateTime() { return updateTime; }
    public BookUser getUser() { return user; }
    public int getYcion() { return ycion; }
    public int getYticket() { return yticket; }
    public int getZan() { return zan; }
    public int getZid() { return zid; }
    public String getZName() { return zName; }

    /**
     * Wrapper around a BottomBook list, which is null when never filled.
     */
    public static class Bottom implements Serializable {
        private List<BottomBook> list;

        public List<BottomBook> getList() { return list; }
    }

    /**
     * Lighter book record with only id, name and pic.
     */
    public static class BottomBook implements Serializable {
        private int id;
        private String name;
        private String pic;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getPic() { return pic; }
    }

    /**
     * Holds cion and ticket, both as strings and read-only.
     */
    public static class BookUser implements Serializable {
        private String cion;
        private String ticket;

        public String getCion() { return cion; }
        public String getTicket() { return ticket; }
    }
}
