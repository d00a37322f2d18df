package com.cq.xlgj.utils

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Signs requests and hides goodsString: AES/ECB/PKCS5Padding, written as lowercase hex. The key is
 * the setting xlgj.aes.key; the server uses the same scheme and setting.
 */
object AESUtil {

    @JvmStatic
    fun encryptHex(s: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(System.getProperty("xlgj.aes.key", "cqxlgjAppAesKey1").toByteArray(Charsets.UTF_8), "AES"))
        return cipher.doFinal(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
