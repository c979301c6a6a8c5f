package com.dravelin.com.wzsb.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Description: 全局downloader
 */
public class DownloadUtil {

    /**
     * Writes the whole body to the path given, treating destFilePath as a file path, not a
     * directory. Returns null for a null path, and on a read or write failure, where the partly
     * written file is deleted.
     */
    public static File saveFile(String destFilePath, ResponseBody body) {
        if (destFilePath == null) {
            return null;
        }
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        FileOutputStream fos = null;
        // 下载保存的目标文件
        File file = null;

        try {
            file = new File(destFilePath);
            if (!file.exists()) {
                // FileOutputStream would also create the file; when the path already exists, its
                // contents are overwritten, not appended.
                file.createNewFile();
            }
            is = body.byteStream();
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) file.delete();
            file = null;
        } finally {
            // Each stream is closed in its own try so a failure closing the input still lets the
            // output be closed.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
