package net.syrilio.allcon;

import android.app.Application;

import io.paperdb.Paper;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class AppEngine extends Application {
    private static AppEngine instance;
    private Socket socket;

    public static AppEngine getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Paper.init(this);
    }

    /**
     * One socket shared by every screen. Screens call connect() before each emit, so automatic
     * reconnection is off (it would fire the connect_error handlers again and again).
     */
    public synchronized Socket getSocket() {
        if (socket == null) {
            IO.Options opts = new IO.Options();
            opts.reconnection = false;
            // Its own connection, not one cached for the URL by an earlier Application instance.
            opts.forceNew = true;
            try {
                socket = IO.socket(getString(R.string.server_url), opts);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return socket;
    }
}
