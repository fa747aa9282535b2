package net.syrilio.allcon.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import io.socket.client.Manager;
import io.socket.emitter.Emitter;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.ui.dialog.DialogFeedback;
import net.syrilio.allcon.ui.fragment.main.CallFragment;
import net.syrilio.allcon.ui.fragment.main.ContactFragment;
import net.syrilio.allcon.ui.fragment.main.HomeFragment;
import net.syrilio.allcon.util.PreferenceUtils;

/**
 * Main screen: one of search, call log or contacts at a time, picked from the bottom bar.
 */
public class MainActivity extends BaseActivity {
    // A failed connection closes HomeFragment's search loader.
    private final Emitter.Listener reloadHome = args ->
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("RELOAD_HOME"));
    private Manager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnHome).setOnClickListener(v -> setFragment(new HomeFragment()));
        findViewById(R.id.btnCalls).setOnClickListener(v -> setFragment(new CallFragment()));
        findViewById(R.id.btnContacts).setOnClickListener(v -> setFragment(new ContactFragment()));
        findViewById(R.id.btnSpam).setOnClickListener(v -> startActivity(new Intent(this, SpamActivity.class)));
        setFragment(new HomeFragment());

        if (PreferenceUtils.onFeedback(this)) {
            new DialogFeedback(this).show(getFragmentManager(), "dialog_feedback");
        }

        // Registered on the socket's manager, which reports these events to its sockets too:
        // StartActivity's onDestroy (run after this) clears the socket's own handlers.
        manager = AppEngine.getInstance().getSocket().io();
        manager.off(Manager.EVENT_CONNECT_ERROR).on(Manager.EVENT_CONNECT_ERROR, reloadHome);
        manager.off(Manager.EVENT_CONNECT_TIMEOUT).on(Manager.EVENT_CONNECT_TIMEOUT, reloadHome);
    }

    private void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.off(Manager.EVENT_CONNECT_ERROR, reloadHome);
        manager.off(Manager.EVENT_CONNECT_TIMEOUT, reloadHome);
    }
}
