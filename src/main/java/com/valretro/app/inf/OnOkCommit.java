/*
 * No-argument callback with one abstract method, so a lambda can implement it.
 */
package com.valretro.app.inf;

/** 确认提交 */
public interface OnOkCommit {
    void commit();
}
