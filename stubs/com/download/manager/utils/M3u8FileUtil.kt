// Stands in for the in-house m3u8 download module's file helper (com.download.manager.utils.M3u8FileUtil).
package com.download.manager.utils

import java.io.File

object M3u8FileUtil {
    /** Deletes a file or a directory with all it holds. */
    @JvmStatic
    fun deleteFile(file: File) {
        file.deleteRecursively()
    }
}
