/*
 * Main screen of the app. It hosts the drawer, the toolbar and a custom bottom bar bound to a
 * NavController, and it listens for several background tasks. onCreate wires the views, opens the
 * notifications screen when launched for that, fetches service status when online, connects the
 * add-money button to PaymentOptionsCallback and asks Play Core for updates. onResume recounts
 * unread notifications from shared preferences and invalidates the menu, so onCreateOptionsMenu
 * rebuilds the badge from notificationCount. The view fields and serviceStatusList are static, so
 * each new instance's onCreate overwrites what earlier instances stored there.
 */
package com.fennotro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.fennotro.m2recharge.R;
import com.fennotro.views.CustomBottomNavigationView;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import app.main.UpiClickListener;
import app.main.BankClickListener;
import app.main.UpiAppsClickListener;
import app.main.PaymentGatewayClickListener;
import app.main.IciciClickListener;
import app.main.CollectRequestClickListener;
import app.main.UpdateLaterListener;
import app.main.UpdateNowListener;
import app.main.RestartClickListener;

import app.core.RequestType;
import app.core.ApiEndpoints;
import app.core.MoneyTransferListener;
import app.core.ViewUtils;
import app.core.TransactionCodes;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.ServiceStatus;
import app.core.ServiceStatusTask;

import app.payment.wallet.PaymentOptionsCallback;
import app.payment.wallet.PaymentOptionsListener;

import app.network.util.ConnectivityUtils;

import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

public class HomeActivity extends AppCompatActivity implements MoneyTransferListener, ResponseListener, PaymentOptionsListener{

    /**
     * These static view references are reassigned in every onCreate, so they point at the views of
     * the most recently created instance.
     */
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;
    public static TextView customerNameView;
    public static CircleImageView profileImageView;
    public static BottomNavigationView bottomNavigationView;
    public static CustomBottomNavigationView customBottomNavigationView;
    public static FloatingActionButton fabBanking;
    public RelativeLayout containerLayout;
    public TextView notificationBadgeView;
    /**
     * Becomes true at the end of onCreate, once every view and listener has been set up, and this
     * class never sets it back.
     */
    public static Boolean activityCreated = false;
    /**
     * Kept across recreation through the instance state bundle under the SERVICE_STATUS key.
     */
    public static ArrayList<ServiceStatus> serviceStatusList = new ArrayList<>();
    public AppUpdateManager appUpdateManager;
    /**
     * Passed to showUpdateAvailableDialog, which shows nothing when the value is false.
     */
    public boolean updateCheckEnabled = true;
    public Boolean openedFromNotification = false;
    /**
     * Held as text because it is copied straight into the badge TextView. loadNotificationCount
     * recomputes it on every resume.
     */
    public String notificationCount = "0";
    public Integer notificationPermissionRequestCode = 102;

