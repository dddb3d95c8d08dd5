/*
 * Receives U-Link callbacks for opened links, install attribution and errors. Each callback only
 * writes its arguments to the log under the umlink tag.
 */
package com.valretro.app.ui.activity

import android.net.Uri
import com.umeng.umlink.UMLinkListener
import com.valretro.app.utils.Logger
import java.util.HashMap

/**
 * 友盟 U-Link 回调
 */
class UmlinkAdapter : UMLinkListener {
    override fun onLink(path: String?, params: HashMap<String, String>?) {
        Logger.i("umlink", "onLink $path $params")
    }

    override fun onInstall(params: HashMap<String, String>?, uri: Uri?) {
        Logger.i("umlink", "onInstall $params $uri")
    }

    override fun onError(error: String?) {
        Logger.i("umlink", "onError $error")
    }
}
