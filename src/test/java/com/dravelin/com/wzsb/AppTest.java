package com.dravelin.com.wzsb;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravelin.com.wzsb.net.RetrofitManager;
import com.dravelin.com.wzsb.ui.activity.LoginActivity;
import com.dravelin.com.wzsb.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' base: the stand-in back end runs in-process on 127.0.0.1 (the app is pointed at it
 * through its setting) and is reset to its seed before each test; helpers run the main looper and
 * follow the screens that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static BackendServer server;

    protected static BackendServer server() {
        if (server == null) {
            // Started once per JVM. Port 0 lets the system pick a free port, and the URL is set
            // for the app before its first request.
            server = BackendServer.start(0);
            System.setProperty(RetrofitManager.BASE_URL_SETTING, server.baseUrl());
        }
        return server;
    }

    @Before
    public void resetBackend() {
        // Each test starts from the seed data, whatever the previous test left.
        server().reset();
        // The device's storage, where the signature screens save their pictures; the host lacks it.
        new File("/sdcard").mkdirs();
    }

    /**
     * Runs the main looper until the condition holds, while the requests run on their own threads.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // Counted in turns: the app's clock is Robolectric's and stands still here.
        for (int turn = 0; turn < 1500; turn++) {
            // This runs what the request threads have posted back to the main thread.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Real sleep gives the request threads time. 1500 turns of 10 ms allow about 15 s
                // before failing.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /**
     * Lets the requests in flight answer.
     */
    protected static void settle() {
        // Always a fixed 30 rounds of 20 ms, about 0.6 s. A last idle runs anything posted during
        // the final sleep.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void passTime(long millis) {
        // This moves Robolectric's clock forward and runs the delayed main-thread tasks that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A user's tap: the app's double-tap guards want half a second since the last one.
     */
    protected static void click(View view) {
        // 600 ms clears the half-second guard, so back-to-back clicks in a test each count.
        passTime(600);
        view.performClick();
        settle();
    }

    /**
     * From the program's start: the splash (its permissions granted), the login screen, then the
     * phone and the seeded password; returns the screen that opens.
     */
    protected static Activity signInFromStart(String phone) {
        grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2.5 s of the app's clock, so the splash's delayed tasks due by then run.
        passTime(2500);
        settle();
        return signIn(follow(splash, LoginActivity.class), phone);
    }

    /**
     * On the login screen, the phone and the seeded password; returns the screen that opens.
     */
    protected static Activity signIn(LoginActivity login, String phone) {
        ((TextView) login.findViewById(R.id.loginPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.loginPwd)).setText("abc12345");
        click(login.findViewById(R.id.submitBtn));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The screen after login is taken from the intent rather than fixed here.
        Activity home = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        settle();
        return home;
    }

    protected static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the screen that the activity started last, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A screen other than the expected one fails the test instead of being built.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but got " + intent);
        }
        T next = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return next;
    }

    protected static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * A small picture of one colour, as a file on the device.
     */
    protected static File picture(String name, int color) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /**
     * The device's pictures, as the media store lists them to the image picker: the one given.
     */
    protected static void listPicture(File file) {
        Pictures.picture = file;
        // Registered under the media store's authority, so queries on MediaStore URIs reach
        // Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
    }

    public static class Pictures extends ContentProvider {
        static File picture;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // The row fills the asked columns in order: path, name, then a fixed number. A query
            // for any other count than three columns throws.
            cursor.addRow(new Object[]{picture.getPath(), picture.getName(), 1700000000L});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A copy of the intent, as the system hands it from one screen to another (its extras copied).
     */
    protected static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // This rewinds the parcel so the read starts where the write began.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel goes back to the pool even if reading fails.
            parcel.recycle();
        }
    }

    /**
     * A stroke of the finger across a signature pad.
     */
    protected static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        // One stroke from (20,20) through (120,80) to (200,60), its events 50 ms apart by their
        // own times.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 60, 0));
    }

    /**
     * What a print page's own script does once loaded: asks the screen for its data through the
     * `contact` interface. Returns what the screen hands back to the page.
     */
    protected static String showPrintData(WebView page) {
        Object contact = shadowOf(page).getJavascriptInterface("contact");
        try {
            // Called by name, as the page's script would. setAccessible lets the method run even
            // on a non-public class.
            Method show = contact.getClass().getMethod("showPrintData");
            show.setAccessible(true);
            show.invoke(contact);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The screen may answer with an evaluated script. Otherwise the last loaded URL is taken.
        return script != null ? script : shadowOf(page).getLastLoadedUrl();
    }

    /**
     * The texts shown in a view tree, one per line.
     */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden or gone subtrees are skipped, so only what a user could see is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * How many observers the app's bus holds on a key: a screen that has gone must leave none.
     */
    protected static int observers(String key) {
        try {
            // LiveData's private observer map is read by reflection, and its size is the count.
            java.lang.reflect.Field field = android.arch.lifecycle.LiveData.class.getDeclaredField("mObservers");
            field.setAccessible(true);
            Object map = field.get(com.dravelin.com.wzsb.utils.LiveDataBus.Companion.get().with(key));
            return (Integer) map.getClass().getMethod("size").invoke(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Glide outlives a test, with its memory cache; the stand-in hands out the same picture
     * addresses again after each reset, so a test could be shown another test's picture.
     */
    @Before
    public void freshImageLoader() {
        com.bumptech.glide.Glide.tearDown();
    }
}