    /**
     * Registered with appUpdateManager in onCreate and receives its install state changes. A
     * finished download shows the restart snackbar.
     */
    public InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            // 2: download in progress, 11: download finished
            if (state.installStatus() == 2) {
                state.bytesDownloaded();
                state.totalBytesToDownload();
            } else if (state.installStatus() == 11) {
                showUpdateSnackbar(HomeActivity.this);
            }
        }
    };

    /**
     * Static and given the activity explicitly, so the anonymous listener above can call it. The
     * snackbar stays until it is dismissed or its RESTART action runs RestartClickListener. The
     * action colour is set by casting the snackbar's first child to SnackbarContentLayout, and a
     * different child type would throw ClassCastException.
     */
    public static void showUpdateSnackbar(HomeActivity activity) {
        Snackbar snackbar = Snackbar.make(activity.containerLayout, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE).setAction("RESTART", new RestartClickListener(activity));
        int color = activity.getResources().getColor(R.color.yellow);
        ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(color);
        snackbar.show();
    }

    /**
     * Yes dismisses the dialog, sends the user to the launcher home screen, finishes this activity
     * and then ends the process with System.exit. No only dismisses the dialog.
     */
    public final void showExitDialog() {
        String dialogTitle = getResources().getString(R.string.exit);
        String dialogMsg = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String yesLabel = getResources().getString(R.string.yes);
        AbstractDialog.OnClickListener yesButtonListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                System.exit(0);
            }
        };

        DialogButton yesButton = new DialogButton(yesLabel, R.drawable.ic_baseline_exit_to_app_24, yesButtonListener);
        String noLabel = getResources().getString(R.string.no);
        AbstractDialog.OnClickListener noButtonListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogButton noButton = new DialogButton(noLabel, R.drawable.ic_baseline_close_24, noButtonListener);
        MaterialDialog dialog = new MaterialDialog(HomeActivity.this, dialogTitle, dialogMsg, false, yesButton, noButton, -111, null);
        dialog.show();
    }

    /**
     * The prompt appears only when updateAtStart is true. Update now and No hand this activity to
     * UpdateNowListener and UpdateLaterListener, which decide what happens next.
     */
    public void showUpdateAvailableDialog(boolean updateAtStart) {
        if(updateAtStart) {
            String dialogTitle = getResources().getString(R.string.app_name);
            String dialogMsg = getResources().getString(R.string.app_update_available);
            String yesLabel = getResources().getString(R.string.update_now);
            UpdateNowListener yesButtonListener = new UpdateNowListener(this);
            DialogButton yesButton = new DialogButton(yesLabel, R.drawable.ic_baseline_exit_to_app_24, yesButtonListener);
            String noLabel = getResources().getString(R.string.no);
            UpdateLaterListener noButtonListener = new UpdateLaterListener(this);
            DialogButton noButton = new DialogButton(noLabel, R.drawable.ic_baseline_close_24, noButtonListener);
            MaterialDialog dialog = new MaterialDialog(HomeActivity.this, dialogTitle, dialogMsg, false, yesButton, noButton, -111, null);
            dialog.show();
        }
    }

    /**
     * Each Boolean is unboxed, so a null flag throws NullPointerException. tvBankMsg is never set,
     * and bankPayment keeps the visibility given by the layout.
     */
    public final void showAddMoneyDialog(Boolean upiRequest, Boolean upiAppsRequest, Boolean paymentGatewayRequest, Boolean iciciRequest, Boolean collectRequest, String upiRequestMsg, String upiAppsRequestMsg, String paymentGatewayRequestMsg, String iciciRequestMsg) {
        // Each flag shows or hides one payment tile, and each message string fills that tile's
        // label. The messages are set even on tiles that end up hidden.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);
        builder.setView(dialogView);

        FrameLayout upiPayment = dialogView.findViewById(R.id.upi_layout);
        FrameLayout bankPayment = dialogView.findViewById(R.id.bank_layout);
        FrameLayout upiApps = dialogView.findViewById(R.id.upi_apps_layout);
        FrameLayout paymentGateway = dialogView.findViewById(R.id.payment_gateway_layout);
        FrameLayout iciciPG = dialogView.findViewById(R.id.icici_layout);
        FrameLayout collectPayment = dialogView.findViewById(R.id.collect_pay_request_layout);
        TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);

        tvUPIMsg.setText(upiRequestMsg);
        tvUPIAppMsg.setText(upiAppsRequestMsg);
        tvPaymentGatewayMsg.setText(paymentGatewayRequestMsg);
        tvICICIMsg.setText(iciciRequestMsg);

        if(upiRequest) {
            upiPayment.setVisibility(View.VISIBLE);
        } else {
            upiPayment.setVisibility(View.GONE);
        }
        if (upiAppsRequest) {
            upiApps.setVisibility(View.VISIBLE);
        } else {
            upiApps.setVisibility(View.GONE);
        }
        if (paymentGatewayRequest) {
            paymentGateway.setVisibility(View.VISIBLE);
        } else {
            paymentGateway.setVisibility(View.GONE);
        }
        if (iciciRequest) {
            iciciPG.setVisibility(View.VISIBLE);
        } else {
            iciciPG.setVisibility(View.GONE);
        }
        if (collectRequest) {
            collectPayment.setVisibility(View.VISIBLE);
        } else {
            collectPayment.setVisibility(View.GONE);
        }

        AlertDialog dialog = builder.create();
        // The window background is made transparent so that only the inflated layout's own shape
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Each tile, including the bank tile that has no flag, gets a click listener built with
        // this activity and the dialog, which is already showing at this point.
        upiPayment.setOnClickListener(new UpiClickListener(HomeActivity.this, dialog));
        bankPayment.setOnClickListener(new BankClickListener(HomeActivity.this, dialog));
        upiApps.setOnClickListener(new UpiAppsClickListener(HomeActivity.this, dialog));
        paymentGateway.setOnClickListener(new PaymentGatewayClickListener(HomeActivity.this, dialog));
        iciciPG.setOnClickListener(new IciciClickListener(HomeActivity.this, dialog));
        collectPayment.setOnClickListener(new CollectRequestClickListener(HomeActivity.this, dialog));

        ViewUtils.applyClickEffect(upiPayment, bankPayment, upiApps, paymentGateway, iciciPG, collectPayment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_drawer_view);

        // Header 0 of the drawer holds the customer name and the profile image, so both are found
        // through it rather than through the activity.
        View headerView = navigationView.getHeaderView(0);
        customerNameView = headerView.findViewById(R.id.tvCustomerName);
        profileImageView = headerView.findViewById(R.id.civProfile);

        bottomNavigationView = findViewById(R.id.nav_view);
        customBottomNavigationView = findViewById(R.id.custom_nav_view);
        containerLayout = findViewById(R.id.container);
        fabBanking = findViewById(R.id.fabBanking);

        // The view with id imageView is hidden on every creation.
        View view = findViewById(R.id.imageView);
        view.setVisibility(View.GONE);

        fabBanking.setImageResource(R.drawable.ic_add_money);

        Intent intent = getIntent();
        // getBooleanExtra falls back to false, so an extra that is present but not a boolean
        // leaves the flag false as well.
        if(intent.hasExtra("IsNotification")) {
            openedFromNotification = intent.getBooleanExtra("IsNotification", false);
        }

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_reports, R.id.navigation_profile,
                R.id.navigation_settings, R.id.navigation_notifications, R.id.navigation_ecommerce, R.id.navigation_ecommerce_new, R.id.navigation_home1)
                .build();

        // This one NavController drives the action bar title and up button and the custom bottom
        // bar. bottomNavigationView is looked up but is not bound to it here.
        NavController navController = Navigation.findNavController(this,
                R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(customBottomNavigationView, navController);

        // Uses request code 678, the same code that onActivityResult checks before clearing the
        // badge.
        if(openedFromNotification) {
            Intent notificationIntent = new Intent(this, NotificationsActivity.class);
            startActivityForResult(notificationIntent, 678);
        }

        // When offline, no fetch starts and serviceStatusList keeps its earlier contents.
        if(ConnectivityUtils.isOnline(this)) {
            fetchServiceStatus();
        }

        // A tap asks the server for payment options, with this activity handed over as the
        // listener. onPaymentOptions turns the result into the add-money dialog.
        fabBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PaymentOptionsCallback(HomeActivity.this, HomeActivity.this, ApiEndpoints.PAYMENT_OPTIONS, new HashMap<>(), HomeActivity.this, true).execute();
            }
        });

        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(installStateListener);
        // The update check runs asynchronously. Only UPDATE_AVAILABLE leads on, and
        // updateCheckEnabled then decides whether the dialog actually appears.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    showUpdateAvailableDialog(updateCheckEnabled);
                }
            }
        });

        // POST_NOTIFICATIONS needs a runtime request only from API 33 (TIRAMISU) on, so older
        // devices skip the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationPermissionRequestCode);
        }

        activityCreated = true;
        ViewUtils.applyClickEffect(fabBanking);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_notification);
        View actionView = menuItem.getActionView();
        // The badge lives inside a custom action view, which does not trigger the menu item on its
        // own, so its click is forwarded by hand to onOptionsItemSelected.
        notificationBadgeView = actionView.findViewById(R.id.notification_badge);
        // notificationCount was set by loadNotificationCount in onResume. invalidateOptionsMenu
        // there makes this method run again, so the badge is rebuilt each time.
        notificationBadgeView.setText(notificationCount);
        updateNotificationBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Counts the entries whose is_read is false in the JSON array stored under notif. For example,
     * three entries with is_read false, true and false give 2. If the text is not an array or an
     * entry lacks a boolean is_read, the exception is caught and the count stays 0, because it is
     * assigned only after the loop.
     */
    public void loadNotificationCount() {
        int unreadNotificationCount = 0;
        SharedPreferences notifPref = getSharedPreferences("notif_pref", MODE_PRIVATE);
        if (notifPref.contains("notif")) {
            String notifications = notifPref.getString("notif", "0");

            try {
                JSONArray notifArray = new JSONArray(notifications);
                JSONArray unreadNotifArray = new JSONArray();
                for(int i=0;i<notifArray.length();i++) {
                    JSONObject jsonObject = notifArray.getJSONObject(i);
                    Boolean isRead = jsonObject.getBoolean("is_read");
                    if(!isRead) {
                        unreadNotifArray.put(jsonObject);
                    }
                }
                unreadNotificationCount = unreadNotifArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notificationCount = String.valueOf(unreadNotificationCount);
    }

    public final void fetchServiceStatus() {
        // The task gets the application context, so it keeps no reference to this activity as its
        // context.
        new ServiceStatusTask(getApplicationContext(), this).execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recounting and then invalidating the menu refreshes the badge each time the screen comes
        // back to the front, for example after returning from the notifications screen.
        loadNotificationCount();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.miWhatsappSupport){
            // The reply to this support request arrives in onResponse, which builds a chat link
            // from the number in it.
            new ApiRequest2(HomeActivity.this, this, ApiEndpoints.WHATSAPP_SUPPORT, new HashMap<>(), HomeActivity.this, true).execute();
        } else if(item.getItemId() == R.id.action_notification){
            Intent notificationIntent = new Intent(this, NotificationsActivity.class);
            startActivityForResult(notificationIntent, 678);
        } else if(item.getItemId() == R.id.miShare) {
            // The share text is the app name followed by a store link built from a fixed package
            // id, not the id of the running app.
            String message = getResources().getString(R.string.app_name) + " App" + "\n" + "https://play.google.com/store/apps/details?id=" + "com.example.walletapp";
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
        }
        // super is called for every item, including the ones already handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                // Every successful reply is parsed as a JSON object holding whatsapp_support.
                // Invalid JSON or a missing key is caught and printed, and no chat opens.
                JSONObject jsonObject = new JSONObject(response);
                String whatsappNumber = jsonObject.getString("whatsapp_support");
                // The number is prefixed with 91 in the link, so 9876543210 becomes
                // phone=919876543210.
                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://api.whatsapp.com/send?phone="+"91"+ whatsappNumber));
                startActivity(Intent.createChooser(whatsappIntent,""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never reaches super here. From home it asks to exit, from reports it moves to
        // settings, from profile to reports and from settings to home. Any other tab does nothing.
        switch (customBottomNavigationView.getSelectedItemId()) {
            case R.id.navigation_home:
                showExitDialog();
                break;
            case R.id.navigation_reports:
                customBottomNavigationView.setSelectedItemId(R.id.navigation_settings);
                break;
            case R.id.navigation_profile:
                customBottomNavigationView.setSelectedItemId(R.id.navigation_reports);
                break;
            case R.id.navigation_settings:
                customBottomNavigationView.setSelectedItemId(R.id.navigation_home);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK clears the badge. A cancelled notifications screen leaves the count
        // shown. A recreated activity may get the result before its menu, and so its badge, exists.
        if (requestCode == 678 && resultCode == RESULT_OK) {
            if (notificationBadgeView != null)
                notificationBadgeView.setText("0");
            // When the badge exists, its text now reads 0, so updateNotificationBadge hides it.
            updateNotificationBadge();
        }
    }

    public void lockDrawer() {
        // Keeps the drawer closed and stops it from being swiped open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Visibility follows the badge's current text, not notificationCount. "3" shows the badge,
     * while "0" or text that does not parse, such as an empty string, hides it.
     */
    public final void updateNotificationBadge() {
        if(notificationBadgeView != null) {
            int badgeCount = 0;
            try {
                badgeCount = Integer.parseInt(notificationBadgeView.getText().toString().trim());
            } catch (Exception e) {
                badgeCount = 0;
            }
            if(badgeCount == 0) {
                notificationBadgeView.setVisibility(View.GONE);
            } else {
                notificationBadgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both options map to DMT_AND_AEPS and one option to that option's type. With neither, the
     * instructions screen opens instead, so the initial 0 is never sent.
     */
    @Override
    public void openMoneyTransfer(boolean firstOption, boolean secondOption) {
        Integer requestType = 0;
        Intent intent;
        if(firstOption || secondOption) {
            if(firstOption && secondOption) {
                requestType = RequestType.DMT_AND_AEPS;
            } else if(firstOption) {
                requestType = RequestType.DMT;
            } else if(secondOption) {
                requestType = RequestType.AEPS;
            }
            intent = new Intent(HomeActivity.this, MoneyTransferRequest.class);
            intent.putExtra("Response", TransactionCodes.UNKNOWN_STATUS.toString());
            intent.putExtra("RequestType", requestType);
        } else {
            intent = new Intent(HomeActivity.this, MoneyTransferInstructions.class);
        }
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the static session values and the service list from the keys written in
        // onSaveInstanceState. A missing key gives null for each of them. This runs after
        // onCreate, so it replaces any list set before it.
        AppUtils.customerId = savedInstanceState.getString("USER_ID");
        AppUtils.token = savedInstanceState.getString("TOKEN");
        serviceStatusList = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The values are written before super so they go into the same bundle the system keeps.
        // ArrayList is Serializable, and the ServiceStatus items must be too for this to succeed.
        outState.putString("USER_ID", AppUtils.customerId);
        outState.putString("TOKEN", AppUtils.token);
        outState.putSerializable("SERVICE_STATUS", serviceStatusList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Passes the options on to showAddMoneyDialog in the same order, leaving out cash, which this
     * class does not use.
     */
    @Override
    public void onPaymentOptions(Boolean upiTransfer, Boolean upiApps, Boolean paymentGateway, Boolean iciciPg, Boolean collectRequest, Boolean cash, String upiTransferMsg, String upiAppsMsg, String paymentGatewayMsg, String iciciPgMsg) {
        showAddMoneyDialog(upiTransfer, upiApps, paymentGateway, iciciPg, collectRequest, upiTransferMsg, upiAppsMsg, paymentGatewayMsg, iciciPgMsg);
    }
}
