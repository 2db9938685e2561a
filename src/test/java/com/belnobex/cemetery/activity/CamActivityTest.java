/*
 * Checks CamActivity's permission request, its camera intent and how it answers a cancelled and a
 * finished shot.
 */
package com.belnobex.cemetery.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** CamActivity takes a photo with the camera app into a MediaStore URI. */
@RunWith(RobolectricTestRunner.class)
public class CamActivityTest {

    @Test
    public void photoIntoMediaStoreFinishesWithItsPathAndCancelToasts() {
        Application app = RuntimeEnvironment.getApplication();
        // Without granted permissions, this first activity only asks for camera and storage, in
        // that order.
        CamActivity asking = Robolectric.buildActivity(CamActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        // Registers a camera app, so the capture intent has an activity to resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // A second instance, now with CAMERA granted, starts the capture at once.
        CamActivity cam = Robolectric.buildActivity(CamActivity.class).setup().get();
        IntentForResult shot = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output target is an item under the external images MediaStore collection.
        assertTrue(target.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // A cancelled shot shows a toast and keeps the activity open.
        shadowOf(cam).receiveResult(shot.intent, RESULT_CANCELED, null);
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
        assertFalse(cam.isFinishing());

        // The same request answered with RESULT_OK finishes the activity.
        shadowOf(cam).receiveResult(shot.intent, RESULT_OK, null);
        assertTrue(cam.isFinishing());
        // The first log line under tag pwx holds the photo's file path under Pictures/preventpro.
        assertTrue(ShadowLog.getLogsForTag("pwx").get(0).msg.matches("onActivityResult: /.+/Pictures/preventpro/.+"));
    }
}
