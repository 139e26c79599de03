package com.A2B.Travel.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object ImagePickUpUtil {
    /**
     * A readable local path for a picked file: the file itself, the provider's _data column, or
     * else a copy of the stream in the cache folder's picked/ folder, apart from the files that the
     * PDF pager downloads into the cache folder itself.
     */
    fun getRealPathFromURI(context: Context, uri: Uri): String {
        if (uri.scheme == "file") return uri.path!!
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (column >= 0 && cursor.moveToFirst()) {
                val path = cursor.getString(column)
                if (path != null && File(path).canRead()) return path
            }
        }
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: "picked"
        val copy = File(File(context.cacheDir, "picked").apply { mkdirs() }, "${System.currentTimeMillis()}_$name")
        context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return copy.absolutePath
    }
}
