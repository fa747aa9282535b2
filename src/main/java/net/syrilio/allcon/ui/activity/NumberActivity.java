/*
 * Shows the details of the number passed in the intent and links to its tags screen and a dialog
 * of more actions. showInfo rebuilds every view from the local database each time it runs, so the
 * broadcast receiver only needs to call it again to show whatever the database holds at that
 * moment. The receiver stays registered from onCreate until onDestroy, so the screen also
 * refreshes while another screen covers it.
 */
package net.syrilio.allcon.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.ui.dialog.DialogNumberUtils;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.item.ItemNumber;

/**
 * Screen of one number (extra "number"): its name, note and cached operator and region. Reloads
 * on the local "RELOAD_INFO" broadcast.
 */
public class NumberActivity extends BaseActivity {
    private String number;

    private final BroadcastReceiver reload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInfo();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);
        number = getIntent().getStringExtra("number");

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnTags).setOnClickListener(v -> {
            Intent intent = new Intent(this, TagsActivity.class);
            intent.putExtra("number", number);
            startActivity(intent);
        });
        findViewById(R.id.btnMore).setOnClickListener(v ->
                new DialogNumberUtils(this, number).show(getFragmentManager(), "number_utils"));

        // The first fill runs directly here; the receiver only covers later changes.
        showInfo();
        LocalBroadcastManager.getInstance(this).registerReceiver(reload, new IntentFilter("RELOAD_INFO"));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that a broadcast arriving during teardown no
        // longer reaches showInfo.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reload);
        super.onDestroy();
    }

    private void showInfo() {
        DatabaseHandler db = new DatabaseHandler(this);
        ItemNumber item = db.getNumber(number);

        // Name order as in DialogNumberUtils: device contact, then cached signature, else the number.
        String signature = MainUtil.getContact(this, number);
        // With no device contact and a cached item whose signature is null, the raw number is
        // shown instead.
        if (signature == null) signature = item != null && item.getSingnature() != null ? item.getSingnature() : number;
        ((TextView) findViewById(R.id.textSignature)).setText(signature);
        ((TextView) findViewById(R.id.textNumber)).setText(number);

        String note = db.getNotes(number);
        TextView textNote = findViewById(R.id.textNote);
        textNote.setText(note);
        // Only a null note hides the view; an empty note still leaves it visible.
        textNote.setVisibility(note == null ? View.GONE : View.VISIBLE);

        TextView textDesc = findViewById(R.id.textDesc);
        boolean cached = item != null && item.getOperator() != null;
        // Operator "A" with region "B" reads "A - B", and with no region just "A". Without a
        // cached operator the line is hidden, even when a region is stored.
        if (cached) textDesc.setText(item.getOperator() + (item.getRegion() != null ? " - " + item.getRegion() : ""));
        textDesc.setVisibility(cached ? View.VISIBLE : View.GONE);
    }
}
