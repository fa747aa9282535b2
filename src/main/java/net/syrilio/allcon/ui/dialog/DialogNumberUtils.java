/*
 * Shows an action sheet for one phone number, with a heading naming it, its stored rating, and
 * buttons to call, text, save as a contact, add a note, block or unblock, rate and copy. The name
 * and the rating come from DatabaseHandler and from the device contacts through MainUtil. Several
 * buttons open another dialog on the activity's FragmentManager and then dismiss this one, so only
 * one sheet stays on screen. The note action is gated by PreferenceUtils.onPremium.
 */
package net.syrilio.allcon.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.PreferenceUtils;
import net.syrilio.allcon.util.item.ItemNumber;

public class DialogNumberUtils extends DialogFragment{

	public Activity act;
	/**
	 * signature starts equal to number, so when neither a contact nor a stored signature is found
	 * the heading shows the number itself.
	 */
	public String number, signature;

	private Window view;
	private DatabaseHandler db;
	
	public DialogNumberUtils() {
		
	}
	
	@SuppressLint("ValidFragment")
	public DialogNumberUtils (Activity act, String number){
		this.number = number;
		this.signature = number;
		this.act = act;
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
		
		getDialog().setContentView(R.layout.dialog_numberutils);
		view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// item is null when the number has no stored record, and both later uses check for that.
		ItemNumber item = db.getNumber(number);
		final String contact = MainUtil.getContact(act, number);
		
		TextView textSignature = view.findViewById(R.id.textSignature);
		TextView textDesc = view.findViewById(R.id.textDesc);

		// Name shown, in priority order: the device contact name, then the stored signature, else
		// the number.
		if (contact != null){
			signature = contact;
		} else if (item != null && item.getSingnature() != null){
			signature = item.getSingnature();
		}

		textSignature.setText(signature);
		textDesc.setText(number);

		RatingBar bar = view.findViewById(R.id.ratingBar1);
		LayerDrawable stars = (LayerDrawable) bar.getProgressDrawable();
		// Layer 2 of a RatingBar's progress drawable is the filled part, layer 1 the partial part
		// and layer 0 the empty background; SRC_ATOP tints each one with its own color.
		stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.starNotSelected2), PorterDuff.Mode.SRC_ATOP);
		if (item != null){
			// Without a stored record the bar keeps its default from the layout.
			bar.setRating(item.getRate());
		}


		view.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MainUtil.onCall(act, number);
			}
		});
		// Returning true consumes the long press, so the plain click handler does not also place a
		// call.
		view.findViewById(R.id.btnCall).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				new DialogDefSim(act, number).show(act.getFragmentManager(), "dialog_defsim");
				return true;
			}
		});
		view.findViewById(R.id.btnSms).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MainUtil.onSendSms(act, number);
			}
		});

		view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Hands on the resolved display name, so a contact name or stored signature goes
				// with the number instead of the raw number alone.
				new DialogSaveContact(act, number, signature).show(act.getFragmentManager(), "dialog_save_contact");
				DialogNumberUtils.this.dismiss();
			}
		});
		view.findViewById(R.id.btnNote).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Without premium only the toast appears, and this sheet stays open.
				if (PreferenceUtils.onPremium(act)){
					new DialogNote(act, number).show(act.getFragmentManager(), "dialog_note");
					DialogNumberUtils.this.dismiss();
				} else {
					Toast.makeText(act, "Доступно только в платной версии", Toast.LENGTH_LONG).show();
				}
			}
		});
		view.findViewById(R.id.btnSpam).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Flips the block state based on what the database reports now, storing the
				// resolved name with a newly blocked number. It then broadcasts RELOAD_SPAM
				// locally so lists can refresh.
				if(db.isSpam(number)){
					db.removeSpam(number);
				} else { db.addSpam(number, signature); }
				LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("RELOAD_SPAM"));
				DialogNumberUtils.this.dismiss();
			}
		});

		// The label shows the state at the moment the sheet opens; a toggle dismisses the sheet,
		// so the label never needs updating afterwards.
		if(db.isSpam(number)){
			((TextView) view.findViewById(R.id.textSpam)).setText("Разблокировать");
		} else {
			((TextView) view.findViewById(R.id.textSpam)).setText("Заблокировать");
		}


		view.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new DialogRate(act, number).show(act.getFragmentManager(), "dialog_rate");
				DialogNumberUtils.this.dismiss();
			}
		});
		
		view.findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MainUtil.copyText(act, number);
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
