/*
 * Carries one cKey string, read-only, so only reflection or deserialization fills it.
 */
package com.valretro.app.bean;

import java.io.Serializable;

public class EmailKeyDataBean implements Serializable {
    private String cKey;

    public String getCKey() { return cKey; }
}
