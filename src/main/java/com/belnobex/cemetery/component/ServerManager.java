/*
 * Builds one AndServer web server tied to an activity and forwards its lifecycle to that activity.
 * startServer and unRegister start and stop it. The listener hands the bound address to the
 * activity on start, and the message of any exception on failure.
 */
package com.belnobex.cemetery.component;

import com.belnobex.cemetery.activity.MainActivity;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

/**
 * Runs the local AndServer on port 8080 and reports its start, stop and errors to MainActivity.
 * AndServer delivers these callbacks on the main thread.
 */
public class ServerManager {

    /**
     * Assigned in the constructor before any start, so the onStarted callback can read it.
     */
    private Server mServer;

    public ServerManager(final MainActivity activity) {
        mServer = AndServer.webServer(activity)
                .port(8080)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        // Passes only the host address; the port is always the fixed 8080 set
                        // above.
                        activity.onServerStart(mServer.getInetAddress().getHostAddress());
                    }

                    @Override
                    public void onStopped() {
                        activity.onServerStop();
                    }

                    @Override
                    public void onException(Exception e) {
                        activity.onServerError(e.getMessage());
                    }
                })
                .build();
    }

    /**
     * Starts the server in the background; does nothing if it is already running.
     */
    public void startServer() {
        mServer.startup();
    }

    /**
     * Stops the server; does nothing if it is not running.
     */
    public void unRegister() {
        mServer.shutdown();
    }
}
