/*
 * Generates random 64-character tokens from digits and upper- and lowercase letters, using one
 * shared SecureRandom.
 */
package cn.welrefen.aoyishihe.utils

import java.security.SecureRandom

object TokenUtil {
    private val secureRandom = SecureRandom()

    fun generateToken(): String {
        val charPool : List<Char> = ('0'..'9') + ('a'..'z') + ('A'..'Z')

        // Each of the 64 positions is an independent uniform pick from the 62 characters.
        return (0..63)
            .map { charPool[secureRandom.nextInt(charPool.size)] }
            .joinToString("")
    }
}
