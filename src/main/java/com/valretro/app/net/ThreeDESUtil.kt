/*
 * Decrypts Base64 text with Triple DES in CBC mode with PKCS5 padding, using the key and IV held
 * as constants here. The plaintext is decoded as UTF-8.
 */
package com.valretro.app.net

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 3DES(CBC) 解密接口返回的 data 节点
 */
object ThreeDESUtil {
    const val KEY = "btys.app.valretro.3des.k"
    const val IV = "btys1190"

    fun decryptDESCBC(data: String): String {
        val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "DESede"), IvParameterSpec(IV.toByteArray()))
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)))
    }
}
