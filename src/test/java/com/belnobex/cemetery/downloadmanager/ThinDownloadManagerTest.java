/*
 * Runs ThinDownloadManager downloads that must fail, and checks the code in the failure callback
 * and what becomes of a destination file that already holds data. A 404 from the backend fails at
 * once and deletes the file when asked. A refused connection goes through the retry policy first
 * and leaves the file untouched when deletion is off.
 */
package com.belnobex.cemetery.downloadmanager;

import static com.belnobex.cemetery.TestSupport.backend;
import static com.belnobex.cemetery.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.net.Uri;

import com.belnobex.cemetery.data.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** The failures of a download: a bad HTTP status at once, an I/O error after the retry policy gives up. */
@RunWith(RobolectricTestRunner.class)
public class ThinDownloadManagerTest {

    /** Downloads url over an existing file and returns the code of the first callback (a failure is expected). */
    private static String fail(String url, RetryPolicy policy, File dest, boolean delete) throws Exception {
        // The old content shows whether the failure deleted the file, kept it or overwrote it.
        Files.writeString(dest.toPath(), "old");
        // Any callback fills got, so a progress or complete callback also ends the wait and then
        // fails the check below.
        String[] got = {null};
        int id = new ThinDownloadManager(2).add(new DownloadRequest(Uri.parse(url)).setRetryPolicy(policy)
                .setDestinationURI(Uri.fromFile(dest)).setDeleteDestinationFileOnFailure(delete)
                .setDownloadListener(new DownloadStatusListener() {
                    public void onProgress(int i, long done, long total, int rate) { got[0] = "progress"; }
                    public void onDownloadComplete(int i) { got[0] = "complete"; }
                    public void onDownloadFailed(int i, int code, String reason) { got[0] = i + " " + code; }
                }));
        waitFor(() -> got[0] != null);
        // The failure must carry the id that add returned; what follows the space is the code.
        assertTrue(got[0], got[0].startsWith(id + " "));
        return got[0].substring(got[0].indexOf(' ') + 1);
    }

    @Test
    public void missingFileAndRefusedConnectionReportFailure() throws Exception {
        backend("[]");
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.apk");
        // missing.apk is never written, so the backend answers 404, and delete true removes the
        // old file.
        assertEquals("404", fail(Url.BASE_URL + "/missing.apk", new DefaultRetryPolicy(), dest, true));
        assertFalse(dest.exists());

        int port;
        // A port freed by a ServerSocket closed at once has no listener, so connecting to it is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        DefaultRetryPolicy policy = new DefaultRetryPolicy(1000, 2, 0f);
        assertEquals("" + ThinDownloadManager.ERROR_IO, fail("http://127.0.0.1:" + port + "/a.apk", policy, dest, false));
        // With this policy the retry count is expected to stop at 3 when the manager gives up and
        // reports ERROR_IO.
        assertEquals(3, policy.getCurrentRetryCount());
        // Deletion is off, and a connection that never opened wrote nothing, so the old content
        // stays.
        assertEquals("old", Files.readString(dest.toPath()));
    }
}
