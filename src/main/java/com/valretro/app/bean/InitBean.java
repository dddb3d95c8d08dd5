/*
 * Holds settings: agreement and privacy URLs, contact and share strings, a site string, a
 * SourceBean list, an UpdateBean and an AdsList. Every field is read-only.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class InitBean implements Serializable {
    /**
     * The chain adsList.banner leads to a Banner; each link is null when never filled, so each
     * step needs a null check before going deeper.
     */
    private AdsList adsList;
    private String agreement_url;
    private String contactEmail;
    private String privacy_url;
    private String qq;
    private String shareText;
    private String shareUrl;
    private String site;
    /**
     * Same SourceBean type as Book.source.
     */
    private List<SourceBean> source;
    private UpdateBean updateBean;

    public AdsList getAdsList() { return adsList; }
    public String getAgreement_url() { return agreement_url; }
    public String getContactEmail() { return contactEmail; }
    public String getPrivacy_url() { return privacy_url; }
    public String getQq() { return qq; }
    public String getShareText() { return shareText; }
    public String getShareUrl() { return shareUrl; }
    public String getSite() { return site; }
    public List<SourceBean> getSource() { return source; }
    public UpdateBean getUpdateBean() { return updateBean; }

    public static class AdsList implements Serializable {
        private Banner banner;

        public Banner getBanner() { return banner; }
    }

    /**
     * Pairs an int type, 0 when never set, with an appid string.
     */
    public static class Banner implements Serializable {
        private int type;
        private String appid;

        public int getType() { return type; }
        public String getAppid() { return appid; }
    }
}
