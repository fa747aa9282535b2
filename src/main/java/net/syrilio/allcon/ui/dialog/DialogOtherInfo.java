/*
 * Asks the server which signatures have been given to a phone number, over the application's
 * shared Socket.IO connection, and shows the answer in a full-screen dialog. onCreateView replaces
 * the socket's connect_error, connect_timeout and OtherInfo listeners with ones bound to this
 * dialog's views. It then connects if needed and emits the request. onDetach removes those
 * listeners. Replies arrive off the main thread, so every change to a view is posted to the main
 * looper.
 */
package net.syrilio.allcon.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.network.JsonListener;
import net.syrilio.allcon.ui.activity.PaymentActivity;
import net.syrilio.allcon.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogOtherInfo extends DialogFragment{

	public Activity act;
	public String number;
	private Window view;

	/**
	 * Comes from AppEngine, so other screens share the same connection; on detach only the
	 * listeners this dialog added are removed.
	 */
	private Socket socket;
	
	public DialogOtherInfo() {
		
	}
	
	@SuppressLint("ValidFragment")
	public DialogOtherInfo(Activity act, String number) {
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
		view = getDialog().getWindow();
		view.requestFeature(Window.FEATURE_NO_TITLE);
        view.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().setContentView(R.layout.dialog_other_info);
		view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final TextView textMain = view.findViewById(R.id.textMain);
		final LinearLayout boxMain = view.findViewById(R.id.boxMain);

		final Button btnBuys = view.findViewById(R.id.btnBuys);
		// Stays hidden until a reply with error code 510 arrives.
		btnBuys.setVisibility(View.GONE);
		
		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		socket = ((AppEngine) act.getApplication()).getSocket();
		// Calling off before on drops any handler left by an earlier dialog, so reopening the
		// dialog does not stack several handlers on the shared socket.
		socket.off("connect_error").on("connect_error", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// Disconnecting stops further connection attempts, and the handler removes itself,
				// so the message is set only once.
				socket.disconnect();
				socket.off("connect_error");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						textMain.setText("Неудалось подключится к серверу.");
					}
				});
			}
		});

		socket.off("connect_timeout").on("connect_timeout", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				socket.disconnect();
				socket.off("connect_timeout");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						textMain.setText("Сервер слишком долго отвечал. Попробуйте позже :(");
					}
				});
			}
		});

		socket.off("OtherInfo").on("OtherInfo", new JsonListener() {
			@Override
			public void onCall(final JSONObject json) throws JSONException {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						try {
							btnBuys.setVisibility(View.GONE);
							if (!json.isNull("signatures")){
								JSONArray signatures = json.getJSONArray("signatures");
								// This local counter hides the number field; for the signatures A
								// and B the text becomes "1) A\n2) B\n".
								int number = 0;
								String message = "";
	
								for (int i = 0; i < signatures.length(); i++) {
									JSONObject data = signatures.getJSONObject(i);
									number++;
									message += number + ") " + data.getString("signature") + "\n";
								}
								textMain.setText(message);
							} else if (!json.isNull("error")){
								JSONObject error = json.getJSONObject("error");
								// Code 510 is the only case that centers the text, adds 38 pixels
								// of bottom padding and shows the purchase button wired to
								// PaymentActivity. Any other code just shows the message, and a
								// reply with neither key leaves the text unchanged.
								if (error.getInt("code") == 510){
									textMain.setText(error.getString("message"));
									textMain.setGravity(Gravity.CENTER);
									boxMain.setPadding(0, 0, 0, 38);
									btnBuys.setVisibility(View.VISIBLE);
									btnBuys.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											startActivity(new Intent(act, PaymentActivity.class));
										}
									});
								} else {
									textMain.setText(error.getString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
		
		// The listeners are registered before connecting and emitting, so a fast reply or a
		// failure already has a handler.
		if (!socket.connected()){ socket.connect(); }
		
		try {
			JSONObject sendObj = new JSONObject();
			sendObj.put("access", PreferenceUtils.getAccess(act));
			// The payload is {"access": ..., "request": {"number": ...}}, sent as a string rather
			// than as a JSON object.
			sendObj.put("request", new JSONObject().put("number", number));
			socket.emit("OtherInfo", sendObj.toString());
		} catch (JSONException e) { e.printStackTrace(); }
		
		return null;
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    socket.off("connect_error");
	    socket.off("connect_timeout");
	    socket.off("OtherInfo");
	}
	
}
