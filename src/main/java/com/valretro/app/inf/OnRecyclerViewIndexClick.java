/*
 * Every method has an empty default, so it cannot be a lambda target and implementers override
 * just what they need.
 */
package com.valretro.app.inf;

import android.view.View;

/** 列表内部(index)条目点击 */
public interface OnRecyclerViewIndexClick {
    default void click(int index, int position) {
    }

    default void onItemClickListener(View view, int index) {
    }

    default void indexClick(int index) {
    }
}
