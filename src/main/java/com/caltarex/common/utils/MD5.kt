/*
 * Computes MD5 digests as 32-character lowercase hex strings. Both calculateMD5 overloads hash at
 * most five 8192-byte reads, which keeps the cost flat for large inputs. calculateCompleteMD5
 * reads the whole file, and calculateMD5WithFallback substitutes a path-and-size key when sampling
 * fails.
 */
package com.caltarex.common.utils

import android.util.Log
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

private const val BYTE_BUFFER_SIZE = 8192

object MD5 {
    fun calculateMD5(file: File): String? {
        try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { inputStream ->
                val buffer = ByteArray(BYTE_BUFFER_SIZE)
                // Skips to the midpoint only when half the length exceeds 40960 bytes. A
                // 100000-byte file is hashed from byte 50000, and a 60000-byte file from byte 0.
                if ((file.length() / 2) > 40 * 1024) {
                    // a little optimization to read middle of file for md5 calculation
                    inputStream.skip(file.length() / 2)
                }
                var read = inputStream.read(buffer)
                var count = 0
                // Stops at end of stream or after five reads, so at most 40960 bytes are hashed.
                while (read > 0 && count < 5) {
                    count++
                    digest.update(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
                val md5sum = digest.digest()
                val bigInt = BigInteger(1, md5sum)
                // toString(16) drops leading zeros, so a digest starting 0x0a gives 31 digits.
                // Padding to width 32 with spaces and then replacing them with '0' restores 32
                // characters.
                val md5Hex = String.format("%32s", bigInt.toString(16))
                return md5Hex.replace(' ', '0')
            }
        } catch (exception: Exception) {
            return null
        }
    }

    fun calculateMD5WithFallback(absolutePath: String, size: Long): String {
        // The fallback key depends only on the path and size, not on the file content.
        return calculateMD5(File(absolutePath)) ?: (absolutePath.hashCode().toString() + "_" + size)
    }

    fun calculateMD5(string: String): String? {
        try {
            val digest = MessageDigest.getInstance("MD5")
            // The string is encoded as UTF-8, and encoded bytes beyond the first 40960 do not
            // affect the result.
            val inputStream = ByteArrayInputStream(string.toByteArray())
            inputStream.use { inputStream ->
                val buffer = ByteArray(BYTE_BUFFER_SIZE)
                var read = inputStream.read(buffer)
                var count = 0
                while (read > 0 && count < 5) {
                    count++
                    digest.update(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
                val md5sum = digest.digest()
                val bigInt = BigInteger(1, md5sum)
                val md5Hex = String.format("%32s", bigInt.toString(16))
                return md5Hex.replace(' ', '0')
            }
        } catch (exception: Exception) {
            return null
        }
    }

    fun calculateCompleteMD5(file: File): String? {
        val digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            Log.e("MD5", "Exception while getting digest", e)
            return null
        }

        val inputStream: InputStream
        try {
            inputStream = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            Log.e("MD5", "Exception while getting FileInputStream", e)
            return null
        }

        val buffer = ByteArray(BYTE_BUFFER_SIZE)
        var read: Int
        try {
            read = inputStream.read(buffer)
            while (read > 0) {
                digest.update(buffer, 0, read)
                read = inputStream.read(buffer)
            }
            val md5sum = digest.digest()
            val bigInt = BigInteger(1, md5sum)
            val md5Hex = String.format("%32s", bigInt.toString(16))
            return md5Hex.replace(' ', '0')
        } catch (e: IOException) {
            // Read errors surface as a RuntimeException rather than null, unlike the
            // missing-algorithm and missing-file cases above.
            throw RuntimeException("Unable to process file for MD5", e)
        } finally {
            try {
                // A close failure is only logged and does not replace the returned digest or the
                // thrown error.
                inputStream.close()
            } catch (e: IOException) {
                Log.e("MD5", "Exception on closing MD5 input stream", e)
            }

        }
    }
}
