/*
 * Shows the paid-license screen: it asks the server over the app-wide socket for license and
 * product data, fills the view from the reply, and passes Play purchases back to the server for
 * checking. The first load (onLoader) and each purchase or resend (Payment) both emit a "Payment"
 * event. Every reply reaches the single "Payment" listener set in onCreate, which switches between
 * the license box and the buy box and stores the premium flag. The BillingProcessor is built in
 * onLoader and released in onDestroy, which also removes this screen's socket listeners.
 */
package net.syrilio.allcon.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.network.JsonListener;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {
    private Toolbar mToolbar;
    private static final int RC_SIGN_IN = 9001;
    /**
     * Play billing client; null until onLoader builds it at the end of onCreate, then used by the
     * Google buy buttons, onActivityResult and onDestroy.
     */
    private BillingProcessor bp;
    private boolean readyToPurchase = false;
    /**
     * Connection owned by AppEngine and shared across screens, so listeners added here stay on it
     * until onDestroy removes them.
     */
    private Socket socket;
    /**
     * Modal loader shown while a request is outstanding; it cannot be cancelled, so it stays until
     * a reply or a connection error dismisses it.
     */
    private ProgressDialog dialogLoader;
    private AppEngine app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        app = (AppEngine) getApplication();
        socket = app.getSocket();
        dialogLoader = new ProgressDialog(this);
        dialogLoader.setMessage(getResources().getString(R.string.string208));
        dialogLoader.setCancelable(false);
        // The socket is shared, so any earlier listener for this event is dropped first; otherwise
        // each opening of the screen would add one more toast.
        socket.off("connect_error");
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Socket callbacks run off the UI thread, so the dialog and toast are handled on
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogLoader != null && dialogLoader.isShowing())
                            dialogLoader.dismiss();
                        Toast.makeText(PaymentActivity.this, "Неудалось подключится к серверу.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        socket.off("connect_timeout");
        socket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogLoader != null && dialogLoader.isShowing())
                            dialogLoader.dismiss();
                        Toast.makeText(PaymentActivity.this, "Сервер слишком долго отвечал. Запускаемся без него :)", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final LinearLayout box_license = findViewById(R.id.box_license);
        final LinearLayout box_buy = findViewById(R.id.box_buy);
        final LinearLayout box_enable = findViewById(R.id.box_enable);
        final LinearLayout box_products = findViewById(R.id.box_products);
        final TextView textMainDesc = findViewById(R.id.textMainDesc);
        // Default description, replaced below when the reply carries licenseDesc.
        textMainDesc.setText(Html.fromHtml("Получить платную версию это:<br><br> \n" +
                "<font color='#7e97d7'>● Безлимитное определение звонков \n" +
                "<br>● Полный просмотр контактов\n" +
                "<br>● Просмотр полного списка имен\n" +
                "<br>● Управление заметками</font>"));
        // Every server reply to a load, purchase or resend request arrives here. Unlike the error
        // listeners, this one is not removed first, so it relies on onDestroy of the previous
        // screen having cleared the old one.
        socket.on("Payment", new JsonListener() {
            @Override
            public void onCall(final JSONObject json) throws JSONException {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!json.isNull("info")) {
                                // Only checks that info is an object: a non-object value throws,
                                // the catch below skips the rest of the reply, and the loader is
                                // still dismissed.
                                json.getJSONObject("info");

                                if (!json.isNull("licenseDesc")) {
                                    String text = json.getString("licenseDesc");
                                    textMainDesc.setText(Html.fromHtml(text));
                                }

                                if (!json.isNull("products")) {
                                    // Each product gets a new row appended to box_products; rows
                                    // from earlier replies are not removed.
                                    JSONArray array = json.getJSONArray("products");
                                    for (int i = 0; i < array.length(); i++) {
                                        final JSONObject item = array.getJSONObject(i);
                                        View view = getLayoutInflater().inflate(R.layout.item_product, null);

                                        ((TextView) view.findViewById(R.id.product_name)).setText(item.getString("name"));
                                        ((TextView) view.findViewById(R.id.product_price)).setText(item.getInt("price") + " РУБ");

                                        // A description of one character or less counts as absent,
                                        // and its view is hidden.
                                        if (!item.isNull("description") && item.getString("description").length() > 1)
                                            ((TextView) view.findViewById(R.id.textDesc)).setText(Html.fromHtml(item.getString("description")));
                                        else
                                            ((TextView) view.findViewById(R.id.textDesc)).setVisibility(View.GONE);

                                        view.findViewById(R.id.btn_google_buy).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Subscribes through Play billing with the product's
                                                // product_id; the outcome returns through
                                                // onActivityResult and then onProductPurchased.
                                                if (MainUtil.isConnected()) {
                                                    try {
                                                        bp.subscribe(PaymentActivity.this, item.getString("product_id"));
                                                        Log.e("Payment33", item.getString("product_id"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string90), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                        // A unitpay value is a link: one button opens it with
                                        // ACTION_VIEW, the other copies it. Without it, both
                                        // buttons and their two divider lines are hidden.
                                        if (!item.isNull("unitpay")) {
                                            view.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                                            view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                                            view.findViewById(R.id.btn_unitpay_buy).setVisibility(View.VISIBLE);
                                            view.findViewById(R.id.btn_unitpay_urt_buy).setVisibility(View.VISIBLE);
                                            view.findViewById(R.id.btn_unitpay_buy).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getString("unitpay"))));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            view.findViewById(R.id.btn_unitpay_urt_buy).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        MainUtil.copyText(PaymentActivity.this, item.getString("unitpay"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            view.findViewById(R.id.line1).setVisibility(View.GONE);
                                            view.findViewById(R.id.line2).setVisibility(View.GONE);
                                            view.findViewById(R.id.btn_unitpay_buy).setVisibility(View.GONE);
                                            view.findViewById(R.id.btn_unitpay_urt_buy).setVisibility(View.GONE);
                                        }
                                        box_products.addView(view);
                                    }
                                }

                                // A license object means the account is paid: the license box
                                // replaces the buy and resend boxes, and the premium flag is
                                // stored as true.
                                if (!json.isNull("license")) {
                                    final JSONObject licence = json.getJSONObject("license");
                                    box_buy.setVisibility(View.GONE);
                                    box_license.setVisibility(View.VISIBLE);
                                    box_enable.setVisibility(View.GONE);
                                    // willend is in seconds since the epoch, or -1 for a license
                                    // with no end date.
                                    int willEnd = licence.getInt("willend");
                                    if (willEnd != -1)
                                    {
                                        // The value is widened to long before multiplying. As int,
                                        // 3,000,000 seconds times 1000 would be 3,000,000,000,
                                        // past the int limit of 2,147,483,647.
                                        String date = convertFromUnix(willEnd * 1000L);
                                        ((TextView) findViewById(R.id.text_license)).setText("\u25cf\u3000" + getResources().getString(R.string.string89) + " " + date);
                                    } else {
                                        ((TextView) findViewById(R.id.text_license)).setText("\u25cf\u3000Бесконечная лицензия с неограниченным сроком действия");
                                    }
                                    PreferenceUtils.onPremium(PaymentActivity.this, true);
                                } else {
                                    // No license: show the buy box and store the premium flag as
                                    // false.
                                    box_buy.setVisibility(View.VISIBLE);
                                    box_license.setVisibility(View.GONE);
                                    // The resend box appears only when the stored purchase token,
                                    // saved by onProductPurchased, is longer than six characters.
                                    if (PreferenceUtils.onLoadBuys(PaymentActivity.this).getString("buy_hash").length() > 6)
                                        box_enable.setVisibility(View.VISIBLE);
                                    else
                                        box_enable.setVisibility(View.GONE);
                                    PreferenceUtils.onPremium(PaymentActivity.this, false);
                                }
                            } else {
                                // Without info, only an error object with a message is reported;
                                // any other reply just closes the loader.
                                if (!json.isNull("error"))
                                    Toast.makeText(PaymentActivity.this, json.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after both success and a parse failure, so a bad reply does not
                        // leave the loader up.
                        if (dialogLoader.isShowing())
                        dialogLoader.dismiss();
                    }
                });
            }
        });
        // Connected only after the Payment listener exists, so the first reply is not missed.
        socket.connect();

        // Sends the product id and token saved by onProductPurchased to the server again, through
        // the same path as a fresh purchase.
        findViewById(R.id.btn_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainUtil.isConnected()) {
                    JSONObject buys = PreferenceUtils.onLoadBuys(PaymentActivity.this);
                    try {
                        Payment(buys.getString("buy_product_id"), buys.getString("buy_hash"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string90), Toast.LENGTH_SHORT).show();
                }
            }
        });
        onLoader();
    }

    /**
     * Shows the loader and sends the initial request flagged onLoader, then builds the billing
     * client. The reply is handled by the Payment listener.
     */
    private void onLoader() {
        dialogLoader.show();
        socket.connect();
        try {
            JSONObject jsonRequest = new JSONObject();
            // Each request carries the stored access value under access and its payload under
            // request.
            jsonRequest.put("access", PreferenceUtils.getAccess(PaymentActivity.this));
            JSONObject jsonData = new JSONObject();
            jsonData.put("onLoader", true);
            jsonRequest.put("request", jsonData);
            // The whole request is sent as a JSON string, not as an object.
            socket.emit("Payment", jsonRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", "YOUR_MERCHANT_ID",
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String product, TransactionDetails details) {
                        // The token is stored before it is sent, so the resend button can repeat
                        // the request if no reply arrives.
                        final String token = details.purchaseToken;
                        PreferenceUtils.onSaveBuys(PaymentActivity.this, token, product);
                        Payment(product, token);
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {

                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {

                    }

                    @Override
                    public void onBillingInitialized() {
                        readyToPurchase = true;
                    }
                });
    }

    /**
     * Formats epoch milliseconds as day.month.year hours:minutes in GMT rather than the device
     * zone, with a new formatter on each call.
     */
    public String convertFromUnix(long unixTime) throws NullPointerException, IllegalArgumentException {
        Date date = new Date(unixTime);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedDate = sdf.format(date);
        Log.d("date", sdf.format(date));
        return formattedDate;
    }

    /**
     * Sends a purchase to the server for checking and shows the loader until the Payment listener
     * handles the reply.
     */
    private void Payment(String product, String purchaseToken) {
        socket.connect();
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("access", PreferenceUtils.getAccess(PaymentActivity.this));
            JSONObject jsonData = new JSONObject();
            jsonData.put("product", product);
            jsonData.put("purchaseToken", purchaseToken);
            jsonRequest.put("request", jsonData);
            socket.emit("Payment", jsonRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialogLoader.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the billing client only if onLoader got as far as creating it.
        if (bp != null)
            bp.release();
        super.onDestroy();
        // off(event) removes every listener for that event on the shared socket, so later screens
        // start without this screen's callbacks.
        if (socket != null) {
            socket.off("connect_error");
            socket.off("connect_timeout");
            socket.off("Payment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results go to the processor first; any result it does not handle falls back to
        // the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu or toolbar item acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the menu be shown.
        return true;
    }
}
