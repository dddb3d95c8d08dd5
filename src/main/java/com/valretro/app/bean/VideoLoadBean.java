/*
 * Fully mutable record: every field has a getter and setter, so code can fill it field by field.
 * It keeps vid, jid and zid, vodNetworkUrl and vodUrl strings, vodName and vodPic, the counters
 * chapterNum, downState, fileNumber and loadNumber, and a fileSize string.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class VideoLoadBean implements Serializable {
    private int chapterNum;
    private int downState;
    private int fileNumber;
    /**
     * fileSize is a string, unlike the int counters around it.
     */
    private String fileSize;
    private int jid;
    private int loadNumber;
    /**
     * vid is a String here while VideoBean.vid is an int, so moving a value across needs
     * conversion, such as String.valueOf.
     */
    private String vid;
    /**
     * vodName and vodUrl start as empty strings on construction, while vodNetworkUrl and vodPic
     * start null.
     */
    private String vodName = "";
    private String vodNetworkUrl;
    private String vodPic;
    private String vodUrl = "";
    private int zid;

    public int getChapterNum() { return chapterNum; }
    public void setChapterNum(int chapterNum) { this.chapterNum = chapterNum; }
    public int getDownState() { return downState; }
    public void setDownState(int downState) { this.downState = downState; }
    public int getFileNumber() { return fileNumber; }
    public void setFileNumber(int fileNumber) { this.fileNumber = fileNumber; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public int getJid() { return jid; }
    public void setJid(int jid) { this.jid = jid; }
    public int getLoadNumber() { return loadNumber; }
    public void setLoadNumber(int loadNumber) { this.loadNumber = loadNumber; }
    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public String getVodName() { return vodName; }
    public void setVodName(String vodName) { this.vodName = vodName; }
    public String getVodNetworkUrl() { return vodNetworkUrl; }
    public void setVodNetworkUrl(String vodNetworkUrl) { this.vodNetworkUrl = vodNetworkUrl; }
    public String getVodPic() { return vodPic; }
    public void setVodPic(String vodPic) { this.vodPic = vodPic; }
    public String getVodUrl() { return vodUrl; }
    public void setVodUrl(String vodUrl) { this.vodUrl = vodUrl; }
    public int getZid() { return zid; }
    public void setZid(int zid) { this.zid = zid; }
}
