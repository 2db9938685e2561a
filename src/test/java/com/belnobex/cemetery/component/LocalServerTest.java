package com.belnobex.cemetery.component;

import static com.belnobex.cemetery.TestSupport.DATA;
import static com.belnobex.cemetery.TestSupport.backend;
import static com.belnobex.cemetery.TestSupport.grantAll;
import static com.belnobex.cemetery.TestSupport.record;
import static com.belnobex.cemetery.TestSupport.toast;
import static com.belnobex.cemetery.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnobex.cemetery.activity.MainActivity;
import com.belnobex.cemetery.data.Url;
import com.belnobex.cemetery.weiview.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The web bundle, the local server and its API proxy. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    private ActivityController<MainActivity> app;

    /** Starts the app while the backend offers the web bundle (updateType 1) at the given file. */
    private MainActivity start(String web) throws IOException {
        backend("[" + record(1, "1.1.1", 0, "app.apk", web) + "]");
        grantAll();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        return app.get();
    }

    /** Starts the app with a bundle holding friday/fsmobile/index.html and waits until its server has started. */
    private MainActivity startServed() throws Exception {
        // DATA is where the tests put files for the backend to serve, so the download that start()
        // sets off finds web.zip there.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(DATA, "web.zip")))) {
            // The entry path matches the /friday/fsmobile URL that the app must open, so this
            // index.html is what the server returns for that directory.
            zip.putNextEntry(new ZipEntry("friday/fsmobile/index.html"));
            zip.write("<p>bundle</p>".getBytes(UTF_8));
        }
        MainActivity activity = start("web.zip");
        // The server comes up only after the download and unzip finish, so the test polls mRootUrl
        // instead of checking right after setup.
        waitFor(() -> rootUrl(activity) != null);
        return activity;
    }

    /** What onServerStart / onServerStop leave in MainActivity: its only trace. */
    private static String rootUrl(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mRootUrl");
    }

    /** Destroys the app, whose onDestroy stops the server, and waits for onServerStop. */
    @After
    public void stop() throws Exception {
        if (app != null) {
            // destroy() returns the controller, so get() still gives the destroyed activity, whose
            // field is polled below.
            MainActivity activity = app.destroy().get();
            // Cleared before waiting, so the later @After call does nothing when a test has
            // already called stop() itself.
            app = null;
            // Waiting for onServerStop releases port 8080 before another test starts a server on
            // it.
            waitFor(() -> rootUrl(activity) == null);
        }
    }

    /** Status and, when it succeeded, body of a request to the local server; a POST when body is given. */
    private static String http(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        if (body != null) {
            // setDoOutput turns the default GET into a POST, which is the form the proxied calls
            // take.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/plain");
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        // getResponseCode sends the request, including any body written above.
        int code = c.getResponseCode();
        // From status 400 up, getInputStream would throw, so only the code is returned: a 404
        // gives "404", and a 200 with body x gives "200 x".
        return code + (code < 400 ? " " + new String(c.getInputStream().readAllBytes(), UTF_8) : "");
    }

    /** Connections that the backend has accepted and that are still established, as the kernel lists them. */
    private static long backendConnections() {
        // /proc/net/tcp writes ports as four upper-case hex digits after a colon; for example,
        // port 8081 becomes ":1F91".
        String port = String.format(":%04X", URI.create(Url.BASE_URL).getPort());
        long open = 0;
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            try {
                // Field 1 is the local address:port and field 3 the state, where 01 is
                // ESTABLISHED. Matching the local side counts the backend's accepted ends. The
                // header line has no such port and is skipped.
                open += Files.readAllLines(Paths.get(table)).stream().map(line -> line.trim().split("\\s+"))
                        .filter(f -> f[1].endsWith(port) && f[3].equals("01")).count();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return open;
    }

    @Test
    public void webBundleIsDownloadedUnzippedServedAndOpened() throws Exception {
        // missing.zip is never written to DATA, so the backend answers 404 for it and the app must
        // report a download error.
        start("missing.zip");
        waitFor(() -> toast() != null && toast().startsWith("下载错误"));

        MainActivity activity = startServed();
        // The next started intent is the one that MainActivity sent once its server was up.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/friday/fsmobile", opened.getStringExtra("url"));
        // A request for the directory with no trailing slash returns the unzipped index.html.
        assertEquals("200 <p>bundle</p>", http("/friday/fsmobile", null));
    }

    @Test
    public void localServerForwardsApiAndOssminiCallsToTheBackendUpToTenSegments() throws Exception {
        startServed();
        // Counting before the calls means that connections from elsewhere don't affect the check
        // at the end.
        long before = backendConnections();
        // The backend echoes other POSTs with their Content-Type, so a 200 carrying the same text
        // shows that the call passed through the proxy.
        assertEquals("200 {\"a\":1}", http("/api/appVM/save", "{\"a\":1}"));
        assertEquals("200 oss", http("/ossmini/upload", "oss"));
        assertEquals("200 ten", http("/api/1/2/3/4/5/6/7/8/9/10", "ten"));
        // An eleventh segment goes past the proxied routes, so the local server answers 404
        // itself.
        assertEquals("404", http("/api/1/2/3/4/5/6/7/8/9/10/11", "eleven"));
        // The forwarded connections may close a little after the answer, so the count is polled
        // until it falls back to the earlier level.
        waitFor(() -> backendConnections() <= before);

        // Stopped here so the refused connection can be checked; @After then finds app null and
        // skips.
        stop();
        // With the server gone, nothing listens on 8080, so the connection is refused.
        assertThrows(ConnectException.class, () -> http("/friday/fsmobile", null));
    }
}
