package com.dravelin.com.wzsb.utils

import com.dravelin.com.wzsb.MyApplication
import java.io.File

object FileUtils {

    /**
     * The file that a download is written to, in the app's storage.
     */
    val SDPATH: String
        get() = File(baseDir(), "download").path

    /**
     * A path for the compressed copy of the picture named name, in a folder that is made if
     * missing.
     */
    fun initCompressImagePath(name: String): String {
        val dir = File(baseDir(), "compress")
        // The result is ignored. mkdirs also returns false when the folder already exists.
        dir.mkdirs()
        return File(dir, name).path
    }

    private fun baseDir(): File {
        // getExternalFilesDir gives null when shared storage is unavailable, so internal storage
        // is used instead.
        return MyApplication.context.getExternalFilesDir(null) ?: MyApplication.context.filesDir
    }
}
