/*
 * Totals the sizes of the files under a path, recursively, and formats the total in a chosen unit.
 */
package com.valretro.app.utils

import java.io.File
import java.util.Locale

object FileUtils {
    /** 文件或目录大小, unit: 1 B, 2 KB, 3 MB, 4 GB */
    fun getAutoFileOrFilesSize(path: String?, unit: Int): String {
        val size = File(path!!).walk().filter { it.isFile }.sumOf { it.length() }
        // Example: unit 3 divides by 1024², so 3145728 bytes gives 3.00.
        return String.format(Locale.US, "%.2f", size / Math.pow(1024.0, (unit - 1).toDouble()))
    }
}
