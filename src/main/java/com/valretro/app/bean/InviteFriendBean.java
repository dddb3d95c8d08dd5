/*
 * Holds invite data: two InviteUser lists, list and my, plus share_rules, share_text and
 * share_url.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InviteFriendBean implements Serializable {
    private List<InviteUser> list;
    /**
     * Starts as an empty ArrayList on construction while list starts null, so on a new object only
     * my can be iterated without a null check.
     */
    private List<InviteUser> my = new ArrayList<>();
    private List<String> share_rules;
    private String share_text;
    private String share_url;

    public List<InviteUser> getList() { return list; }
    public List<InviteUser> getMy() { return my; }
    public List<String> getShare_rules() { return share_rules; }
    public String getShare_text() { return share_text; }
    public String getShare_url() { return share_url; }

    public static class InviteUser implements Serializable {
        /**
         * Starts empty rather than null on construction.
         */
        private String nickname = "";
        private int nums;
        private int vipday;

        public String getNickname() { return nickname; }
        public int getNums() { return nums; }
        public int getVipday() { return vipday; }
    }
}
