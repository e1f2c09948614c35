/*
 * Launch screen that decides where the app goes. With a connection it sets up Firebase Remote
 * Config, reads the turn_app_off flag, and either shows a blocking system-down dialog or tries to
 * log in automatically with stored credentials. Without a connection it shows a retry-or-settings
 * dialog whose paths lead back to checkConnectionAndConfig. Automatic login posts the saved number
 * and password to the same login endpoint as LoginActivity. onResponse then either registers the
 * Firebase token through NotificationRouter or opens LoginActivity on a known failure. When no
 * credentials are stored, StartActivity is opened instead.
 */
package com.fennotro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import app.network.util.ConnectivityUtils;
import com.shreyaspatil.MaterialDialog.AbstractDialog;

import app.core.RemoteConfigListener;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.NotificationRouter;
import app.core.ResponseListener;
import app.core.TransactionCodes;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.shreyaspatil.MaterialDialog.MaterialDialog;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

public class MainActivity extends AppCompatActivity implements ResponseListener {
    public static final int defaultRetryValue = 0;

    /**
     * Set from the IsNotification launch extra and passed to NotificationRouter after a successful
     * automatic login.
     */
    public Boolean fromNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Enable Crashlytics data collection
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("IsNotification"))
            fromNotification = intent.getBooleanExtra("IsNotification", false);

        TextView textView = findViewById(R.id.textView);
        textView.setVisibility(View.GONE);

        checkConnectionAndConfig();
    }

    /**
     * May run several times: from onCreate, from the Retry button, and after returning from
     * settings with request code 101.
     */
    public final void checkConnectionAndConfig(){
        if (ConnectivityUtils.isOnline(this)) {
            try {
                FirebaseApp.initializeApp(this);
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
                // A minimum fetch interval of zero lets every call fetch fresh values instead of
                // using cached ones.
                settingsBuilder.setMinimumFetchIntervalInSeconds(0L);
                FirebaseRemoteConfigSettings remoteConfigSettings = settingsBuilder.build();
                remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
                // fetchAndActivate completes asynchronously and reports to RemoteConfigListener.
                // The getBoolean below reads whatever values are active at this moment.
                remoteConfig.fetchAndActivate().addOnCompleteListener(new RemoteConfigListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Boolean isAppOff;
            try {
                // Any exception while reading the flag counts as the app being on, so a config
                // failure falls through to autoLogin.
                isAppOff = FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off");
            } catch (Exception e) {
                e.printStackTrace();
                isAppOff = false;
            }

            if (isAppOff) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                View view = inflater.inflate(R.layout.system_down_view, null);
                builder.setView(view);
                // The builder adds no buttons and cancelling is off, and autoLogin is not called
                // on this path.
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                // A transparent window background leaves only the inflated layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                autoLogin();
        }else{
            String title = getResources().getString(R.string.no_internet);
            String msg = getResources().getString(R.string.no_internet_msg);
            String positiveButtonText = getResources().getString(R.string.retry);
            AbstractDialog.OnClickListener positiveListener = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkConnectionAndConfig();
                }
            };
            DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_replay_24, positiveListener);

            String negativeButtonText = getResources().getString(R.string.go_to_settings);
            AbstractDialog.OnClickListener negativeListener = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On Android 10 and later the connectivity panel opens over the app and the
                    // dialog stays, so Retry can be pressed afterwards. On older versions the
                    // dialog is dismissed and a settings screen is started with code 101, which
                    // onActivityResult answers by checking again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        startActivity(panelIntent);
                    }else{
                        dialog.dismiss();

                        Intent settingsIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        else
                            settingsIntent = new Intent(Settings.ACTION_SETTINGS);

                        startActivityForResult(settingsIntent, 101);
                    }
                }
            };
            DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_settings_24, negativeListener);

            MaterialDialog dialog = new MaterialDialog(MainActivity.this, title, msg, false, positiveButton, negativeButton, -111, null);

            dialog.show();
        }
    }

    /**
     * Stored credentials are used only when both keys exist. Each value is decoded with
     * AppUtils.decode and then encoded again with AppUtils.encode for the request. Latitude and
     * longitude are sent as encoded empty strings because no location is read here.
     */
    public final void autoLogin() {
        SharedPreferences loginPref = getSharedPreferences("login_pref", MODE_PRIVATE);
        if (loginPref.contains("username") && loginPref.contains("password")) {
            String username = loginPref.getString("username", "");
            String password = loginPref.getString("password", "");

            username = AppUtils.decode(username);
            password = AppUtils.decode(password);

            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encode(username));
            params.put("password", AppUtils.encode(password));
            params.put("ip", AppUtils.encode(ConnectivityUtils.getIpAddress(this)));
            params.put("latitude", AppUtils.encode(""));
            params.put("longitude", AppUtils.encode(""));
            params.put("device_name", AppUtils.encode(Build.MODEL));
            new ApiRequest2(this, this, ApiEndpoints.LOGIN, params, this, false).execute();
        } else
            startActivity(new Intent(this, StartActivity.class));
    }

    @Override
    public void onResponse(String result, boolean error) {
        // Same result handling as LoginActivity, except that each failure code and a JSON parse
        // error also open LoginActivity for manual sign-in. MOBILE_NOT_FOUND shows the
        // invalid-number message here, and a JSON status other than SUCCESS does nothing further.
        if (! error) {
            if (result.equals(TransactionCodes.ACCOUNT_INACTIVE.toString())) {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.account_deactive));
                openLoginScreen();
            } else if (result.equals(TransactionCodes.FAILURE.toString())) {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                openLoginScreen();
            } else if (result.equals(TransactionCodes.INVALID_PASSWORD.toString())) {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_password));
                openLoginScreen();
            } else if (result.equals(TransactionCodes.MOBILE_NOT_FOUND.toString())) {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
                openLoginScreen();
            }else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals(TransactionCodes.SUCCESS.toString())) {
                        AppUtils.customerId = jsonObject.getString("customer_id");
                        AppUtils.token = jsonObject.getString("token");

                        // The router gets false and the launch notification flag, where
                        // LoginActivity passes true and the server's auth flag.
                        NotificationRouter notificationRouter = new NotificationRouter(false, fromNotification);
                        notificationRouter.registerFirebaseToken(this, this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    openLoginScreen();
                }
            }
        }
    }

    public final void openLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is the settings screen opened from the no-internet dialog; on return the
        // connection is checked again whatever the result code. An OK result for code 1 retries
        // autoLogin.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            autoLogin();
        }else if (requestCode == 101) {
            checkConnectionAndConfig();
        }
    }
}
