/*
 * Common FragmentActivity base for the app's screens; it adds no behavior of its own.
 */
package net.syrilio.allcon.ui.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
