/*
 * A serializable user record read through getters, with setters only for icon, id, login state,
 * nickname, sex, tel, token and vip. Sign-in entries sit in the nested SignIn type, each holding
 * cion and day.
 */
package com.valretro.app.bean;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    private int cion;
    private int icon;
    private int id;
    /**
     * The login flag is reached through both isLogin() and getLogin(), which return this same
     * field; setLogin() is its one writer in this class.
     */
    private boolean isLogin;
    private String nickname;
    private String payurl;
    private String pic;
    private int qdday;
    /**
     * getQdlist() hands back this list itself, so a caller's changes show in the user; the field
     * starts null.
     */
    private List<SignIn> qdlist;
    private int qdnum;
    private int qdznum;
    private int sex;
    /**
     * tel and token start as empty strings rather than null, so reads before any set give a
     * non-null value unless a null is stored later.
     */
    private String tel = "";
    private int ticket;
    private String token = "";
    private int vip;
    private String viptime;
    private int year_vip;

    public int getCion() { return cion; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public boolean isLogin() { return isLogin; }
    public boolean getLogin() { return isLogin; }
    public void setLogin(boolean isLogin) { this.isLogin = isLogin; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getPayurl() { return payurl; }
    public String getPic() { return pic; }
    public int getQdday() { return qdday; }
    public List<SignIn> getQdlist() { return qdlist; }
    public int getQdnum() { return qdnum; }
    public int getQdznum() { return qdznum; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public int getTicket() { return ticket; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int getVip() { return vip; }
    public void setVip(int vip) { this.vip = vip; }
    public String getViptime() { return viptime; }
    public int getYear_vip() { return year_vip; }

    public static class SignIn implements Serializable {
        private int cion;
        private int day;

        public int getCion() { return cion; }
        public int getDay() { return day; }
    }
}
