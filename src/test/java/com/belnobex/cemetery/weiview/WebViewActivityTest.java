/*
 * Opens WebViewActivity and calls the methods of its "android" bridge object directly, as page
 * JavaScript would. It then checks the effects: JavaScript evaluated back in the WebView,
 * activities started, results handed on, tones played, or toasts shown. The main looper is idled
 * after each bridge call before anything is checked. Every activity a test opens through start()
 * is kept and destroyed afterwards, and the static toast is cleared before each test so that
 * toast() reflects only this test.
 */
package com.belnobex.cemetery.weiview;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.belnobex.cemetery.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belnobex.cemetery.R;
import com.belnobex.cemetery.activity.CamActivity;
import com.belnobex.cemetery.utils.ToastUtil;
import com.belnobex.cemetery.utils.Uri2PathUtil;
import com.belnobex.cemetery.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.trtc.videocall.VideoCallingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The web container and each bridge call, made through its `android` object as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Controllers of every activity started through start(), destroyed in close() so that none
     * outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private WebViewActivity activity;
    private WebView web;
    private AndroidInterface android;

    @Before
    public void open() {
        // Static, so it is reset here to keep a toast from an earlier test from passing this
        // test's checks.
        ToastUtil.toast = null;
        activity = start(WebViewActivity.class, new Intent().putExtra("url", "http://example.test/app"));
        // The WebView is expected as child 0 of R.id.container.
        web = (WebView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // The object registered under "android" is what the page would call; the tests call its
        // methods directly.
        android = (AndroidInterface) shadowOf(web).getJavascriptInterface("android");
    }

    @After
    public void close() {
        opened.forEach(ActivityController::destroy);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type,
                intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets JSON be written with single quotes inside Java strings; for example, {'key':'token'}
     * becomes {"key":"token"}.
     */
    private static String json(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void loadsTheUrlWithTheBridge() {
        assertEquals("http://example.test/app", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof AndroidInterface);
    }

    @Test
    public void setDataThenGetDataAnswersThePageAndJsonWithoutKeysToasts() {
        android.SetData(json("{'key':'token','value':'t-1'}"));
        android.GetData(json("{'key':'token'}"));
        idle();
        // The stored value reaches the page as the quoted argument of its GetData function.
        assertEquals("GetData('t-1')", shadowOf(web).getLastEvaluatedJavascript());
        // JSON with no key must give a toast rather than an exception.
        android.SetData(json("{'value':'v'}"));
        idle();
        assertEquals("存储参数报错", toast());
        // An empty object lacks key too, so reading fails the same way.
        android.GetData("{}");
        idle();
        assertEquals("读取参数报错", toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeScansAPictureAndGivesTheTextToThePage() throws Exception {
        android.QRCode("");
        idle();
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, scan.requestCode);
        // scan returns the capture activity after it has handled the picture, with the decoded
        // text expected in its result intent.
        CaptureActivity capture = scan(scan.intent, "N-42");
        assertEquals(RESULT_OK, shadowOf(capture).getResultCode());
        // Robolectric does not pass results between activities by itself, so the capture result is
        // handed to the web activity by hand.
        shadowOf(activity).receiveResult(scan.intent, RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("QRCode('N-42')", shadowOf(web).getLastEvaluatedJavascript());

        // A blank picture holds no code, so capture must cancel and give a toast.
        assertEquals(RESULT_CANCELED, shadowOf(scan(scan.intent, null)).getResultCode());
        assertEquals("未识别到二维码", toast());
    }

    /** Opens the scanner and answers its camera request with a picture of the text as a QR code (blank if null). */
    private CaptureActivity scan(Intent intent, String text) throws Exception {
        // Cleared so that the camera's output URI is built from this test's application paths, not
        // from a cached earlier strategy.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        CaptureActivity capture = start(CaptureActivity.class, intent);
        // CaptureActivity is expected to ask the camera for a picture as soon as it starts, with
        // the target in EXTRA_OUTPUT.
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        if (text != null) {
            // The matrix is 300x300 like the bitmap, so each bit maps to one pixel; get(x, y)
            // takes the column first, then the row.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI is turned back into a file path, and the PNG written there stands in for
        // the camera's photo.
        try (OutputStream out = new FileOutputStream(Uri2PathUtil.getRealPathFromUri(capture, target))) {
            // PNG is lossless and ignores the quality value, so the black and white modules stay
            // exact.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A null data intent, as a camera gives when it has written to EXTRA_OUTPUT, so capture
        // must read the file.
        shadowOf(capture).receiveResult(camera, RESULT_OK, null);
        return capture;
    }

    @Test
    public void cameraOpensCamActivity() {
        android.Camera("");
        idle();
        assertEquals(CamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tRtcOpensTheCallScreenWithTheJsonAndBadJsonToasts() {
        // All seven fields are present; each must arrive as a string extra, some under renamed
        // keys (userId as user_id, roomId as room_id, isVideo as is_video).
        android.TRtc(json("{'userId':'u','roomId':'r','streamId':'s','userSig':'g','sdkAppId':'a','privateMapKey':'k','isVideo':'1'}"));
        idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCallingActivity.class.getName(), call.getComponent().getClassName());
        String[] extras = {"room_id", "r", "user_id", "u", "streamId", "s", "userSig", "g", "sdkAppId", "a",
                "privateMapKey", "k", "is_video", "1"};
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], call.getStringExtra(extras[i]));
        }
        // With only userId, the missing fields must give a toast and start no call screen.
        android.TRtc(json("{'userId':'u'}"));
        idle();
        assertEquals("参数错误", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tRtcTypeReachesTheOpenCallScreen() {
        // The call screen is opened first because TRtcTtype is expected to change the open screen
        // rather than start one.
        VideoCallingActivity call = start(VideoCallingActivity.class, new Intent());
        android.TRtcTtype(json("{'type':'audio'}"));
        idle();
        // typeView is read by reflection; its text must be the type from the JSON.
        assertEquals("audio", ((TextView) ReflectionHelpers.getField(call, "typeView")).getText().toString());
        android.TRtcTtype("{}");
        idle();
        assertEquals("参数错误", toast());
    }

    @Test
    public void playVoicePlaysTheToneOfTheCode() {
        // The code is the ToneGenerator constant itself, so the tone played must equal it.
        android.PlayVoice(json("{'code':" + ToneGenerator.TONE_PROP_BEEP + "}"));
        idle();
        // The shadow records each tone played; get(0) is the first recorded one.
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
        // An empty object has no code, so the call must only give a toast.
        android.PlayVoice("{}");
        idle();
        assertEquals("参数错误", toast());
    }
}
