/*
 * Lists numbers stored as spam in the local database and, when opened for a call from one of them,
 * ends that call. setBlockHistory builds the list on create and again whenever a RELOAD_SPAM
 * broadcast arrives while the screen is resumed. Each rebuild goes through setAdapter, which
 * installs a new adapter and shows an empty-state box when there are no entries.
 */
package net.syrilio.allcon.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.List;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.ui.adapter.Spams;
import net.syrilio.allcon.util.CallerUtils;
import net.syrilio.allcon.util.item.ItemSpam;

public class SpamActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private DatabaseHandler db;
    private Spams spams;
    /**
     * Last call id seen; -1 means no list has been built yet, which forces a rebuild.
     */
    private int lastId = -1;
    /**
     * A single receiver instance, so the object registered in onResume is the same one
     * unregistered in onPause.
     */
    private final onReload reload = new onReload();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spam);

        recyclerView = findViewById(R.id.recyclerView);
        db = new DatabaseHandler(this);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A call is ended only when the screen is opened for a call from a number on the spam list
        // (its number under "number"); opening the list alone leaves a call up.
        String number = getIntent().getStringExtra("number");
        if (number != null && db.isSpam(number)) CallerUtils.endCall(this);
        setBlockHistory();

    }

    private void setAdapter(List<ItemSpam> spamItems) {
        spams = new Spams(this, spamItems);
        recyclerView.setAdapter(spams);
        // An empty list shows the box_none placeholder instead of the RecyclerView.
        if (spamItems.size() > 0){
            findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
            findViewById(R.id.box_none).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.box_none).setVisibility(View.VISIBLE);
            findViewById(R.id.recyclerView).setVisibility(View.GONE);
        }
    }

    public void setBlockHistory() {
        // Uses its own DatabaseHandler rather than the field, and sets a new layout manager on
        // each rebuild.
        DatabaseHandler db = new DatabaseHandler(this);
        int id = db.getLastCallId();
        // Rebuilds when the newest call id is above lastId, or while lastId is still -1.
        if (id > lastId || lastId == -1) {
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            setAdapter(db.getSpams());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Log84856", "onResume");
        // A local "RELOAD_SPAM" broadcast rebuilds the list while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(reload, new IntentFilter("RELOAD_SPAM"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so reload broadcasts are ignored while the
        // screen is not in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reload);
    }


    /**
     * Local broadcasts are delivered on the main thread, so setBlockHistory can touch views
     * directly here.
     */
    private class onReload extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setBlockHistory();
        }
    }
}
