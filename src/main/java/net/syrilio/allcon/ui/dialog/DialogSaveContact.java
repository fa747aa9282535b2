/*
 * Stores a number in the app's database under a name the user chooses, then tells open contact
 * lists to reload. The number and signature reach the dialog through the constructor and are
 * mirrored in the arguments, so a recreated dialog rebuilds the same state in onCreateView. The
 * layout is set on the dialog's window itself, which is why onCreateView returns null.
 */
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
import android.widget.EditText;
import android.widget.Toast;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.util.item.ItemContact;

/**
 * Saves a number as an app contact under the name typed in (prefilled with the signature).
 */
public class DialogSaveContact extends DialogFragment {
    private Activity act;
    private String number, signature;

    public DialogSaveContact() {
    }

    @SuppressLint("ValidFragment")
    public DialogSaveContact(Activity act, String number, String signature) {
        this.act = act;
        this.number = number;
        this.signature = signature;
        // Kept in the arguments, which a dialog recreated by the system gets back.
        Bundle args = new Bundle();
        args.putString("number", number);
        args.putString("signature", signature);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The system recreates a shown dialog (rotation, a restored process) through the empty
        // constructor, so it takes its activity, number and signature back here.
        if (act == null) {
            act = getActivity();
            number = getArguments().getString("number");
            signature = getArguments().getString("signature");
        }
        Window view = getDialog().getWindow();
        // Must run before setContentView, because Android rejects a window feature requested after
        // content has been added.
        view.requestFeature(Window.FEATURE_NO_TITLE);
        view.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().setContentView(R.layout.dialog_save_contact);
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Window.findViewById searches the content that was just set on the dialog.
        final EditText editName = view.findViewById(R.id.editName);
        // A null signature leaves the field empty.
        editName.setText(signature);

        view.findViewById(R.id.btnSave).setOnClickListener(v -> {
            // Trimmed, so a name made only of spaces counts as empty: a toast appears and the
            // dialog stays open.
            String name = editName.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(act, "Введите имя", Toast.LENGTH_SHORT).show();
                return;
            }
            ItemContact contact = new ItemContact();
            contact.setNumber(number);
            contact.setSingnature(name);
            // Saved before the broadcast, so receivers that reload read the new contact.
            new DatabaseHandler(act).addContact(contact);
            LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("RELOAD_CONTACTS"));
            dismiss();
        });

        view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        return null;
    }
}
