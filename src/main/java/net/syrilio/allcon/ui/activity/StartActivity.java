/*
 * Runs the app's startup flow: it connects the shared socket, then onReset chooses what to show
 * from the permission, policy and login state. Once permissions are granted and policies accepted,
 * a saved login is checked with the server through the "Single" event. Without a saved login, an
 * Account Kit phone login starts and its authorization code goes over the same event.
 * SingleCallback stores the returned number and token and shows UpdateFragment, or it clears the
 * login and starts over. Permission results, the login result and fragment events all lead back to
 * onReset, and a socket connect error or timeout either goes on to MainActivity with a saved login
 * or shows OfflineFragment.
 */
package net.syrilio.allcon.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Iterator;
import java.util.List;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.ui.fragment.BaseFragment;
import net.syrilio.allcon.ui.fragment.LoaderFragment;
import net.syrilio.allcon.ui.fragment.OfflineFragment;
import net.syrilio.allcon.ui.fragment.PermissionFragment;
import net.syrilio.allcon.ui.fragment.PoliciesFragment;
import net.syrilio.allcon.ui.fragment.UpdateFragment;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends FragmentActivity implements BaseFragment.onSomeEventListener {
    /**
     * Request code for the Account Kit login activity; onActivityResult matches it to tell the
     * login result apart from the permission and overlay screens.
     */
    private int APP_REQUEST_CODE = 2021;
    private AppEngine app;
    private Socket socket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start);
        app = ((AppEngine)getApplication());
        socket = app.getSocket();
        // The socket comes from the application and outlives this activity, so any earlier
        // listener is removed first; otherwise a recreated activity would add a second handler for
        // the same event.
        socket.off(Socket.EVENT_CONNECT_ERROR);
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if(PreferenceUtils.canAuth(StartActivity.this)) {
                            // Because startActivity is overridden below, this also finishes
                            // StartActivity, so a saved login still reaches the main screen
                            // without the server.
                            StartActivity.this.startActivity(new Intent(StartActivity.this, MainActivity.class));
                            Toast.makeText(StartActivity.this, "Неудалось подключится к серверу.", Toast.LENGTH_SHORT).show();
                        }else{
                            setFragment(R.id.fragment, new OfflineFragment());
                        }
                    }
                });
            }
        });
        socket.off(Socket.EVENT_CONNECT_TIMEOUT);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if(PreferenceUtils.canAuth(StartActivity.this)) {
                            StartActivity.this.startActivity(new Intent(StartActivity.this, MainActivity.class));
                            Toast.makeText(StartActivity.this, "Сервер слишком долго отвечал. Запускаемся без него :)", Toast.LENGTH_SHORT).show();
                        }else{
                            setFragment(R.id.fragment, new OfflineFragment());
                        }
                    }
                });
            }
        });
        socket.connect();
        // onReset runs at once and does not wait for the connection; its saved-login branch calls
        // connect again before it emits.
        onReset();
    }

    public void onReset(){
        // The loader goes in first; setFragment adds rather than replaces, so each later call in
        // this method stacks another fragment in the same container.
        this.setFragment(R.id.fragment, new LoaderFragment());
        // The checks run in a fixed order: permissions and overlay, then policy acceptance, then a
        // saved login, and only then a new Account Kit login.
        if(MainUtil.canBasePermissions(this) && MainUtil.checkPermissionOverlay(this)) {
            if(!PreferenceUtils.getPolicies(this)){
                this.setFragment(R.id.fragment, new PoliciesFragment());
            }
            else if(PreferenceUtils.canAuth(this)){
                // The "Single" handler is re-registered on each reset, so exactly one
                // SingleCallback answers the reply.
                socket.off("Single");
                socket.on("Single", new SingleCallback());
                socket.connect();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("number", PreferenceUtils.getNumber(this));
                    jsonObject.put("access_token", PreferenceUtils.getToken(this));
                    // The payload is sent as a JSON string, not as an object, which matches
                    // SingleCallback casting the reply in args[0] to String.
                    socket.emit("Single", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Intent intent = new Intent(this, AccountKitActivity.class);
                AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                        new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.CODE);
                intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
                startActivityForResult(intent, APP_REQUEST_CODE);
            }
        }else {
            this.setFragment(R.id.fragment, new PermissionFragment());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_REQUEST_CODE) {
            // A missing result, an error or a cancel restarts the flow; canAuth is still false
            // then, so onReset opens the login screen again.
            if (data == null || data.getParcelableExtra("account_kit_log_in_result") == null){
                onReset();
            }
            else {
                final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
                if (loginResult.getError() != null) onReset();
                else if (loginResult.wasCancelled()) onReset();
                else {
                    if (loginResult.getAuthorizationCode() != null) {
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                socket.off("Single");
                                socket.on("Single", new SingleCallback());
                                socket.connect();
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("authorization_code", loginResult.getAuthorizationCode());
                                    socket.emit("Single", jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                    }else onReset();
                }
            }
        }else if(requestCode == MainUtil.PERMISSIONS_REQUEST_CODE || requestCode == MainUtil.MANAGE_OVERLAY_REQUEST_CODE) onReset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onReset();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The activity registered these three listeners on the shared socket, so it removes them
        // when it is destroyed.
        socket.off("Single");
        socket.off(Socket.EVENT_CONNECT_ERROR);
        socket.off(Socket.EVENT_CONNECT_TIMEOUT);
    }

    @Override
    public void someEvent(int s, Object o) {
        // Fragments report through these codes: 101, 102 and 808 restart the flow, 405 goes to
        // MainActivity (and finishes this activity), 0 closes it, and any other code is ignored.
        if (s == 101 || s == 102 || s == 808) {
            onReset();
        }
        if(s == 405) this.startActivity(new Intent(this, MainActivity.class));
        if(s == 0) this.finish();
    }

    public void setFragment(int resource, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if(list != null){
            for (Fragment f: list){
                if(f != null && f.isVisible() && f.isResumed()){
                    break;
                }
            }
        }
        FragmentTransaction fTrans = fm.beginTransaction();
        fTrans.add(resource, fragment);
        // A connection failure can arrive after the activity state has been saved (the app in the
        // background), where commit() would throw, so the commit allows that state loss.
        fTrans.commitAllowingStateLoss();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.finish();
    }

    /**
     * Handles the server's "Single" reply: a "phone" object means success and an "error" object
     * means the login failed. A reply with neither changes nothing.
     */
    public class SingleCallback implements Emitter.Listener{
        @Override
        public void call(Object... args) {
            JSONObject data = new JSONObject();
            try {
                // If parsing fails, data stays an empty object, so both isNull checks are true and
                // the reply is ignored.
                data = new JSONObject((String)args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!data.isNull("phone")){
                    data = data.getJSONObject("phone");
                    // A missing "number" or "access_token" makes getString throw; the catch below
                    // then ends the call before anything is stored or shown.
                    PreferenceUtils.logIn(StartActivity.this, data.getString("number"), data.getString("access_token"));
                    // The reply arrives on the socket's thread; the fragments change on the main one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFragment(R.id.fragment, new UpdateFragment());
                        }
                    });
                }else if(!data.isNull("error")){
                    final JSONObject error = data.getJSONObject("error");
                    // The login is cleared before onReset runs on the main thread, so the reset
                    // decides from the cleared state.
                    PreferenceUtils.goOut(StartActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(AppEngine.getInstance(), error.getString("message"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onReset();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
