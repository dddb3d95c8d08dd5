/*
 * Displays the reordered shown list but reports each click with the book's index in books, found
 * with indexOf. indexOf gives the first equal match, or -1 if the book is absent.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewIndexTypeClick

/**
 * 一排两个：shown 是按列重排后的书单，books 是栏目原书单
 */
class CityModuleTwoAdapter(
    context: Activity,
    private val shown: MutableList<Book>,
    private val books: MutableList<Book>,
    position: Int,
    onClick: OnRecyclerViewIndexTypeClick
) : BookCoverAdapter(context, shown, position, onClick) {

    override fun bookIndex(position: Int) = books.indexOf(shown[position])
}
