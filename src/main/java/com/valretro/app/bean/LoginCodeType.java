/*
 * Carries one int regcode, 0 when never set, with no setter.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class LoginCodeType implements Serializable {
    private int regcode;

    public int getRegcode() { return regcode; }
}
