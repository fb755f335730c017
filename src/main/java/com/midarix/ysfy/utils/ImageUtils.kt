/*
 * Helpers for a saved image file: refreshAlbum asks the media scanner to index a path, and
 * copyFile streams a file's bytes into a caller-supplied output stream.
 */
package com.midarix.ysfy.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream

object ImageUtils {

    /**
     * The scan runs asynchronously and the completion callback is empty, so callers get no signal
     * when indexing finishes.
     */
    fun refreshAlbum(ct: Context, newPath: String) {
        MediaScannerConnection.scanFile(ct, arrayOf(newPath), null,object : MediaScannerConnection.OnScanCompletedListener {
            override fun onScanCompleted(path: String?, uri: Uri?) {

            }
        })
    }

    /**
     * Returns true only after the whole file is written and out is closed, so out cannot be reused
     * afterwards. A missing file returns false without touching out, and a null path makes File
     * throw, which is caught and also returns false.
     */
    fun copyFile(oldPath: String?, out: OutputStream): Boolean {
        var inStream: FileInputStream? = null
        try {
            val oldfile = File(oldPath)
            var bytesum = 0
            if (oldfile.exists()) {
                inStream = FileInputStream(oldPath)
                val bufferSize = 1444
                val buffer = ByteArray(bufferSize)
                var length: Int
                while (true) {
                    // read returns -1 at end of file. A 3000-byte file typically arrives as 1444,
                    // 1444 and then 112 bytes.
                    length = inStream.read(buffer)
                    if (length == -1) break
                    bytesum += length
                    System.out.println(bytesum)
                    out.write(buffer, 0, length)
                }
                inStream.close()
                out.close()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure only the input stream is closed here, and out stays open for the caller.
            inStream?.close()
        }
        return false
    }
}
