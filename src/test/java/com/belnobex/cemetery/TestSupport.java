/*
 * Helpers shared by the Robolectric tests. They write the records the backend serves and start the
 * backend on the port of Url.BASE_URL. They also grant permissions, pump the main looper until
 * work from other threads has landed, and read the latest ToastUtil toast.
 */
package com.belnobex.cemetery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.belnobex.cemetery.data.Url;
import com.belnobex.cemetery.utils.ToastUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in at backend.url, and the waits and reads that the tests share. */
public final class TestSupport {
    /**
     * One folder per process id, so parallel test JVMs do not share data.
     */
    public static final File DATA = new File(System.getProperty("java.io.tmpdir"), "backend-" + ProcessHandle.current().pid());

    private TestSupport() {
    }

    /** Starts the backend once per JVM (another Robolectric sandbox may have started it) and resets the toast. */
    public static void backend(String records) throws IOException {
        DATA.mkdirs();
        // Rewritten on every call, including when the backend is already running.
        Files.writeString(new File(DATA, "appVM.json").toPath(), records);
        // Reset so each test starts without the previous test's toast.
        ToastUtil.toast = null;
        try {
            // The port comes from backend.url; a BindException means that port is already taken.
            new BackendServer(DATA).start(URI.create(Url.BASE_URL).getPort());
        } catch (BindException alreadyRunning) {
            // started by an earlier test of this JVM
        }
    }

    /** A version record as the backend keeps it. */
    public static String record(int updateType, String version, int updateLevel, String apk, String web) {
        // Example: record(2, "9.9.9", 0, "app.apk", "web.zip") points appApkUrl at
        // BASE_URL/app.apk and appWebUrl at BASE_URL/web.zip.
        return "{\"createTime\":1,\"updateType\":" + updateType + ",\"version\":\"" + version + "\",\"updateLevel\":"
                + updateLevel + ",\"versionDoc\":\"doc\",\"appApkUrl\":\"" + Url.BASE_URL + "/" + apk
                + "\",\"appWebUrl\":\"" + Url.BASE_URL + "/" + web + "\",\"webVersion\":\"2\"}";
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Idles the main looper until the condition holds, for work that comes back from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 15 seconds, idling the looper before each check so that
        // posted callbacks run.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** The text of the latest toast of ToastUtil, or null. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString();
    }
}
