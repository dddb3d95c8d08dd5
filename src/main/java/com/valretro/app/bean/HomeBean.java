/*
 * Holds a notice string, an Ads block and a list of ModuleView sections, each with a name, a query
 * map and a VideoBean list.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeBean implements Serializable {
    private Ads ads;
    private List<ModuleView> list;
    private String notice;

    public Ads getAds() { return ads; }
    public List<ModuleView> getList() { return list; }
    public String getNotice() { return notice; }

    /**
     * Reuses VideoBean.Ad for both the banner and heng lists.
     */
    public static class Ads implements Serializable {
        private List<VideoBean.Ad> banner;
        private List<VideoBean.Ad> heng;

        public List<VideoBean.Ad> getBanner() { return banner; }
        public List<VideoBean.Ad> getHeng() { return heng; }
    }

    public static class ModuleView implements Serializable {
        private String name;
        /**
         * String keys to string values; null when never filled, not an empty map.
         */
        private Map<String,String> query;
        private List<VideoBean> vod;

        public String getName() { return name; }
        public Map<String,String> getQuery() { return query; }
        public List<VideoBean> getVod() { return vod; }
    }
}
