/*
 * Single-method callback taking a List of strings, so a lambda can implement it.
 */
package com.valretro.app.inf;

import java.util.List;

/** 多选结果 */
public interface OnClickResultList {
    void click(List<String> mList);
}
