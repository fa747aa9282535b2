// Stand-in for the Account Kit sign-in SDK: a screen where the user types a phone number.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKitLoginResult;

/**
 * Returns RESULT_OK with the code "code:" + the number's digits, which the stub server exchanges
 * for that number; backing out returns a cancelled result.
 */
public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitActivity.AccountKitConfiguration";
    private static final String RESULT = "account_kit_log_in_result";

    public enum ResponseType { CODE }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        final EditText number = new EditText(this);
        number.setHint("Номер телефона");
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        Button login = new Button(this);
        login.setText("Войти");
        login.setOnClickListener(v -> {
            String digits = number.getText().toString().replaceAll("[^0-9]", "");
            if (digits.isEmpty()) return;
            setResult(RESULT_OK, new Intent().putExtra(RESULT, new AccountKitLoginResult("code:" + digits, null, false)));
            finish();
        });
        layout.addView(number);
        layout.addView(login);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT, new AccountKitLoginResult(null, null, true)));
        finish();
    }
}
