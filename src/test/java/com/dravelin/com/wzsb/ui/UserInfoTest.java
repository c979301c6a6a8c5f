/*
 * Covers the user-info screen opened from the home: picking an avatar, either through the real
 * image picker or a faked picker result, drawing a default signature, and saving. Each test signs
 * in as a different seeded user, and the user chosen decides which fields are required; the
 * receiver's screen has no signature field at all. After saving, storedUser() fetches the user
 * from the back end through LoginModel, so the assertions check what the server kept and not only
 * the screen's state. Screens are chained with AppTest's follow, settle and waitUntil, and results
 * are handed back with shadowOf(...).receiveResult.
 */
package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.Constants;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.image.ImageEntity;
import com.dravelin.com.wzsb.image.ImageSelectActivity;
import com.dravelin.com.wzsb.mvp.model.LoginModel;
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean;
import com.dravelin.com.wzsb.mvp.model.bean.ImageBeanKt;
import com.dravelin.com.wzsb.mvp.model.bean.UserBean;
import com.dravelin.com.wzsb.ui.activity.UserInfoActivity;
import com.dravelin.com.wzsb.ui.activity.manage.SignActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * User info from the home: avatar and default signature, uploaded and stored.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends AppTest {

    /** The device's picture store, holding the one picture the test put there. */
    private static UserInfoActivity userInfo(Activity home) {
        // Taps the home's update-user button and returns the screen it opened.
        click(home.findViewById(R.id.updateUserBtn));
        return follow(home, UserInfoActivity.class);
    }

    /** What the picker returns for a picture. */
    private static void picked(UserInfoActivity info, String path) {
        // Answers the picker's for-result request with RESULT_OK and a one-entry list; only the
        // path comes from the caller, the name and seconds timestamp are fixed, and no settle
        // follows.
        click(info.findViewById(R.id.headPicLayout));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        ArrayList<ImageEntity> chosen = new ArrayList<>();
        chosen.add(new ImageEntity(path, "photo.png", 1700000000L));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ImageSelectActivity.EXTRA_RESULT, chosen));
    }

    /**
     * Draws the drawable into a 20×20 bitmap and returns its middle pixel, so the colour check
     * does not depend on the ImageView's size; the call changes the drawable's bounds.
     */
    private static int centre(ImageView view) {
        Drawable drawable = view.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    @Test
    public void teamUserPicksAnAvatarDrawsASignatureAndSaves() throws Exception {
        Activity home = signInFromStart("13800000001");
        // Kept from before the save, so the test can show that saving replaced the stored
        // signature.
        String oldSign = Constants.userBean.getSign();
        UserInfoActivity info = userInfo(home);

        // The picker, over the device's pictures.
        listPicture(picture("red.png", Color.RED));
        click(info.findViewById(R.id.headPicLayout));
        // Peeking leaves the intent queued for follow to open the picker, and keeps it to route
        // the picker's result back.
        Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
        ImageSelectActivity picker = follow(info, ImageSelectActivity.class);
        RecyclerView pictures = picker.findViewById(R.id.imageSelectList);
        // Row 1, past the picker's first tile; a single tap ends the avatar picker without a done
        // button.
        click(pictures.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(picker.isFinishing());
        shadowOf(info).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        drawSignature(info);

        click(info.findViewById(R.id.userInfoSaveBtn));
        waitUntil(info::isFinishing);

        UserBean stored = storedUser();
        assertEquals(Constants.userBean.getAvatar(), stored.getAvatar());
        assertNotEquals(oldSign, stored.getSign());
        ImageBean avatar = ImageBeanKt.strToImageBean(stored.getAvatar());
        // The uploaded avatar's URI must point at the test server's host, which is its base URL
        // with the api/ path removed.
        assertTrue(avatar.getUri(), avatar.getUri().startsWith(server().baseUrl().replace("api/", "")));

        // Back on the home: it shows the new (red) avatar.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
        ImageView shown = home.findViewById(R.id.userAvatar);
        waitUntil(() -> Color.red(centre(shown)) > 200 && Color.green(centre(shown)) < 60);
    }

    /** The default signature, drawn on the pad. */
    private static void drawSignature(UserInfoActivity info) {
        click(info.findViewById(R.id.signLayout));
        Intent signIntent = shadowOf(info).peekNextStartedActivityForResult().intent;
        SignActivity sign = follow(info, SignActivity.class);
        draw(sign.findViewById(R.id.mPathView));
        click(sign.findViewById(R.id.submit));
        shadowOf(info).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
    }

    @Test
    public void withANewAvatarAndSignatureTheUpdateWaitsForBothUploads() throws Exception {
        UserInfoActivity info = userInfo(signInFromStart("13800000001"));
        ImageBean uploaded = ImageBeanKt.strToImageBean(Constants.userBean.getAvatar());
        picked(info, picture("blue.png", Color.BLUE).getPath());
        drawSignature(info);
        // The uploads fail while the back end is away; then their replies come one at a time.
        server().online(false);
        click(info.findViewById(R.id.userInfoSaveBtn));
        server().online(true);
        // The reply at index 0 alone does not finish the screen; after the reply at index 1 the
        // update is sent, and the stored signature is the bean given there.
        info.setHttpUrl(uploaded, 0);
        settle();
        assertFalse(info.isFinishing());
        info.setHttpUrl(uploaded, 1);
        waitUntil(info::isFinishing);
        assertEquals(ImageBeanKt.imageBeanToStr(uploaded), storedUser().getSign());
    }

    @Test
    public void saveAsksForAnAvatarThenForASignature() throws Exception {
        UserInfoActivity info = userInfo(signInFromStart("13800000007"));
        // Save checks the avatar first and the signature second, and either refusal leaves the
        // screen open.
        click(info.findViewById(R.id.userInfoSaveBtn));
        assertEquals("请上传头像!", toast());
        picked(info, picture("blue.png", Color.BLUE).getPath());
        click(info.findViewById(R.id.userInfoSaveBtn));
        assertEquals("请上传默认签名!", toast());
        settle();
        assertFalse(info.isFinishing());
    }

    @Test
    public void receiverSavesAnAvatarWithoutSignature() throws Exception {
        UserInfoActivity info = userInfo(signInFromStart("13800000008"));
        // The receiver's screen hides the signature field, so saving needs only the avatar and the
        // stored signature stays empty.
        assertEquals(View.GONE, info.findViewById(R.id.signLayout).getVisibility());
        picked(info, picture("blue.png", Color.BLUE).getPath());
        click(info.findViewById(R.id.userInfoSaveBtn));
        waitUntil(info::isFinishing);
        UserBean stored = storedUser();
        assertEquals(Constants.userBean.getAvatar(), stored.getAvatar());
        assertTrue(stored.getAvatar(), stored.getAvatar().contains("uri"));
        assertEquals("", stored.getSign());
    }

    /** The user as the back end now has it. */
    private static UserBean storedUser() {
        // A one-element array lets the subscriber's lambda store the reply; the call is
        // asynchronous, so waitUntil polls until the data arrives.
        UserBean[] stored = new UserBean[1];
        new LoginModel().userInfo().subscribe(response -> stored[0] = response.getData());
        waitUntil(() -> stored[0] != null);
        return stored[0];
    }
}
