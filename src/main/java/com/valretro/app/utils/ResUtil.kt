package com.valretro.app.utils

import android.content.Context

object ResUtil {
    /**
     * getIdentifier gives 0 when no mipmap has that name.
     */
    fun getMipmapId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "mipmap", context.packageName)
}
