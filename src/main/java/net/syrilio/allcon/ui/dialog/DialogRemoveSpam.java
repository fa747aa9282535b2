package net.syrilio.allcon.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;

/**
 * Confirmation dialog that takes a number off the spam list.
 */
public class DialogRemoveSpam extends DialogFragment {

    private Activity act;
    private String number;

    public DialogRemoveSpam() {
    }

    @SuppressLint("ValidFragment")
    public DialogRemoveSpam(Activity act, String number) {
        this.act = act;
        this.number = number;
        // Kept in the arguments, which a dialog recreated by the system gets back.
        Bundle args = new Bundle();
        args.putString("number", number);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The system recreates a shown dialog (rotation, a restored process) through the empty
        // constructor, so it takes its activity and number back here.
        if (act == null) {
            act = getActivity();
            number = getArguments().getString("number");
        }
        Window view = getDialog().getWindow();
        view.requestFeature(Window.FEATURE_NO_TITLE);
        view.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().setContentView(R.layout.dialog_remove_spam);
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view.findViewById(R.id.btnRemove).setOnClickListener(v -> {
            new DatabaseHandler(act).removeSpam(number);
            LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("RELOAD_SPAM"));
            dismiss();
        });
        view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        return null;
    }
}
