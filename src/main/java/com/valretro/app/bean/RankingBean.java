/*
 * Read-only ranking entry: name, pic, an int num and an int vipGrade, both ints 0 when never set.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class RankingBean implements Serializable {
    private String name;
    private int num;
    private String pic;
    private int vipGrade;

    public String getName() { return name; }
    public int getNum() { return num; }
    public String getPic() { return pic; }
    public int getVipGrade() { return vipGrade; }
}
