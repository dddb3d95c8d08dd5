/*
 * One abstract method taking index, position and type, so a lambda can implement it.
 */
package com.valretro.app.inf;

public interface OnRecyclerViewIndexTypeClick {
    void click(int index, int position, int type);
}
