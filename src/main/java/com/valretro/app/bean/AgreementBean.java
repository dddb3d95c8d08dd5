/*
 * Carries one txt string; no setter exists, so only reflection or deserialization fills it.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class AgreementBean implements Serializable {
    private String txt;

    public String getTxt() { return txt; }
}
