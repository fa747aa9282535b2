package net.syrilio.allcon.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import net.syrilio.allcon.R;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.SettingsUtils;

/**
 * SIM choice of the call button's long press: stores the chosen SIM (0 or 1) and places the call.
 */
public class DialogDefSim extends DialogFragment {

    private Activity act;
    private String number;

    public DialogDefSim() {
    }

    @SuppressLint("ValidFragment")
    public DialogDefSim(Activity act, String number) {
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
        getDialog().setContentView(R.layout.dialog_defsim);
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view.findViewById(R.id.btnSim1).setOnClickListener(v -> call(0));
        view.findViewById(R.id.btnSim2).setOnClickListener(v -> call(1));
        view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        return null;
    }

    private void call(int sim) {
        SettingsUtils.setDefsim(act, sim);
        MainUtil.onCall(act, number);
        dismiss();
    }
}
