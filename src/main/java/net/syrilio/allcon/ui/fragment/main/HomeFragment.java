/*
 * Lets the user enter a phone number, sends it over the application's Socket.IO socket as a
 * "SearchNumber" request, and shows the reply. onCreateView sets up the country-code picker, the
 * premium/license box, a non-cancelable progress dialog and the socket listener. The search button
 * validates the number, shows the dialog and emits the request. The listener posts the reply to
 * the main thread, where onReloadView closes the dialog and the result box is filled or an error
 * toast is shown. A local "RELOAD_HOME" broadcast also closes the dialog. onDestroyView removes
 * this view's socket listener and the receiver.
 */
package net.syrilio.allcon.ui.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import io.socket.client.Socket;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.network.JsonListener;
import net.syrilio.allcon.ui.activity.PaymentActivity;
import net.syrilio.allcon.ui.dialog.DialogOtherInfo;
import net.syrilio.allcon.ui.dialog.DialogSaveContact;
import net.syrilio.allcon.ui.view.RoundImage;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment
{
    private View view;
    private Activity act;
    private Socket socket;
    private CountryCodePicker ccpLoadNumber;
    private EditText editTextNumber;
    private ProgressDialog dialogLoader;
    private LinearLayout boxNone;
    private LinearLayout boxResult;
    private JsonListener searchListener;
    private final ReloadHomeReceiver reloadHomeReceiver = new ReloadHomeReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_home, null);
        act = getActivity();

        Log.e("Test5588", "--------------------------------");

        // Keeps the keyboard hidden when the screen opens. The focus move to boxNone below stops
        // the number field from taking focus.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editTextNumber = view.findViewById(R.id.editTextNumber);
        editTextNumber.clearFocus();

        ccpLoadNumber = view.findViewById(R.id.ccp_loadFullNumber);
        ccpLoadNumber.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener()
        {
            @Override
            public void onValidityChanged(boolean isValidNumber)
            {

            }
        });

        ccpLoadNumber.setAutoDetectedCountry(true);

        // The picker reads the carrier number from this field. isValidFullNumber and getFullNumber
        // below depend on this link.
        ccpLoadNumber.registerCarrierNumberEditText(editTextNumber);
        view.findViewById(R.id.boxNone).requestFocus();

        ImageView imgAvatar = view.findViewById(R.id.imgAvatar);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar);
        // The bundled avatar bitmap is shown through RoundImage.
        RoundImage img = new RoundImage(bitmap);
        imgAvatar.setImageDrawable(img);

        LinearLayout boxLicense = view.findViewById(R.id.boxLicense);
        view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(act, PaymentActivity.class));
            }
        });

        // Premium users see textNone instead of the license box with the payment button.
        if (PreferenceUtils.onPremium(act))
        {
            boxLicense.setVisibility(View.GONE);
            view.findViewById(R.id.textNone).setVisibility(View.VISIBLE);
        }
        else
        {
            boxLicense.setVisibility(View.VISIBLE);
            view.findViewById(R.id.textNone).setVisibility(View.GONE);
        }

        boxResult = view.findViewById(R.id.boxResult);
        boxNone = view.findViewById(R.id.boxNone);

        // Starts in the no-result state. Only a successful reply switches to boxResult.
        boxResult.setVisibility(View.GONE);
        boxNone.setVisibility(View.VISIBLE);

        dialogLoader = new ProgressDialog(act);
        dialogLoader.setMessage(getResources().getString(R.string.string208));
        // Cannot be cancelled by the user, so it closes only through onReloadView, called on a
        // reply or a RELOAD_HOME broadcast.
        dialogLoader.setCancelable(false);

        //Socket
        final AppEngine app = (AppEngine) act.getApplication();
        // The socket belongs to the application and outlives this view. Calling off() first drops
        // any "SearchNumber" listener left by an earlier view, so a recreated view does not handle
        // each reply twice. Note that off() removes every listener for this event, not just this
        // fragment's. onDestroyView removes this view's listener, so a late reply finds no view.
        socket = app.getSocket();
        socket.off("SearchNumber");
        socket.on("SearchNumber", searchListener = new JsonListener()
        {
            @Override
            public void onCall(final JSONObject json) throws JSONException
            {
                Log.e("json", " | " + json);
                // Posted to the main looper because the code below changes views and shows toasts,
                // which must happen on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Closes the progress dialog first, whether the reply holds results or an
                        // error.
                        onReloadView();
                        Log.e("json", " | " + String.valueOf(json));
                        try
                        {
                            // A reply with none of the four result sections is treated as a
                            // failure. A toast appears only when error.message exists. Otherwise
                            // the dialog just closes and the view stays as it was.
                            if (json.isNull("search_people") && json.isNull("search_firm") &&
                                    json.isNull("realtor") && json.isNull("location"))
                            {
                                if (!json.isNull("error"))
                                {
                                    JSONObject error = json.getJSONObject("error");

                                    if (!error.isNull("message"))
                                    {
                                        Toast.makeText(act, error.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            else
                            {
                                boxResult.setVisibility(View.VISIBLE);
                                boxNone.setVisibility(View.GONE);
                                // getString throws JSONException if "number" is missing. The catch
                                // below then skips the rest of the binding.
                                final String number = json.getString("number");
                                TextView textNumber = view.findViewById(R.id.textNumber);
                                textNumber.setText(number);

                                final TextView textSignature = view.findViewById(R.id.textSignature);
                                // The name passed to the save dialog starts as the number and is
                                // then replaced by later matches. If both people and firm sections
                                // exist, the firm title wins. For example, signature "Ann" and
                                // title "Shop" give "Shop".
                                String signature = number;
                                if (!json.isNull("search_people"))
                                {
                                    signature = json.getJSONObject("search_people").getString("signature");
                                    textSignature.setText(signature);
                                    textSignature.setVisibility(View.VISIBLE);
                                }
                                else textSignature.setVisibility(View.GONE);

                                final TextView textSignatureFirm = view.findViewById(R.id.textSignatureFirm);
                                if (!json.isNull("search_firm"))
                                {
                                    signature = json.getJSONObject("search_firm").getString("title");
                                    textSignatureFirm.setText(signature);
                                    textSignatureFirm.setVisibility(View.VISIBLE);
                                }
                                else textSignatureFirm.setVisibility(View.GONE);

                                // Without a location section, textDesc keeps whatever text it had
                                // before.
                                if (!json.isNull("location"))
                                {
                                    TextView textDesc = view.findViewById(R.id.textDesc);
                                    textDesc.setText(json.getJSONObject("location").getString("operator") + " - " + json.getJSONObject("location").getString("region"));
                                }

                                RatingBar ratingBar1 = view.findViewById(R.id.ratingBar1);
                                // Layers 2, 1 and 0 of the rating bar's progress drawable are the
                                // full, partial and empty star layers, each tinted with its own
                                // color.
                                LayerDrawable stars = (LayerDrawable) ratingBar1.getProgressDrawable();
                                stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
                                stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
                                stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.starNotSelected2), PorterDuff.Mode.SRC_ATOP);
                                // When "rate" is null, the bar keeps its previous rating.
                                if (!json.isNull("rate")) ratingBar1.setRating(json.getInt("rate"));

                                // The click handlers are rebound on every reply, so they capture
                                // that reply's number and final signature.
                                view.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        MainUtil.onCall(act, String.valueOf(number));
                                    }
                                });

                                // A final copy of signature is needed because the anonymous
                                // listener below can only capture final locals.
                                final String finalSignature = signature;
                                view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        DialogSaveContact dialogSaveContact = new DialogSaveContact(act, number, finalSignature);
                                        dialogSaveContact.show(act.getFragmentManager(), "dialog_save_contact");
                                    }
                                });

                                view.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        DialogOtherInfo dialogOtherInfo = new DialogOtherInfo(act, number);
                                        dialogOtherInfo.show(act.getFragmentManager(), "dialog_other_info");
                                    }
                                });
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        Button btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An invalid number shows a toast and sends nothing, so the progress dialog is
                // never shown.
                if (ccpLoadNumber.isValidFullNumber())
                {
                    InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(HomeFragment.this.view.getWindowToken(), 0);

                    dialogLoader.show();
                    // Connects on demand. The emit follows at once, without waiting for the
                    // connection to complete.
                    if (!socket.connected())
                    {
                        socket.connect();
                    }

                    try
                    {
                        // The payload has the form {"access": stored access value, "request":
                        // {"type": 563, "number": full international number}}. The request is sent
                        // as a string.
                        JSONObject json = new JSONObject();
                        json.put("access", PreferenceUtils.getAccess(act));
                        json.put("request", new JSONObject()
                                .put("type", 563)
                                .put("number", ccpLoadNumber.getFullNumber()));

                        socket.emit("SearchNumber", json.toString());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(act, "Номер введен не корекно!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Registered once for this view and released in onDestroyView.
        LocalBroadcastManager.getInstance(act).registerReceiver(reloadHomeReceiver, new IntentFilter("RELOAD_HOME"));
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Removes only this view's listener, leaving any other listener for "SearchNumber" on the
        // shared socket in place.
        socket.off("SearchNumber", searchListener);
        LocalBroadcastManager.getInstance(act).unregisterReceiver(reloadHomeReceiver);
    }

    /**
     * Closes the progress dialog if it is showing. Both the socket reply and the RELOAD_HOME
     * receiver use it.
     */
    public void onReloadView()
    {
        try
        {
            // An IllegalArgumentException from dismiss is swallowed, so a failed dismiss does not
            // crash the app.
            if (dialogLoader != null && dialogLoader.isShowing()) dialogLoader.dismiss();
        }
        catch (IllegalArgumentException e)
        {

        }
    }

    private class ReloadHomeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A RELOAD_HOME broadcast only closes the progress dialog. It does not reset the
            // result views.
            onReloadView();
        }
    }
}
