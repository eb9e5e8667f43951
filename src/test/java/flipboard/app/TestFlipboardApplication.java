/*
 * Starts one FlapServer for the whole test run, serving files from stubs/server/data, and writes
 * its address into the default preferences as server_url before the app's own onCreate runs.
 */
package flipboard.app;

import java.io.File;
import java.io.IOException;

import android.preference.PreferenceManager;

import server.FlapServer;

/**
 * The app as the manifest declares it, with its server_url setting pointed at the server
 * stand-in (one per test run, on a free port of 127.0.0.1) before the app starts.
 */
public class TestFlipboardApplication extends FlipboardApplication {
    public static FlapServer server;

    @Override
    public void onCreate() {
        // Robolectric creates a new application for each test; the class lock and the static field
        // make all of them share the first server.
        synchronized (TestFlipboardApplication.class) {
            if (server == null) {
                try {
                    // Port 0 lets the server take any free port, which getPort then reports for
                    // the URL.
                    server = new FlapServer(0, new File("stubs/server/data"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                server.start();
            }
        }
        // commit writes synchronously, so the setting is in place before super.onCreate starts the
        // app.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        super.onCreate();
    }
}
