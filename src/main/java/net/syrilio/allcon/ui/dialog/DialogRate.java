/*
 * Shows a number's stored rating and lets the user send a new one to the server. The heading name
 * is chosen in this order: device contact, then stored signature, then the number. The upper bar
 * shows the rating from DatabaseHandler. Changing the lower bar sends its value as an Other event
 * over the application's shared Socket.IO connection. Nothing here writes the new rating to the
 * local database.
 */
package net.syrilio.allcon.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import io.socket.client.Socket;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.PreferenceUtils;
import net.syrilio.allcon.util.item.ItemNumber;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRate extends DialogFragment{

	public Activity act;
	public String number, signature;

	private Window view;
	private DatabaseHandler db;
	
	public DialogRate() {
		
	}
	
	@SuppressLint("ValidFragment")
	public DialogRate (Activity act, String number){
		this.act = act;
		this.number = number;
		this.signature = number;
		db = new DatabaseHandler(act);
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
			number = signature = getArguments().getString("number");
			db = new DatabaseHandler(act);
		}
		view = getDialog().getWindow();
		view.requestFeature(Window.FEATURE_NO_TITLE);
        view.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().setContentView(R.layout.dialog_rate);
		view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The shared connection from AppEngine; this dialog adds no listeners to it, so nothing
		// has to be removed when the dialog goes away.
		final Socket socket = ((AppEngine) act.getApplication()).getSocket();
		final ItemNumber item = db.getNumber(number);
		final String contact = MainUtil.getContact(act, number);
		
		TextView textSignature = view.findViewById(R.id.textSignature);
		TextView textDesc = view.findViewById(R.id.textDesc);

		// Same order as the action sheet: contact name first, then stored signature, and otherwise
		// signature stays equal to the number.
		if (contact != null){
			signature = contact;
		} else if (item != null && item.getSingnature() != null){
			signature = item.getSingnature();
		}

		textSignature.setText(signature);
		textDesc.setText(number);

		RatingBar bar = view.findViewById(R.id.ratingBar1);
		final RatingBar bar2 = view.findViewById(R.id.ratingBar2);
		
		LayerDrawable stars = (LayerDrawable) bar.getProgressDrawable();
		// Layers 2, 1 and 0 are the filled, partial and empty parts of the stars; the lower bar
		// uses a different color for its empty part.
		stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.starNotSelected2), PorterDuff.Mode.SRC_ATOP);
		// With no stored record the upper bar keeps its default from the layout.
		if (item != null) bar.setRating(item.getRate());

		LayerDrawable stars2 = (LayerDrawable) bar2.getProgressDrawable();
		stars2.getDrawable(2).setColorFilter(getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
		stars2.getDrawable(1).setColorFilter(getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
		stars2.getDrawable(0).setColorFilter(getResources().getColor(R.color.starNotSelected), PorterDuff.Mode.SRC_ATOP);
		bar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
				// The connection is requested just before sending, because the shared socket may
				// have been disconnected elsewhere, for example by a failed connect in
				// DialogOtherInfo.
				if (!socket.connected()){ socket.connect(); }
				// The cast drops the fraction: 3.5 stars is sent as 3, and 0.5 as 0.
				int rateInt = (int) rate;
				try {
					JSONObject sendObj = new JSONObject();
					sendObj.put("access", PreferenceUtils.getAccess(act));
					// The resulting payload is {"access": ..., "request": {"go": "sendRate",
					// "number": ..., "rate_value": 3}}, sent as a string.
					sendObj.put("request", new JSONObject().put("go", "sendRate").put("number", number).put("rate_value", rateInt));
					socket.emit("Other", sendObj.toString());
				} catch (JSONException e) { e.printStackTrace(); }
			}
		});

		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		return null;
	}

	
}
