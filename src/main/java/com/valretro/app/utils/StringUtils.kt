package com.valretro.app.utils

/**
 * Joins with a bare comma, so a and b become "a,b".
 */
object StringUtils {
    fun listToString(list: List<String>): String = list.joinToString(",")
}
