/*
 * Drives MainActivity through Robolectric against the local backend. Each test writes the backend
 * records first, then sets permissions or saved preferences, starts the activity, and checks the
 * screen, intent, toast or dialog that follows. Backend and preference state carries over between
 * the steps of a test, so the order of calls matters.
 */
package com.belnobex.cemetery.activity;

import static com.belnobex.cemetery.TestSupport.backend;
import static com.belnobex.cemetery.TestSupport.grantAll;
import static com.belnobex.cemetery.TestSupport.record;
import static com.belnobex.cemetery.TestSupport.toast;
import static com.belnobex.cemetery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.belnobex.cemetery.R;
import com.belnobex.cemetery.utils.SharedPreferenceUtil;
import com.belnobex.cemetery.view.DownloadDialog;
import com.belnobex.cemetery.weiview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start, the typed address and the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Takes the activity through create, start and resume in one call.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void grantedWithoutSavedAddressShowsTheFieldAndStartOpensTheTypedOne() throws Exception {
        // An empty record list is served to the version check.
        backend("[]");
        grantAll();
        MainActivity activity = start();
        // With no saved webUrl, the address field and the start button show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ed_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());

        ((android.widget.EditText) activity.findViewById(R.id.ed_text)).setText("http://example.test/app");
        // Start both opens WebViewActivity with the typed text and saves that text under webUrl.
        activity.findViewById(R.id.start).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://example.test/app", opened.getStringExtra("url"));
        assertEquals("http://example.test/app", SharedPreferenceUtil.get(activity, "webUrl", ""));
    }

    @Test
    public void grantedWithSavedAddressOpensIt() throws Exception {
        backend("[]");
        grantAll();
        // Saved before start, so the activity opens this address straight away and hides the
        // field.
        SharedPreferenceUtil.put(RuntimeEnvironment.getApplication(), "webUrl", "http://example.test/saved");
        MainActivity activity = start();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://example.test/saved", opened.getStringExtra("url"));
        assertEquals(View.GONE, activity.findViewById(R.id.ed_text).getVisibility());
    }

    @Test
    public void deniedPermissionsToastAndNeverAskedAgainOpensTheSettings() throws Exception {
        backend("[]");
        // With the rationale shown, a denial counts as temporary and only shows a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        deny(start());
        assertEquals("获取录音和日历权限失败", toast());

        // Without the rationale, the denial counts as permanent, and the activity opens the app
        // settings with request code 1025.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        MainActivity activity = start();
        deny(activity);
        assertEquals("被永久拒绝授权，请手动授予录音和日历权限", toast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1025, settings.requestCode);

        // Coming back from settings with permissions still missing shows a toast and requests them
        // again.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals("权限未正常获取", toast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** Answers the activity's pending permission request with all denied, as the system dialog would. */
    private static void deny(MainActivity activity) {
        // Robolectric shows the permission request as an activity started for result; answering it
        // delivers the grant results.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1, -1, -1}));
        // Idles so the activity's reaction, a toast or the settings intent, has happened before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void versionCheckOpensTheUpdateDialogOrToastsAFailedAnswer() throws Exception {
        // A record with version 9.9.9, for which the test expects the update dialog.
        backend("[" + record(2, "9.9.9", 0, "app.apk", "web.zip") + "]");
        grantAll();
        start();
        // The answer arrives on another thread, so the test polls until the dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is the record's versionDoc.
        assertEquals("doc", ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString());

        // An error body in place of a list, for which the test expects the failure toast.
        backend("{\"code\":500}");
        start();
        waitFor(() -> "加载失败".equals(toast()));
        // No new dialog opened; the latest is still the first one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
