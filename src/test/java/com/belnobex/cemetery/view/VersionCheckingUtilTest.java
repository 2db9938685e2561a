/*
 * Starts MainActivity against a backend record that announces an APK and checks the update flow. A
 * newer version shows a DownloadDialog, and its positive button downloads the APK and starts the
 * installer on a FileProvider URI. A same-version record shows no dialog. A forced update (level
 * 1) survives its negative button and dismiss(), and a failed download gives a toast and leaves no
 * notification. startWith uses the notification channel's reappearance as its sign that the
 * version answer was handled.
 */
package com.belnobex.cemetery.view;

import static com.belnobex.cemetery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belnobex.cemetery.R;
import com.belnobex.cemetery.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

/** The update dialog, the APK download and the installer, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckingUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Dialog startWith(String version, int level) throws Exception {
        backend("[" + record(2, version, level, "app.apk", "web.zip") + "]");
        grantAll();
        // Deleting the channel first makes its reappearance a fresh signal; a channel left from an
        // earlier start would end the wait at once.
        app.getSystemService(NotificationManager.class).deleteNotificationChannel(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class).setup();
        // isChecking always sets up the notification channel, so this marks the answer as handled.
        waitFor(() -> app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName()) != null);
        // This is null when the app showed no dialog for this answer.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newVersionDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // FileProvider caches its path strategies per authority in this static map; clearing it
        // keeps paths resolved in an earlier test from being reused here.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        byte[] apk = new byte[300_000];
        // A fixed seed makes the same bytes on every run; they are compared with what the
        // installer URI serves.
        new Random(7).nextBytes(apk);
        DATA.mkdirs();
        Files.write(new File(DATA, "app.apk").toPath(), apk);
        Dialog dialog = startWith("9.9.9", 0);
        assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());

        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        Intent[] started = {null};
        // The download runs in the background, so the intent is polled; the assignment inside the
        // lambda keeps the intent that ended the wait.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertEquals("com.belnobex.cemetery.fileprovider", started[0].getData().getAuthority());
        // Reading through the content resolver checks that the content URI maps to the downloaded
        // file, byte for byte.
        assertArrayEquals(apk, app.getContentResolver().openInputStream(started[0].getData()).readAllBytes());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void forcedUpdateStaysUpAndItsFailedDownloadIsReported() throws Exception {
        // The same version 1.1.1 yields no dialog, so it does not count as an update.
        assertNull(startWith("1.1.1", 0));

        // Without app.apk the backend answers 404, so the download of the forced update fails.
        new File(DATA, "app.apk").delete();
        Dialog dialog = startWith("9.9.9", 1);
        // Level 1 makes the update forced, so neither the negative button nor dismiss() may close
        // the dialog.
        dialog.findViewById(R.id.negtive).performClick();
        dialog.dismiss();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.positive).performClick();
        waitFor(() -> "网络错误，下载失败！".equals(toast()));
        // The failed download must leave no notification behind.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
