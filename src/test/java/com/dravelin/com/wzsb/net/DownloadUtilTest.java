package com.dravelin.com.wzsb.net;

import com.dravelin.com.wzsb.net.download.DownloadUtil;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;
import okio.Okio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Saving a downloaded body to a file.
 */
public class DownloadUtilTest {

    @Test
    public void aDownloadCutOffPartwayIsNotReturnedAsSaved() throws IOException {
        File file = File.createTempFile("download", ".apk");
        // Yields 10000 bytes of 'x' and then throws, halfway through the 20000 bytes the body
        // claims.
        InputStream cutOff = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 10000) return 'x';
                throw new IOException("connection reset");
            }
        };
        ResponseBody body = ResponseBody.create(null, 20000, Okio.buffer(Okio.source(cutOff)));
        // createTempFile made the file exist beforehand. A null result together with a missing
        // file shows the partial download was deleted.
        assertNull(DownloadUtil.saveFile(file.getPath(), body));
        assertFalse(file.exists());
    }
}
