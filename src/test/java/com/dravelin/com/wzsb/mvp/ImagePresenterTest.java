/*
 * Uploads a generated picture through ImagePresenter, then downloads the returned URI over HTTP.
 * It checks that the back end serves an image whose bytes begin as a JPEG. Credentials are stored
 * through LoginModel before the presenter is attached. UploadView keeps the ImageBean and type
 * from the single-image setHttpUrl, and the test waits until it arrives.
 */
package com.dravelin.com.wzsb.mvp;

import android.graphics.Color;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.mvp.contract.ImageContract;
import com.dravelin.com.wzsb.mvp.model.LoginModel;
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean;
import com.dravelin.com.wzsb.mvp.presenter.ImagePresenter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Uploading a picture through ImagePresenter to the stand-in back end.
 * Real pictures (native graphics): the presenter sends a JPEG copy.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePresenterTest extends AppTest {

    static class UploadView implements ImageContract.View {
        ImageBean image;
        /**
         * Starts at -1 so the assertion proves that the callback passed the upload's type through,
         * rather than leaving a default in place.
         */
        int type = -1;

        public void setHttpUrl(ImageBean imageBean, int type) {
            image = imageBean;
            this.type = type;
        }

        public void setHttpUrl(List<ImageBean> list, int type) {
        }

        public void showError(String errorMsg, int errorCode) {
        }

        public void showLoading() {
        }

        public void dismissLoading() {
        }
    }

    @Test
    public void uploadsAPictureAndHandsBackItsImageBean() throws Exception {
        LoginModel stored = new LoginModel();
        stored.setPhone("13800000004");
        stored.setPassword("abc12345");
        stored.setLoginType(0);
        UploadView view = new UploadView();
        ImagePresenter presenter = new ImagePresenter();
        presenter.attachView(view);

        // The type argument 1 is expected to come back unchanged in setHttpUrl.
        presenter.uploadImg(picture("photo.png", Color.BLUE), 1);
        waitUntil(() -> view.image != null);

        assertEquals(1, view.type);
        // A plain HttpURLConnection on the returned URI checks that the stored file can be
        // fetched, not only that the presenter reported success.
        HttpURLConnection served = (HttpURLConnection) new URL(view.image.getUri()).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentType(), served.getContentType().startsWith("image/"));
        try (InputStream in = served.getInputStream()) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the served bytes are JPEG even
            // though the source was named photo.png.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
