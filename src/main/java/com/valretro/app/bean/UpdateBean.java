package com.valretro.app.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    private int force;
    private int isUpdate;

    public int getForce() { return force; }
    public int getIsUpdate() { return isUpdate; }
}
