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

import b.b.c.h_2;
import b.b.c.i_2;

import com.fennotro.m2recharge.R;

import e.j.a.c.m.j_2;
import e.j.d.d_2;
import e.j.d.g0.e_2;
import e.j.d.g0.g_2;
import e.j.d.g0.l_2;
import e.j.d.r.f.g.f0;
import e.j.d.r.f.g.z;
import e.n.a.n_2;
import e.r.a.c_2;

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

public class MainActivity extends i_2 implements ResponseListener {
    public static final int defaultRetryValue = 0;

    public Boolean fromNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Enable Crashlytics data collection
        z crashlyticsCore = e.j.d.r.e_2.a().a;
        Boolean collectionEnabled = Boolean.TRUE;
        f0 dataCollectionArbiter = crashlyticsCore.b;
        synchronized (dataCollectionArbiter) {
            if (collectionEnabled != null) {
                dataCollectionArbiter.f = false;
            }
            Boolean enabled;
            if (collectionEnabled != null) {
                enabled = collectionEnabled;
            } else {
                d_2 firebaseApp = dataCollectionArbiter.b;
                firebaseApp.a();
                enabled = dataCollectionArbiter.a(firebaseApp.a);
            }
            dataCollectionArbiter.g = enabled;
            SharedPreferences.Editor editor = dataCollectionArbiter.a.edit();
            if (collectionEnabled != null) {
                editor.putBoolean("firebase_crashlytics_collection_enabled", true);
            } else {
                editor.remove("firebase_crashlytics_collection_enabled");
            }
            editor.commit();
            synchronized (dataCollectionArbiter.c) {
                if (dataCollectionArbiter.b()) {
                    if (!dataCollectionArbiter.e_4) {
                        dataCollectionArbiter.d.b(null);
                        dataCollectionArbiter.e_4 = true;
                    }
                } else if (dataCollectionArbiter.e_4) {
                    dataCollectionArbiter.d = new j_2<>();
                    dataCollectionArbiter.e_4 = false;
                }
            }
        }

        Intent intent = getIntent();
        if (intent.hasExtra("IsNotification"))
            fromNotification = intent.getBooleanExtra("IsNotification", false);

        TextView textView = findViewById(R.id.textView);
        textView.setVisibility(View.GONE);

        checkConnectionAndConfig();
    }

    public final void checkConnectionAndConfig(){
        if (n_2.c(this)) {
            try {
                d_2.g(this);
                g_2 remoteConfig = g_2.d();
                l_2.b_2 settingsBuilder = new l_2.b_2();
                settingsBuilder.a(0L);
                l_2 remoteConfigSettings = new l_2(settingsBuilder, null);
                e.j.a.c.d.q.a_2.c(remoteConfig.c, new e_2(remoteConfig, remoteConfigSettings));
                remoteConfig.e(R.xml.remote_config_defaults);
                remoteConfig.a().c(new RemoteConfigListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Boolean isAppOff;
            try {
                isAppOff = g_2.d().c("turn_app_off");
            } catch (Exception e) {
                e.printStackTrace();
                isAppOff = false;
            }

            if (isAppOff) {
                String customerId = AppUtils.customerId;
                h_2.a_2 builder = new h_2.a_2(MainActivity.this);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                View view = inflater.inflate(R.layout.system_down_view, null);
                builder.b(view);
                builder.a.m = false;
                Dialog dialog = builder.a();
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
            c_2.a_2 positiveListener = new c_2.a_2() {
                @Override
                public void a(e.r.a.f.a_2 ts, int which) {
                    ((c_2) ts).a();
                    checkConnectionAndConfig();
                }
            };
            e.r.a.g.a_2 positiveButton = new e.r.a.g.a_2(positiveButtonText, R.drawable.ic_baseline_replay_24, positiveListener);

            String negativeButtonText = getResources().getString(R.string.go_to_settings);
            c_2.a_2 negativeListener = new c_2.a_2() {
                @Override
                public void a(e.r.a.f.a_2 ts, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        startActivity(panelIntent);
                    }else{
                        ((c_2) ts).a();

                        Intent settingsIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        else
                            settingsIntent = new Intent(Settings.ACTION_SETTINGS);

                        startActivityForResult(settingsIntent, 101);
                    }
                }
            };
            e.r.a.g.a_2 negativeButton = new e.r.a.g.a_2(negativeButtonText, R.drawable.ic_baseline_settings_24, negativeListener);

            e.r.a.d_2 dialogBuilder = new e.r.a.d_2(MainActivity.this, title, msg, false, positiveButton, negativeButton, -111, null);

            dialogBuilder.b();
        }
    }

    public final void autoLogin() {
        SharedPreferences loginPref = getSharedPreferences("login_pref", MODE_PRIVATE);
        if (loginPref.contains("username") && loginPref.contains("password")) {
            String username = loginPref.getString("username", "");
            String password = loginPref.getString("password", "");

            username = AppUtils.decode(username);
            password = AppUtils.decode(password);

            HashMap<String, String> request = new HashMap<>();
            request.put("mobile_number", AppUtils.encode(username));
            request.put("password", AppUtils.encode(password));
            request.put("ip", AppUtils.encode(n_2.o(this)));
            request.put("latitude", AppUtils.encode(""));
            request.put("longitude", AppUtils.encode(""));
            request.put("device_name", AppUtils.encode(Build.MODEL));
            new ApiRequest2(this, this, ApiEndpoints.LOGIN, request, this, false).execute();
        } else
            startActivity(new Intent(this, StartActivity.class));
    }

    @Override
    public void onLoginResult(String result, boolean error) {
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

                        NotificationRouter notificationRouter = new NotificationRouter(false, fromNotification);
                        notificationRouter.registerFirebaseToken(this, this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
        if (requestCode == 1 && resultCode == RESULT_OK) {
            autoLogin();
        }else if (requestCode == 101) {
            checkConnectionAndConfig();
        }
    }
}
