/*
 * Tracks the activity lifecycle application-wide to report foreground and background transitions
 * to the server, to keep session data across process restarts and to show recharge and payment
 * popups. onActivityStarted and onActivityStopped share startedActivityCount and
 * changingConfigurations to detect when the whole app leaves or returns. They send appBackground
 * on leaving and, on the next return, appForeground, with pinRequired linking the two.
 * onActivitySaveInstanceState writes the AppUtils session statics into each bundle, and
 * onActivityCreated reads them back. onActivityResumed records the current activity and registers
 * rechargePopupReceiver, which onActivityPaused unregisters, so local RechargePopup broadcasts
 * open dialogs only over the resumed screen.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.CustomerVerifyEmailOTP;
import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.EnterPIN;
import com.fennotro.VerifyLoginOTP;
import com.fennotro.VerifyOTP;
import com.fennotro.m2recharge.R;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ProfileNew;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.money_transfer.InternalPaymentTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;
import com.fennotro.wallet.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.wallet.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.wallet.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.wallet.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.wallet.money_transfer.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.wallet.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.wallet.money_transfer.aeps.SettlementTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.DMTCharges;
import com.fennotro.wallet.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTMyEarning;
import com.fennotro.wallet.money_transfer.dmt.DMTReceipt;
import com.fennotro.wallet.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.wallet.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPBeneficiaryVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPTransferVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPVerifyBeneficiaryVerificationCode;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.CustomerDetails;
import app.core.util.PaymentStatusListener;
import app.core.util.PopupDismissListener;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the lifecycle listener in onCreate, and is passed as the ResponseListener of
 * both lifecycle API requests, so their replies arrive in onResponse.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks, ResponseListener {

    /**
     * Last activity passed to onActivityResumed; it is not cleared on pause, and the popup
     * receiver uses it as the dialog context and as the screen to refresh.
     */
    public Activity currentActivity;
    /**
     * Number of started and not yet stopped activities: going from 0 to 1 means the app came to
     * the foreground, and going from 1 to 0 means it went to the background. Every activity is
     * counted, including those excluded from the API calls.
     */
    public int startedActivityCount = 0;
    /**
     * Copied from the last stopped activity's isChangingConfigurations(), so a rotation that stops
     * and restarts an activity is not reported as leaving and returning.
     */
    public boolean changingConfigurations = false;
    /**
     * Handler that was the default before onCreate replaced it; the custom handler forwards every
     * exception to it.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Set when an appBackground request is sent and cleared after the matching appForeground
     * request, so a foreground report only ever follows a background one.
     */
    public Boolean pinRequired = false;

    // Delegates every uncaught exception to the previously installed default handler
    public Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            defaultExceptionHandler.uncaughtException(thread, e);
        }
    };

    public Application() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous default must be read before installing the new one; reading it afterwards
        // would make the handler forward to itself and recurse without end.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        // From here on, every activity's lifecycle passes through the callbacks below.
        this.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Records which lifecycle request was sent last: 0 before any request, stoppedState after
     * appBackground and startedState after appForeground.
     */
    public Integer state = 0;
    public Integer stoppedState = 1;
    public Integer startedState = 2;

    /**
     * Listener callback.
     * @param response Parameter response in the form of String
     * @param error Parameter flag, true when the request failed.
     */
    @Override
    public void onResponse(String response, boolean error) {
        // Both lifecycle requests share this listener, so state is the only way to tell a
        // background reply from a foreground one.
        if ((state.compareTo(stoppedState) == 0)) {
            response.equals(TransactionCodes.TRANSFER_SUCCESS.toString());
        } else if ((state.compareTo(startedState) == 0)) {
            response.equals(TransactionCodes.TRANSFER_SUCCESS.toString());
        }
    }

    /**
     * Activity lifecycle callback.
     * @param activity Parameter activity
     * @param savedInstanceState Parameter to hold saved Instance of the object
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, possibly in a new process where
        // the AppUtils statics start empty; these keys must match those written in
        // onActivitySaveInstanceState.
        if (savedInstanceState != null) {
            AppUtils.customerId = savedInstanceState.getString("USER_ID");
            AppUtils.token = savedInstanceState.getString("TOKEN");
            AppUtils.customerDetails = (CustomerDetails) savedInstanceState.getSerializable("USER");
            AppUtils.news = (ArrayList) savedInstanceState.getSerializable("NEWS");
        }

        // Block screenshots and screen recording on money transfer screens
        if (activity instanceof MoneyTransfer || activity instanceof MoneyTransferInstructions || activity instanceof MoneyTransferRequest || activity instanceof DMTAddBeneficiary ||
        activity instanceof DMTBeneficiaries || activity instanceof DMTCharges || activity instanceof DMTMobileVerification || activity instanceof DMTMoneyTransfer ||
        activity instanceof DMTMyEarning || activity instanceof DMTReceipt || activity instanceof DMTSenderRegistration || activity instanceof DMTTransactionHistory ||
        activity instanceof DMTTransactionHistoryDetails || activity instanceof DMTVerificationCode || activity instanceof DMTWalletSummary ||
        activity instanceof GPAddBeneficiary || activity instanceof GPAddBeneficiaryVerificationCode || activity instanceof GPBeneficiaries ||
        activity instanceof GPBeneficiaryVerificationCode || activity instanceof GPMobileVerification || activity instanceof GPMoneyTransfer ||
        activity instanceof GPSenderRegistration || activity instanceof GPTransferVerificationCode || activity instanceof GPVerificationCode ||
        activity instanceof GPVerifyBeneficiaryVerificationCode || activity instanceof AEPSAddBeneficiary || activity instanceof AEPSBeneficiaries ||
        activity instanceof AEPSFundTransfer || activity instanceof AEPSTransactionHistory || activity instanceof AEPSTransactionHistoryDetails ||
        activity instanceof AEPSWalletSummary || activity instanceof SettlementTransfer || activity instanceof InternalPaymentTransfer) {
            // Only activities in this list get FLAG_SECURE, so a new money transfer screen must be
            // added to the list to be covered.
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Let long toolbar titles scroll as a marquee
        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        if (toolbar != null) {
            try {
                // Toolbar does not expose its title TextView, so it is read from the private field
                // by reflection. Any failure, such as a missing field or a title view that does
                // not exist yet, is caught below and leaves the title unchanged.
                Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
                titleField.setAccessible(true);
                TextView barTitleView = (TextView) titleField.get(toolbar);
                barTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A marquee only scrolls while the view is focused and selected, which is why
                // focus is requested and selection set; a repeat limit of -1 makes it repeat
                // without limit.
                barTitleView.setFocusable(true);
                barTitleView.setFocusableInTouchMode(true);
                barTitleView.requestFocus();
                barTitleView.setSingleLine(true);
                barTitleView.setSelected(true);
                barTitleView.setMarqueeRepeatLimit(-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Activity lifecycle callback.
     * @param activity Parameter activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Handles local broadcasts with action RechargePopup, and only while an activity is resumed.
     * It expects string extras title and message; the title also picks the dialog type, its
     * colours and its sound.
     */
    public BroadcastReceiver rechargePopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            intent.getIntExtra("id", 0);
            Activity currentActivity = Application.this.currentActivity;
            // The payment dialog is used only when the title is exactly PAYMENT ADDED and all
            // three of payee_name, upi_id and amount are present. For example, a PAYMENT ADDED
            // broadcast without amount falls through to the generic popup below and is shown in
            // the red error style.
            if (title.equals("PAYMENT ADDED") && intent.hasExtra("payee_name") && intent.hasExtra("upi_id") && intent.hasExtra("amount")) {
                String payeeName = intent.getStringExtra("payee_name");
                String upiId = intent.getStringExtra("upi_id");
                String amount = intent.getStringExtra("amount");

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

                    LayoutInflater inflater = LayoutInflater.from(Application.this);
                    View dialogLayout = inflater.inflate(R.layout.add_money_status_dialog, null);

                    TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
                    TextView tvPayeeName = dialogLayout.findViewById(R.id.tvPayeeName);
                    TextView tvUPIID = dialogLayout.findViewById(R.id.tvUPIID);
                    TextView tvAmount = dialogLayout.findViewById(R.id.tvAmount);
                    ImageView ivOperator = dialogLayout.findViewById(R.id.ivOperator);
                    Button btnOk = dialogLayout.findViewById(R.id.btnOk);

                    RoundRectView appLayout = dialogLayout.findViewById(R.id.app_layout);
                    appLayout.setVisibility(View.GONE);

                    tvMessage.setText(R.string.money_added_to_wallet_successfully);
                    ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    tvPayeeName.setText(payeeName);
                    tvUPIID.setText(upiId);
                    tvAmount.setText(amount);
                    builder.setView(dialogLayout);
                    builder.setCancelable(false);

                    // show() creates the dialog, shows it and returns it, so the OK listener below
                    // receives the live dialog to close.
                    AlertDialog dialog = builder.show();

                    // The sound is picked by title through AppUtils; getRingtone can return null,
                    // in which case the popup stays silent.
                    Uri notificationSound = AppUtils.getNotificationSoundUri(Application.this, "PAYMENT ADDED");
                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
                    if (ringtone != null)
                        ringtone.play();

                    // The dialog is not cancelable, so the OK button is the way to close it; its
                    // listener gets both the dialog and the activity it was shown over.
                    PaymentStatusListener paymentStatusListener = new PaymentStatusListener(Application.this, dialog, currentActivity);
                    btnOk.setOnClickListener(paymentStatusListener);
                    ViewUtils.applyClickEffect(btnOk);
                } catch (Exception ex) {
                    // Exceptions while building or showing the dialog are printed rather than
                    // thrown, so a failed popup does not crash the app from inside the receiver.
                    ex.printStackTrace();
                }
            } else {
                try {
                    //Create the Alert dialog builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

                    builder.setCancelable(false);

                    //Get the layout inflater
                    LayoutInflater inflater = LayoutInflater.from(Application.this);
                    //Inflate and set the layout for the dialog
                    // Pass null as the parent view because its going in the dialog layout
                    View dialogLayout = inflater.inflate(R.layout.popup_view, null);
                    TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
                    ImageView ivImage = dialogLayout.findViewById(R.id.ivImage);
                    TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
                    Button btnOk = dialogLayout.findViewById(R.id.btnOk);

                    tvTitle.setText(title);
                    tvMessage.setText(message);

                    // Only the exact title RECHARGE SUCCESS gets green text and a check icon; any
                    // other title gets red text and an error icon.
                    if (title.equals("RECHARGE SUCCESS")) {
                        tvTitle.setTextColor(getResources().getColor(R.color.green));
                        ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
                    }

                    builder.setView(dialogLayout);
                    AlertDialog dialog = builder.create();
                    // The window background is made transparent so that the default dialog frame
                    // does not show behind popup_view.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.show();

                    Uri notificationSound = AppUtils.getNotificationSoundUri(Application.this, title);
                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
                    if (ringtone != null)
                        ringtone.play();

                    // As with the payment dialog, setCancelable(false) leaves the OK button and
                    // PopupDismissListener as the way to close it.
                    PopupDismissListener popupDismissListener = new PopupDismissListener(Application.this, dialog);
                    btnOk.setOnClickListener(popupDismissListener);

                    // When the screen in front is one of these recharge screens, it reloads its
                    // recent list so the new result shows; other screens only get the popup. A new
                    // recharge screen needs its own branch here.
                    if (currentActivity instanceof MobileActivity) {
                        ((MobileActivity) currentActivity).refresh();
                    } else if (currentActivity instanceof DTHActivity) {
                        ((DTHActivity) currentActivity).loadRecentRecharges();
                    } else if (currentActivity instanceof Landline) {
                        ((Landline) currentActivity).refresh();
                    } else if (currentActivity instanceof Electricity) {
                        ((Electricity) currentActivity).loadRecentRecharges();
                    } else if (currentActivity instanceof Insurance) {
                        ((Insurance) currentActivity).refresh();
                    } else if (currentActivity instanceof Gas) {
                        ((Gas) currentActivity).loadRecentRecharges();
                    }

                    ViewUtils.applyClickEffect(btnOk);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Activity lifecycle callback.
     * @param activity Parameter activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with the register call in onActivityResumed, so a broadcast never opens a dialog
        // over a paused activity.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(rechargePopupReceiver);
        View view = activity.getCurrentFocus();
        if (view != null) {
            // Hides the soft keyboard of the focused view so it does not stay open after the
            // activity leaves the front.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Activity lifecycle callback.
     * @param activity Parameter activity.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Set before the receiver is registered, so a broadcast that arrives right after
        // registration already finds this activity as currentActivity.
        currentActivity = activity;
        LocalBroadcastManager.getInstance(activity).registerReceiver(rechargePopupReceiver, new IntentFilter("RechargePopup"));
    }

    /**
     * Activity lifecycle callback.
     * @param activity Parameter activity.
     * @param outState Parameter outstate used to save the instance of the object.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Runs for every activity, so each saved bundle carries its own copy of the session, which
        // onActivityCreated restores from these same keys; USER and NEWS go in as Serializable
        // values.
        outState.putString("USER_ID", AppUtils.customerId);
        outState.putString("TOKEN", AppUtils.token);
        outState.putSerializable("USER", AppUtils.customerDetails);
        outState.putSerializable("NEWS", AppUtils.news);
    }

    /**
     * Activity lifecycle callback.
     * @param activity Parameter activity.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // App returns to the foreground after having been in the background
        if (++startedActivityCount == 1 && !changingConfigurations && pinRequired && !AppUtils.customerId.equals("")) {
            // The increment runs first in the condition, so the count grows on every start even
            // when later tests fail. For example, pressing Home on a screen outside this list
            // drops the count from 1 to 0, sends appBackground and sets pinRequired. On return the
            // count goes from 0 to 1 and appForeground is sent. The listed screens never send
            // either request.
            if (!(activity instanceof Profile) && !(activity instanceof AddMoney) && !(activity instanceof ProfileNew) && !(activity instanceof MobileActivity)
                    && !(activity instanceof EnterPIN) && !(activity instanceof CustomerVerifyEmailOTP) && !(activity instanceof CustomerVerifyMobileOTP)
                    && !(activity instanceof DMTVerificationCode) && !(activity instanceof VerifyEmailOTP) && !(activity instanceof VerifyLoginOTP)
                    && !(activity instanceof VerifyMobileOTP) && !(activity instanceof VerifyOTP) && !(activity instanceof EditMember)
                    && !(activity instanceof GPAddBeneficiaryVerificationCode) && !(activity instanceof GPBeneficiaryVerificationCode)
                    && !(activity instanceof GPTransferVerificationCode) && !(activity instanceof GPVerificationCode)
                    && !(activity instanceof GPVerifyBeneficiaryVerificationCode) && !(activity instanceof VerifyFirebaseMobileOTP)) {

                // Set before sending so that onResponse can tell this reply apart from a
                // background one.
                state = startedState;
                HashMap<String, String> params = new HashMap<>();
                ApiRequest2 apiRequest = new ApiRequest2(activity, activity, ApiEndpoints.appForeground, params, this,
                        false);
                apiRequest.execute();
                // Cleared right after sending, so the next foreground report needs another
                // background transition first.
                pinRequired = false;
            }
        }
    }

    /**
     * Activity lifecycle callback.
     * @param activity which calls the onActivityStopped method.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Read on stop and kept for the next onActivityStarted. During a rotation the stopping
        // instance reports true, so this stop skips appBackground and the recreated instance's
        // start (count 0 to 1) skips appForeground.
        changingConfigurations = activity.isChangingConfigurations();
        // Last visible activity stopped: the app goes to the background
        if (--startedActivityCount == 0 && !changingConfigurations && !AppUtils.customerId.equals("")) {
            // The decrement runs first, so the count falls on every stop. If the last activity to
            // stop is one of the listed screens, no background request is sent and pinRequired
            // keeps its value.
            if (!(activity instanceof Profile) && !(activity instanceof AddMoney) && !(activity instanceof ProfileNew) && !(activity instanceof MobileActivity)
                    && !(activity instanceof EnterPIN) && !(activity instanceof CustomerVerifyEmailOTP) && !(activity instanceof CustomerVerifyMobileOTP)
                    && !(activity instanceof DMTVerificationCode) && !(activity instanceof VerifyEmailOTP) && !(activity instanceof VerifyLoginOTP)
                    && !(activity instanceof VerifyMobileOTP) && !(activity instanceof VerifyOTP) && !(activity instanceof EditMember)
                    && !(activity instanceof GPAddBeneficiaryVerificationCode) && !(activity instanceof GPBeneficiaryVerificationCode)
                    && !(activity instanceof GPTransferVerificationCode) && !(activity instanceof GPVerificationCode)
                    && !(activity instanceof GPVerifyBeneficiaryVerificationCode) && !(activity instanceof VerifyFirebaseMobileOTP)) {

                // Both are set before the request goes out, so the next return to the foreground
                // sends appForeground whatever this request returns.
                pinRequired = true;
                state = stoppedState;
                HashMap<String, String> params = new HashMap<>();
                ApiRequest2 apiRequest = new ApiRequest2(activity, activity, ApiEndpoints.appBackground, params, this,
                        false);
                apiRequest.execute();
            }
        }
    }
}
