/*
 * Lets the user view, edit, save or delete a text note tied to one phone number, in a full-screen
 * dialog with no title. onCreateView loads any stored note from DatabaseHandler into the editor.
 * Save and Remove each change the database, send the same two local broadcasts so other screens
 * reload, and then dismiss.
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
import android.widget.EditText;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;

public class DialogNote extends DialogFragment{

	private Context context;
	private String number;
	private Window view;

	public DialogNote() {
		
	}

	@SuppressLint("ValidFragment")
	public DialogNote(Context context, String number){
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
		getDialog().setContentView(R.layout.dialog_note);
		view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		final EditText editNote = view.findViewById(R.id.editNote);
		// This one handler instance serves the first read and both click handlers below, which
		// capture it.
		final DatabaseHandler db = new DatabaseHandler(context);
		String note = db.getNotes(number);
		// With no stored note the editor keeps the text from the layout.
		if (note != null){
			editNote.setText(note);
		}
		
		view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Stores whatever the editor holds at click time, including an empty string.
				db.setNotes(number, editNote.getText().toString());
				// Both broadcasts go through LocalBroadcastManager, so only receivers registered
				// in this app's process get them: first RELOAD_INFO, then the call-log intent with
				// its change flag set to true.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RELOAD_INFO"));
				Intent updateMessage = new Intent("allcon_call_log_receiver");
				updateMessage.putExtra("receiver_arg_call_log_change", true);
				LocalBroadcastManager.getInstance(context).sendBroadcast(updateMessage);
				dismiss();
			}
		});
		
		view.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Mirrors Save, deleting instead of writing, so listeners refresh the same way
				// after a removal.
				db.removeNote(number);
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RELOAD_INFO"));
				Intent updateMessage = new Intent("allcon_call_log_receiver");
				updateMessage.putExtra("receiver_arg_call_log_change", true);
				LocalBroadcastManager.getInstance(context).sendBroadcast(updateMessage);
				dismiss();
			}
		});
		

		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		// Null keeps the content view set on the dialog above, because DialogFragment only
		// installs a returned view when it is non-null.
		return null;
	}
	
	
	
}
