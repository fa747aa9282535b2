/*
 * Robolectric tests of PaymentActivity: a list of two products, buying through Google billing,
 * resending a stored purchase to the server, and an outside payment link. Each test signs in first
 * through Harness, and open() waits until both product views have been added. The server refuses
 * every purchase in these tests, so premium is never switched on.
 */
package net.syrilio.allcon.ui.activity;

import static net.syrilio.allcon.Harness.click;
import static net.syrilio.allcon.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.lang.reflect.Field;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.Harness;
import net.syrilio.allcon.R;
import net.syrilio.allcon.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    /**
     * Toast text expected each time the server rejects a purchase.
     */
    private static final String REFUSED = "Покупка не подтверждена сервером";
    private final AppEngine app = AppEngine.getInstance();

    @Before
    public void setUp() {
        Harness.signIn("79123456789");
    }

    private static PaymentActivity open() {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        ViewGroup products = activity.findViewById(R.id.box_products);
        // Products are added asynchronously; exactly two are expected, month and year.
        waitFor(() -> products.getChildCount() == 2);
        return activity;
    }

    private static View product(PaymentActivity activity, int i) {
        return ((ViewGroup) activity.findViewById(R.id.box_products)).getChildAt(i);
    }

    private static int shown(PaymentActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String toast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void productsAreListedAndBuyingThroughBillingStaysUnpaid() {
        // Premium is set beforehand and checked false after opening, so opening the screen with no
        // confirmed purchase is expected to clear it.
        PreferenceUtils.onPremium(app, true);
        PaymentActivity activity = open();
        assertEquals("Месяц", ((TextView) product(activity, 0).findViewById(R.id.product_name)).getText().toString());
        assertEquals("99 РУБ", ((TextView) product(activity, 0).findViewById(R.id.product_price)).getText().toString());
        assertEquals("Год", ((TextView) product(activity, 1).findViewById(R.id.product_name)).getText().toString());
        // With no stored purchase, the license and enable boxes are hidden and only the buy box
        // shows.
        assertEquals(View.GONE, shown(activity, R.id.box_license));
        assertEquals(View.VISIBLE, shown(activity, R.id.box_buy));
        assertEquals(View.GONE, shown(activity, R.id.box_enable));
        assertFalse(PreferenceUtils.onPremium(app));

        // In the test setting the billing buy does not complete, so the stored purchase record
        // keeps buy_hash as "none".
        click(product(activity, 0), R.id.btn_google_buy);
        assertEquals("none", PreferenceUtils.onLoadBuys(app).optString("buy_hash"));
        assertFalse(PreferenceUtils.onPremium(app));
    }

    @Test
    public void storedPurchaseIsResentAndRefusedOnceWhenTheScreenWasOpenedBefore() throws Exception {
        // A stored token and product id are what make box_enable show on the next open.
        PreferenceUtils.onSaveBuys(app, "token-1234567", "premium_month");
        // This first screen is opened, left with back and destroyed, so that any reply handler it
        // had registered could still show a second toast.
        ActivityController<PaymentActivity> closed = Robolectric.buildActivity(PaymentActivity.class).setup();
        waitFor(() -> ((ViewGroup) closed.get().findViewById(R.id.box_products)).getChildCount() == 2);
        click(closed.get().getWindow().getDecorView(), R.id.btnBack);
        closed.pause().stop().destroy();

        PaymentActivity activity = open();
        assertEquals(View.VISIBLE, shown(activity, R.id.box_enable));
        click(activity.getWindow().getDecorView(), R.id.btn_resend);
        assertEquals(REFUSED, toast());
        Thread.sleep(300); // time for a second handler of the same reply to show its toast
        waitFor(() -> true);
        // Exactly one toast: the destroyed screen must not react to the same reply.
        assertEquals(1, ShadowToast.shownToastCount());
        // The destroyed screen's product views stay at two; they are not rebuilt by the reply.
        assertEquals(2, ((ViewGroup) closed.get().findViewById(R.id.box_products)).getChildCount());
    }

    @Test
    public void purchasedTokenIsStoredSentAndRefused() throws Exception {
        PaymentActivity activity = open();
        // Reflection reaches the private bp field so its handler can report a purchase without a
        // store app.
        Field bp = PaymentActivity.class.getDeclaredField("bp");
        bp.setAccessible(true);
        ((BillingProcessor) bp.get(activity)).handler.onProductPurchased("premium_year", new TransactionDetails("token-7654321"));
        // Token and product id are expected to be stored even though the server refuses the
        // purchase.
        JSONObject buys = PreferenceUtils.onLoadBuys(app);
        assertEquals("token-7654321", buys.getString("buy_hash"));
        assertEquals("premium_year", buys.getString("buy_product_id"));
        assertEquals(REFUSED, toast());
    }

    @Test
    public void unitpayLinkOpensAndCopiesAndIsHiddenWithoutOne() {
        PaymentActivity activity = open();
        View year = product(activity, 1);
        // The month product has no link, so its button is hidden; the year product has one.
        assertEquals(View.GONE, product(activity, 0).findViewById(R.id.btn_unitpay_buy).getVisibility());

        click(year, R.id.btn_unitpay_buy);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example.invalid/allcon", view.getDataString());
        // The copy button puts the same link on the clipboard.
        click(year, R.id.btn_unitpay_urt_buy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pay.example.invalid/allcon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
