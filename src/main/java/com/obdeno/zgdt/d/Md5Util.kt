/*
 * Hashes the UTF-8 bytes; a negative Byte formats as its value plus 256, so each byte gives two
 * digits.
 */
package com.obdeno.zgdt.d

import java.security.MessageDigest

object Md5Util {
    /** 32 lower-case hex digits. */
    fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
