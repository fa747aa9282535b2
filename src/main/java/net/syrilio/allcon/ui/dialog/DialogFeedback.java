/*
 * Shows a borderless, full-screen feedback dialog that invites the user to open the app's store
 * page. onCreateView sets up the dialog window, installs the layout and wires two buttons: one
 * opens a market link built from the package name and records feedback through PreferenceUtils,
 * and the other closes the dialog.
 */
package net.syrilio.allcon.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.util.PreferenceUtils;

public class DialogFeedback extends DialogFragment{

	public Activity act;
	/**
	 * Holds the dialog's Window rather than a View; the buttons are found through it after the
	 * layout is installed.
	 */
	private Window view;

	private DatabaseHandler db;

	public DialogFeedback() {
		
	}
	
	@SuppressLint("ValidFragment")
	public DialogFeedback (Activity act){
		this.act = act;
		db = new DatabaseHandler(act);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The system recreates a shown dialog (rotation, a restored process) through the empty
		// constructor, so it takes its activity back here.
		if (act == null) {
			act = getActivity();
		}
		view = getDialog().getWindow();
		// requestFeature must run before setContentView, because a window rejects feature
		// requests once its content is added.
		view.requestFeature(Window.FEATURE_NO_TITLE);
        view.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().setContentView(R.layout.dialog_feedback);
		view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view.findViewById(R.id.btnUrl).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try{ startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(act, " unable to find market app", Toast.LENGTH_LONG).show();
				}
				// Runs after the attempt whether or not a store app opened, and the dialog stays
				// open.
				PreferenceUtils.onFeedback(act, false);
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
