/*
 * Holds one video with nested Ads, Ad, Proved, SourceList, VideoUser and Watch types. lovelist
 * holds more VideoBean entries, so the type nests into itself, and starlist reuses
 * StarListBean.Module. Playback data runs from play, a SourceList list, down to each SourceList's
 * ji list of VideoChapterBean. Only fav, name, pay, pic, picx, share_url, state and vid have
 * setters; the rest are read-only.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class VideoBean implements Serializable {
    private String actor;
    private Ads ads;
    private String director;
    /**
     * down, duration, fav, pay and vid are ints that read 0 when never set.
     */
    private int down;
    private int duration;
    private int fav;
    /**
     * hits, score and year are strings, so numeric use needs parsing first.
     */
    private String hits;
    /**
     * Each element is itself a VideoBean, and an element's own lovelist may hold more.
     */
    private List<VideoBean> lovelist;
    private String name;
    private int pay;
    private String pic;
    private String picx;
    private List<SourceList> play;
    private Proved proved;
    private String score;
    private String share_text;
    private String share_url;
    private List<StarListBean.Module> starlist;
    private String state;
    private List<String> tags;
    private String text;
    private String type;
    private VideoUser user;
    private int vid;
    private Watch watch;
    private String year;

    public String getActor() { return actor; }
    public Ads getAds() { return ads; }
    public String getDirector() { return director; }
    public int getDown() { return down; }
    public int getDuration() { return duration; }
    public int getFav() { return fav; }
    public void setFav(int fav) { this.fav = fav; }
    public String getHits() { return hits; }
    public List<VideoBean> getLovelist() { return lovelist; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPay() { return pay; }
    public void setPay(int pay) { this.pay = pay; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getPicx() { return picx; }
    public void setPicx(String picx) { this.picx = picx; }
    public List<SourceList> getPlay() { return play; }
    public Proved getProved() { return proved; }
    public String getScore() { return score; }
    public String getShare_text() { return share_text; }
    public String getShare_url() { return share_url; }
    public void setShare_url(String share_url) { this.share_url = share_url; }
    public List<StarListBean.Module> getStarlist() { return starlist; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public List<String> getTags() { return tags; }
    public String getText() { return text; }
    public String getType() { return type; }
    public VideoUser getUser() { return user; }
    public int getVid() { return vid; }
    public void setVid(int vid) { this.vid = vid; }
    public Watch getWatch() { return watch; }
    public String getYear() { return year; }

    /**
     * Two lists of Ad, heng and player, each null when never filled.
     */
    public static class Ads implements Serializable {
        private List<Ad> heng;
        private List<Ad> player;

        public List<Ad> getHeng() { return heng; }
        public List<Ad> getPlayer() { return player; }
    }

    /**
     * Shared ad entry also used by HomeBean.Ads, so a field added here reaches both.
     */
    public static class Ad implements Serializable {
        private String pic;
        private int time;
        private String url;

        public String getPic() { return pic; }
        public int getTime() { return time; }
        public String getUrl() { return url; }
    }

    /**
     * Holds init and time ints; time alone has a setter, so code can change it after filling.
     */
    public static class Proved implements Serializable {
        private int init;
        private int time;

        public int getInit() { return init; }
        public int getTime() { return time; }
        public void setTime(int time) { this.time = time; }
    }

    /**
     * One named source with an id and a ji list of VideoChapterBean entries.
     */
    public static class SourceList implements Serializable {
        private int id;
        private List<VideoChapterBean> ji;
        private String name;

        public int getId() { return id; }
        public List<VideoChapterBean> getJi() { return ji; }
        public String getName() { return name; }
    }

    /**
     * Carries only a vip int.
     */
    public static class VideoUser implements Serializable {
        private int vip;

        public int getVip() { return vip; }
    }

    /**
     * Holds duration, jid and zid ints, separate from the outer duration field.
     */
    public static class Watch implements Serializable {
        private int duration;
        private int jid;
        private int zid;

        public int getDuration() { return duration; }
        public int getJid() { return jid; }
        public int getZid() { return zid; }
    }
}
