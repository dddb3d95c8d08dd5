/*
 * Only click is abstract, so a lambda can implement it; the three View-taking methods default to
 * doing nothing.
 */
package com.valretro.app.inf;

import android.view.View;

/** 列表条目点击 */
public interface OnRecyclerViewClickListener {
    void click(int position);

    default void viewClick(View view, int position) {
    }

    default void clickItem(View v, int position) {
    }

    default void onItemClickListener(View view, int position) {
    }
}
