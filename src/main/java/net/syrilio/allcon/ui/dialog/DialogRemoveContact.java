/*
 * Asks the user to confirm removing the contact stored for one number. Remove deletes it through
 * DatabaseHandler, broadcasts RELOAD_CONTACTS locally so contact lists can reload, and closes the
 * dialog. Close only dismisses and leaves the database unchanged.
 */
package net.syrilio.allcon.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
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

public class DialogRemoveContact extends DialogFragment{

	private Context context;
	private String number;
	/**
	 * Holds the dialog's Window, not a View; the buttons are found through it once the layout is
	 * set.
	 */
	private Window view;

	public DialogRemoveContact() {
		
	}

	@SuppressLint("ValidFragment")
	public DialogRemoveContact(Context context, String number) {
		this.context = context;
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
		if (context == null) {
			context = getActivity();
			number = getArguments().getString("number");
		}
		view = getDialog().getWindow();
		view.requestFeature(Window.FEATURE_NO_TITLE);
        view.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().setContentView(R.layout.dialog_remove_contact);
		view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		view.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The handler is created only on click, so opening and closing the dialog without
				// removing never touches the database.
				DatabaseHandler db = new DatabaseHandler(context);
				db.removeContact(number);
				// Sent after the delete, so receivers reload from a database that has already
				// changed.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RELOAD_CONTACTS"));
				dismiss();
			}
		});
		
		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		// Null keeps the content view set on the dialog, because DialogFragment only installs a
		// returned view when it is non-null.
		return null;
	}
	
	
	
}
