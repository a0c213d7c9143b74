/*
 * Encrypts a string with AES/CBC/PKCS5Padding under the given key and returns the ciphertext as an
 * OkHttp octet-stream request body. The random prefix added to the text is also used as the IV.
 */
package com.payment.paymentsdk.sharedclasses.utils

import android.util.Base64

import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class AesEncryptor(private val key: String) {
    fun encrypt(plainText: String): RequestBody? {

        // A random 16-character nonce is prepended to the payload and also used as the IV
        val prependedData = run {
            val nonceBytes = ByteArray(16)
            SecureRandom().nextBytes(nonceBytes)
            val nonceBytesResult = Base64.encodeToString(nonceBytes, Base64.DEFAULT)
            // Base64 of 16 bytes is 24 characters, so this cut always fits. It yields 16 ASCII
            // characters, which encode to exactly the 16 bytes an AES IV needs.
            val nonce = nonceBytesResult.substring(0, 16)
            nonce + plainText
        }


        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The key string's bytes must number 16, 24 or 32, or cipher.init throws.
        val secretKeySpec = SecretKeySpec(key.toByteArray(), "AES")
        val iv = IvParameterSpec(
            prependedData.substring(0, 16).toByteArray()
        )
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv)
        val encrypted: ByteArray? = cipher.doFinal(
            prependedData.toByteArray()
        )
        if (encrypted == null) return null

        return encrypted.toRequestBody(
            "application/octet-stream".toMediaType(),
            0,
            encrypted.size
        )
    }
}
