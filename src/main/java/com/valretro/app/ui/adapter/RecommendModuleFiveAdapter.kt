/*
 * Adds nothing of its own: it passes its four constructor arguments straight to BookCoverAdapter
 * and inherits all behaviour.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewIndexTypeClick

class RecommendModuleFiveAdapter(context: Activity, list: List<Book>?, position: Int, onClick: OnRecyclerViewIndexTypeClick) :
    BookCoverAdapter(context, list, position, onClick)
