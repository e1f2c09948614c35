/*
 * Drives a home screen that shows the wallet balance, the customer's profile, a grid of active
 * services, recharge totals and entry points for adding money and AePS settlement. Most server
 * traffic comes back through onResponse, which picks a branch from the shared requestState field;
 * each request sets that field just before it is sent. On each resume the balance is fetched;
 * after a fresh view is built, the balance reply also starts the dashboard request, and the
 * dashboard reply starts the recharge summary request and a customer details fetch. Dialog-driven
 * requests go through replyAs, so they can be read in their own branch without losing the chain's
 * state. Service availability is kept in the shared HomeActivity.serviceStatusList, which the
 * dashboard reply rebuilds and the grid, banking tile and settlement button all read.
 */
package com.fennotro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;
import com.fennotro.wallet.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.wallet.money_transfer.aeps.SettlementTransfer;

import app.main.BankClickListener;
import app.main.CollectRequestClickListener;
import app.main.IciciClickListener;
import app.main.PaymentGatewayClickListener;
import app.main.UpiAppsClickListener;
import app.main.UpiClickListener;
import app.core.ServiceItem;
import app.core.RequestType;
import app.core.ApiEndpoints;
import app.core.CustomerDetails;
import app.core.ViewUtils;
import app.core.TransactionCodes;
import app.core.CustomerDetailsFetcher;
import app.core.CustomerCallback;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.ServiceStatus;
import app.core.SettlementType;
import app.core.MessageType;
import app.core.common.MoneyTransferStatusRequest;
import app.core.common.MoneyTransferStatusListener;
import app.payment.wallet.PaymentOptionsCallback;
import app.payment.wallet.PaymentOptionsListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own requests: generic replies come to onResponse, customer details
 * to onCustomerFetched, money transfer status to onMoneyTransferStatus and payment options to
 * onPaymentOptions.
 */
public class HomeFragment1 extends Fragment implements ResponseListener,
        CustomerCallback, MoneyTransferStatusListener, PaymentOptionsListener {

    public ImageView profileImage;
    public TextView walletBalance, memberName, mobileNumber, emailView;
    public LinearLayout addMoneyLayout, aepsSettlementLayout;
    public GridView servicesGrid;
    /**
     * Set in onAttach and cleared in onDetach; onResponse, onCustomerFetched and
     * onMoneyTransferStatus treat null as detached and do nothing, so a late reply does not touch
     * views or call requireContext.
     */
    public Context context;
    // Identifies which request the next response belongs to.
    public Integer requestState = 0;
    /**
     * The state codes only need to be distinct; they are Integer objects, so every check uses
     * compareTo(...) == 0, which compares values rather than boxed references.
     */
    public final Integer stateDashboard = 1;
    public final Integer stateBalance = 2;
    public final Integer stateUpiPan = 3;
    public final Integer stateInsurance = 4;
    public final Integer stateRechargeSummary = 5;
    public final Integer stateAepsSettlement = 6;
    public final Integer stateSettlementStatus = 7;
    public TextView successView, earningView, pendingView, failedView;
    /**
     * Set true by onCreateView and false after a dashboard reply, so only the first balance reply
     * after the view is built triggers a dashboard reload; later resumes refresh just the balance.
     */
    public Boolean shouldRefresh = false;
    public ShimmerFrameLayout shimmerView;
    /**
     * Gains one slider_image string per entry of the dashboard's sliders array on each dashboard
     * reply; nothing in this class clears it.
     */
    private ArrayList<String> sliderImages = new ArrayList<>();

    /**
     * Dispatches one reply by the current requestState. An error reply, or one arriving while
     * detached, is dropped without changing requestState, so a failed balance request does not
     * lead to a dashboard request.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error && context != null) {
            if (requestState.compareTo(stateDashboard) == 0) {
                // The shimmer placeholder stands in for the grid while the dashboard loads; it is
                // swapped back here as soon as any dashboard reply succeeds, even if parsing then
                // fails.
                shimmerView.setVisibility(View.GONE);
                servicesGrid.setVisibility(View.VISIBLE);
                try { // Parse dashboard response.

                    // The shared status list is rebuilt from scratch, in the order customer-level
                    // DMT and AePS flags, then the services array, then Refer & Earn, so stale
                    // entries from an earlier reply never remain.
                    HomeActivity.serviceStatusList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);

                    // customer_details and its five required keys use getString, which throws
                    // JSONException when a key is absent; that jumps to the catch below and skips
                    // the rest of the parse. Only email is optional.
                    JSONObject customerDetails = jsonObject.getJSONObject("customer_details");
                    CustomerDetails details = new CustomerDetails();
                    details.firstName = customerDetails.getString("first_name");
                    details.lastName = customerDetails.getString("last_name");
                    details.customerDisplayId = customerDetails.getString("customer_display_id");
                    details.mobile = customerDetails.getString("mobile");
                    details.customerType = customerDetails.getString("customer_type");
                    if (customerDetails.has("email")) {
                        details.email = customerDetails.getString("email");
                    }
                    AppUtils.customerDetails = details;
                    // Crash reports are tagged with the customer display id and full name, so this
                    // must run after AppUtils.customerDetails is replaced.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.customerDetails.customerDisplayId);
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.customerDetails.firstName + " " + AppUtils.customerDetails.lastName);
                    memberName.setText(AppUtils.customerDetails.firstName + " " + AppUtils.customerDetails.lastName);
                    HomeActivity.customerNameView.setText(memberName.getText());
                    mobileNumber.setText(AppUtils.customerDetails.mobile);
                    emailView.setText(AppUtils.customerDetails.email);

                    // A flag counts as active only when its string value is exactly "1"; for
                    // example "0", "true" or "1.0" all give an inactive entry.
                    if (customerDetails.has("money_transfer_status")) {
                        Boolean active = customerDetails.getString("money_transfer_status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus("DMT", active);
                        HomeActivity.serviceStatusList.add(serviceStatus);
                    }

                    if (customerDetails.has("aeps_status")) {
                        Boolean active = customerDetails.getString("aeps_status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus("AePS", active);
                        HomeActivity.serviceStatusList.add(serviceStatus);
                    }

                    if (HomeActivity.activityCreated) {
                        SharedPreferences preferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if (preferences.contains("show_image")) {
                            preferences.getBoolean("show_image", false);
                        }
                    }

                    JSONArray services = jsonObject.getJSONArray("services");
                    // Each entry adds a ServiceStatus under the server's own service name;
                    // populateServices later matches these names exactly, so a renamed service on
                    // the server drops its tile.
                    for (int i = 0; i < services.length(); i++) {
                        JSONObject serviceObject = services.getJSONObject(i);

                        String serviceName = serviceObject.getString("service");
                        Boolean active = serviceObject.getString("status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus(serviceName, active);
                        HomeActivity.serviceStatusList.add(serviceStatus);
                    }

                    // The grid is built before refer_earn and sliders are read, so a missing key
                    // in those later blocks still leaves the grid filled but omits the Refer &
                    // Earn entry.
                    populateServices();


                    JSONObject referEarn = jsonObject.getJSONObject("refer_earn");
                    Boolean active = referEarn.getString("status").equals("1");
                    ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", active);
                    HomeActivity.serviceStatusList.add(serviceStatus);

                    JSONArray sliders = jsonObject.getJSONArray("sliders");
                    for (int j = 0; j < sliders.length(); j++) {
                        JSONObject sliderObject = sliders.getJSONObject(j);

                        sliderImages.add(sliderObject.getString("slider_image"));
                    }

                } catch (JSONException e) {
                    // Execution continues after a parse failure: the summary request and customer
                    // fetch below still run and shouldRefresh is still cleared.
                    e.printStackTrace();
                }

                // requestState is switched before sending so the summary reply lands in the
                // stateRechargeSummary branch; the customer fetch below does not use requestState.
                requestState = stateRechargeSummary;
                new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.RECHARGE_SUMMARY,
                        new HashMap<>(), this, false).send();

                new CustomerDetailsFetcher(
                        requireContext(), requireActivity(),
                        this, false).fetch();

                // Cleared even when parsing failed, so a failed dashboard parse is not retried
                // until the view is recreated.
                shouldRefresh = false;

            } else if (requestState.compareTo(stateBalance) == 0) {
                try { // Parse current wallet balance.
                    JSONObject jsonObject = new JSONObject(response);
                    String balance = jsonObject.getString("balance");
                    BigDecimal balanceValue;
                    try {
                        // A balance that is not a valid decimal shows as 0.00 instead of leaving
                        // the previous text.
                        balanceValue = new BigDecimal(balance);
                    } catch (Exception ex) {
                        balanceValue = BigDecimal.ZERO;
                    }
                    // Always shows two decimals with half-up rounding: "1234.5" becomes "1234.50",
                    // "99.999" becomes "100.00".
                    balance = balanceValue.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    walletBalance.setText(balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Continues the startup chain: the dashboard request is sent only after a balance
                // reply, and only while shouldRefresh is true.
                if (shouldRefresh) {
                    HashMap<String, String> params = new HashMap<>();
                    requestState = stateDashboard;
                    shimmerView.setVisibility(View.VISIBLE);
                    servicesGrid.setVisibility(View.GONE);
                    new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.DASHBOARD, params, this, false).send();
                }

            } else if (requestState.compareTo(stateUpiPan) == 0) {
                // Opens the pan value from the reply as a link via ACTION_VIEW; a missing key, or
                // no app able to handle the link, is caught and only logged.
                try { // Open the PAN link from the response.
                    JSONObject jsonObject = new JSONObject(response);
                    String upiPanLink = jsonObject.getString("pan");

                    Uri uri = Uri.parse(upiPanLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateInsurance) == 0) {
                // Same as the PAN branch but reads the insurance key.
                try { // Open the insurance link from the response.
                    JSONObject jsonObject = new JSONObject(response);
                    String insuranceLink = jsonObject.getString("insurance");

                    Uri uri = Uri.parse(insuranceLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateRechargeSummary) == 0) {
                // Fills the success, failed and pending views with amount and count, and the
                // earning view with commission total; each block reads count and total as strings
                // and falls back to zero when a value is not a valid decimal.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject successRecharge = jsonObject.getJSONObject("success_recharge");
                    String successCount = successRecharge.getString("count");
                    String successAmount = successRecharge.getString("total");
                    BigDecimal successCountValue;
                    try {
                        successCountValue = new BigDecimal(successCount);
                    } catch (Exception e) {
                        successCountValue = BigDecimal.ZERO;
                    }
                    // Counts drop trailing zeros: "12" stays "12", "3.0" becomes "3".
                    successCount = successCountValue.stripTrailingZeros().toPlainString();
                    BigDecimal successAmountValue;
                    try {
                        successAmountValue = new BigDecimal(successAmount);
                    } catch (Exception ex) {
                        successAmountValue = BigDecimal.ZERO;
                    }
                    // Amounts are rounded to two places and then trailing zeros are dropped, for
                    // example "150.456" gives "150.46", "150.50" gives "150.5" and "200.00" gives
                    // "200" because toPlainString avoids the "2E+2" form.
                    successAmount = successAmountValue.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                    // With an amount "150.50" and count "12" the text is the rupee string, a
                    // space, then "150.5 (12)".
                    successView.setText(getResources().getString(R.string.rupee) + " " + successAmount + " (" + successCount + ")");

                    JSONObject failedRecharge = jsonObject.getJSONObject("failed_recharge");
                    String failedCount = failedRecharge.getString("count");
                    String failedAmount = failedRecharge.getString("total");
                    BigDecimal failedCountValue;
                    try {
                        failedCountValue = new BigDecimal(failedCount);
                    } catch (Exception ex) {
                        failedCountValue = BigDecimal.ZERO;
                    }
                    failedCount = failedCountValue.stripTrailingZeros().toPlainString();

                    BigDecimal failedAmountValue;
                    try {
                        failedAmountValue = new BigDecimal(failedAmount);
                    } catch (Exception ex) {
                        failedAmountValue = BigDecimal.ZERO;
                    }
                    failedAmount = failedAmountValue.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                    failedView.setText(getResources().getString(R.string.rupee) + " " + failedAmount + " (" + failedCount + ")");


                    JSONObject pendingRecharge = jsonObject.getJSONObject("pending_recharge");
                    String pendingCount = pendingRecharge.getString("count");
                    String pendingAmount = pendingRecharge.getString("total");
                    BigDecimal pendingCountValue;
                    try {
                        pendingCountValue = new BigDecimal(pendingCount);
                    } catch (Exception ex) {
                        pendingCountValue = BigDecimal.ZERO;
                    }
                    pendingCount = pendingCountValue.stripTrailingZeros().toPlainString();
                    BigDecimal pendingAmountValue;
                    try {
                        pendingAmountValue = new BigDecimal(pendingAmount);
                    } catch (Exception ex) {
                        pendingAmountValue = BigDecimal.ZERO;
                    }
                    pendingAmount = pendingAmountValue.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                    pendingView.setText(getResources().getString(R.string.rupee) + " " + pendingAmount + " (" + pendingCount + ")");

                    // Commission shows only the amount, formatted like the recharge totals, with
                    // no count.
                    JSONObject commission = jsonObject.getJSONObject("commission");
                    String earning = commission.getString("total");
                    BigDecimal earningValue;
                    try {
                        earningValue = new BigDecimal(earning);
                    } catch (Exception ex) {
                        earningValue = BigDecimal.ZERO;
                    }
                    earning = earningValue.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                    earningView.setText(getResources().getString(R.string.rupee) + " " + earning);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestState.compareTo(stateAepsSettlement) == 0) {
                try {
                    // The settlement check reply is compared as a raw body, not JSON: exactly "1"
                    // opens the settlement menu, anything else offers registration.
                    if (response.equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.settlement_menu, null);
                        RoundRectView recharge = view.findViewById(R.id.recharge_layout);
                        RoundRectView dmt = view.findViewById(R.id.dmt_layout);
                        RoundRectView bank = view.findViewById(R.id.bank_layout);
                        // The DMT option is hidden in this menu, leaving recharge settlement and
                        // bank settlement as the choices.
                        dmt.setVisibility(View.GONE);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        // The transparent window background lets the layout's own rounded cards
                        // show without the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        recharge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(requireContext(), SettlementTransfer.class);
                                // SettlementTransfer receives the settlement kind as the
                                // SettlementType extra.
                                intent.putExtra("SettlementType", SettlementType.RECHARGE);
                                startActivity(intent);
                            }
                        });

                        dmt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(requireContext(), SettlementTransfer.class);
                                intent.putExtra("SettlementType", SettlementType.DMT);
                                startActivity(intent);
                            }
                        });

                        bank.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startActivity(new Intent(requireContext(), AEPSBeneficiaries.class));
                            }
                        });
                        ViewUtils.applyClickEffect(recharge, dmt, bank);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.aeps_settlement_status, null);
                        Button register = view.findViewById(R.id.btnRegister);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        register.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The registration reply is read by the stateSettlementStatus
                                // branch.
                                HashMap<String, String> params = new HashMap<>();
                                // Both values are passed through AppUtils.encode and taken from
                                // AppUtils.customerDetails, so they rely on an earlier dashboard
                                // reply having filled it.
                                params.put("mobile_number", AppUtils.encode(AppUtils.customerDetails.mobile));
                                params.put("name", AppUtils.encode(AppUtils.customerDetails.firstName + " " + AppUtils.customerDetails.lastName));
                                new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.AEPS_SETTLEMENT_REGISTER,
                                        params, replyAs(stateSettlementStatus), true).send();
                            }
                        });
                        ViewUtils.applyClickEffect(register);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestState.compareTo(stateSettlementStatus) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status and message are both required; the server message is shown first, and
                    // only a status of "1" goes on to the beneficiaries screen.
                    String status = jsonObject.getString("status");
                    String serverMessage = jsonObject.getString("message");
                    AppUtils.showMessage(requireContext(), MessageType.INFO, serverMessage);

                    if (status.equals("1")) {
                        startActivity(new Intent(requireContext(), AEPSBeneficiaries.class));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads one request's reply under the given state and then puts back the state of the
     * balance → dashboard → summary chain, whose reply may still be on its way.
     */
    public ResponseListener replyAs(final Integer state) {
        // Swaps requestState only while this one reply is dispatched, then restores it. For
        // example, with the chain waiting in state 5 for the summary, a settlement check reply is
        // read as 6 and requestState returns to 5, so the summary reply still finds its branch.
        return new ResponseListener() {
            @Override
            public void onResponse(String response, boolean error) {
                Integer chainState = requestState;
                requestState = state;
                HomeFragment1.this.onResponse(response, error);
                requestState = chainState;
            }
        };
    }

    @Override
    public void onPaymentOptions(Boolean upiPayment, Boolean upiApps, Boolean phonePe, Boolean blockTrade, Boolean collectPay, Boolean bank, String messageUPI, String messageUPIApp, String messagePhonePe, String messageBlockTrade) {
        // The bank flag is not used: the bank option shows whenever the layout shows it.
        showAddMoneyDialog(upiPayment, upiApps, phonePe, blockTrade, collectPay, messageUPI, messageUPIApp, messagePhonePe, messageBlockTrade);
    }

    /**
     * Builds the add-money dialog; each flag shows or hides one option, and the bank option has no
     * flag. The Boolean flags are unboxed, so a null flag throws.
     */
    public final void showAddMoneyDialog(Boolean showUPI, Boolean showUPIApps, Boolean showPhonePe, Boolean showBlockTrade, Boolean showCollectPay, String messageUPI, String messageUPIApp, String messagePhonePe, String messageBlockTrade) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
        RoundRectView upiAppLayout = view.findViewById(R.id.upi_apps_layout);
        RoundRectView phonePeLayout = view.findViewById(R.id.payment_gateway_layout);
        RoundRectView blockTradeLayout = view.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = view.findViewById(R.id.collect_pay_request_layout);
        TextView tvUPIMsg = view.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = view.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = view.findViewById(R.id.tvUPIAppMsg);
        TextView tvPhonePeMsg = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = view.findViewById(R.id.tvICICIMsg);

        // Messages are set even for options that end up hidden.
        tvUPIMsg.setText(messageUPI);
        tvUPIAppMsg.setText(messageUPIApp);
        tvPhonePeMsg.setText(messagePhonePe);
        tvICICIMsg.setText(messageBlockTrade);

        if (showUPI) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (showUPIApps) {
            upiAppLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppLayout.setVisibility(View.GONE);
        }

        if (showPhonePe) {
            phonePeLayout.setVisibility(View.VISIBLE);
        } else {
            phonePeLayout.setVisibility(View.GONE);
        }

        if (showBlockTrade) {
            blockTradeLayout.setVisibility(View.VISIBLE);
        } else {
            blockTradeLayout.setVisibility(View.GONE);
        }

        if (showCollectPay) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Same transparent window as the settlement menu so only the rounded cards are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show() and each one receives the dialog instance.
        upiLayout.setOnClickListener(new UpiClickListener(requireContext(), dialog));
        bankLayout.setOnClickListener(new BankClickListener(requireContext(), dialog));
        upiAppLayout.setOnClickListener(new UpiAppsClickListener(requireContext(), dialog));
        phonePeLayout.setOnClickListener(new PaymentGatewayClickListener(requireContext(), dialog));
        blockTradeLayout.setOnClickListener(new IciciClickListener(requireContext(), dialog));
        collectPayLayout.setOnClickListener(new CollectRequestClickListener(requireContext(), dialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppLayout, phonePeLayout,
                blockTradeLayout, collectPayLayout);
    }

    @Override
    public void onCustomerFetched(Boolean status) {
        // The download runs only when the details fetch succeeded, the fragment is attached and
        // photoFile is not blank. The URL is IMAGE_BASE_URL followed by the stored photo path.
        if(status && context != null) {
            if (!AppUtils.customerDetails.photoFile.trim().equals("")) {
                new ImageLoadTask().execute(ApiEndpoints.IMAGE_BASE_URL + AppUtils.customerDetails.photoFile);
            }
        }
    }

    @Override
    public void onMoneyTransferStatus(boolean dmt, boolean aeps) {
        if (context != null) {
            Intent intent;
            if (!dmt && !aeps) {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            } else {
                // The initial 0 is always replaced, because this branch is only reached with at
                // least one flag true.
                Integer requestType = 0;
                if (dmt && aeps) {
                    requestType = RequestType.DMT_AND_AEPS;
                } else if (dmt) {
                    requestType = RequestType.DMT;
                } else if (aeps) {
                    requestType = RequestType.AEPS;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // The Response extra carries TransactionCodes.UNKNOWN_STATUS in string form.
                intent.putExtra("Response", TransactionCodes.UNKNOWN_STATUS.toString());
                intent.putExtra("RequestType", requestType);
            }
            startActivity(intent);
        }
    }

    /**
     * Fetches the profile photo off the main thread and sets it on the main thread. The first
     * argument is the URL.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... urls) {
            // Only the first argument is used; extra URLs are ignored.
            String urlDisplay = urls[0];
            Bitmap image = null;
            // try-with-resources closes the stream even when decoding fails.
            try (InputStream in = new URL(urlDisplay).openStream()) {
                image = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, including a bad URL or unreachable host, returns null, and decodeStream
            // can also return null for data it cannot decode.
            return image;
        }

        @Override
        public void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            // A null result clears the photo view rather than keeping an old image.
            profileImage.setImageBitmap(image);
        }
    }

    /**
     * Builds the tile list in a fixed order, which is the grid order, adding a tile only when its
     * service name is active in the shared status list.
     */
    public final void populateServices() {
        ArrayList<ServiceItem> serviceItems = new ArrayList<>();

        try {
            if (ServiceStatus.isActive("Prepaid-Mobile", HomeActivity.serviceStatusList)) {
                serviceItems.add(new ServiceItem(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }

            if (ServiceStatus.isActive("Postpaid-Mobile", HomeActivity.serviceStatusList)) {
                serviceItems.add(new ServiceItem(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }

            if (ServiceStatus.isActive("DTH", HomeActivity.serviceStatusList)) {
                serviceItems.add(new ServiceItem(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }

            if (ServiceStatus.isActive("Landline", HomeActivity.serviceStatusList)) {
                serviceItems.add(new ServiceItem(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            if (ServiceStatus.isActive("Electricity", HomeActivity.serviceStatusList)) {
                serviceItems.add(new ServiceItem(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }

            if (ServiceStatus.isActive("GAS", HomeActivity.serviceStatusList)) {
                serviceItems.add(new ServiceItem(R.drawable.gas, getResources().getString(R.string.gas)));
            }

            if (ServiceStatus.isActive("Insurance", HomeActivity.serviceStatusList)) {
                serviceItems.add(new ServiceItem(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (ServiceStatus.isActive("BroadBand", HomeActivity.serviceStatusList)) {
                serviceItems.add(new ServiceItem(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

             // One banking tile stands for two service names and appears when either is active.
             if (ServiceStatus.isActive("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.isActive("AEPS", HomeActivity.serviceStatusList)) {
                 serviceItems.add(new ServiceItem(R.drawable.ic_money_transfer, getResources().getString(R.string.banking)));
             }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ServiceAdapter serviceAdapter = new ServiceAdapter(requireContext(), R.layout.service_view, serviceItems);
        servicesGrid.setAdapter(serviceAdapter);
    }

    /**
     * The outer fragment's getResources, requireContext and startActivity are used inside the
     * click handlers, while inflation uses the adapter's own context field.
     */
    public class ServiceAdapter extends ArrayAdapter<ServiceItem> {

        public Context context;
        public ArrayList<ServiceItem> services;

        public ServiceAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ServiceItem> objects) {
            super(context, resource, objects);
            this.context = context;
            services = objects;
        }

        @SuppressLint("ViewHolder")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so rows are never
            // recycled.
            @SuppressLint("InflateParams") View row = LayoutInflater.from(context).inflate(R.layout.service_view, null);
            ImageView icon = row.findViewById(R.id.imageView);
            TextView tvService = row.findViewById(R.id.tvService);

            ServiceItem item = services.get(position);
            icon.setImageResource(item.icon);
            tvService.setText(item.name);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = null;
                    // Routing is by comparing the tile's label with each string resource in order,
                    // so two services whose labels were equal would both open the first match.
                    if (item.name.equals(getResources().getString(R.string.prepaid))) {
                        intent = new Intent(requireContext(), MobileActivity.class);
                        intent.putExtra("ServiceType", "Prepaid-Mobile");

                    } else if (item.name.equals(getResources().getString(R.string.postpaid))) {
                        intent = new Intent(requireContext(), MobileActivity.class);
                        intent.putExtra("ServiceType", "Postpaid-Mobile");

                    } else if (item.name.equals(getResources().getString(R.string.dth))) {
                        intent = new Intent(requireContext(), DTHActivity.class);

                    } else if (item.name.equals(getResources().getString(R.string.landline))) {
                        intent = new Intent(requireContext(), Landline.class);

                    } else if (item.name.equals(getResources().getString(R.string.electricity))) {
                        intent = new Intent(requireContext(), Electricity.class);

                    } else if (item.name.equals(getResources().getString(R.string.gas))) {
                        intent = new Intent(requireContext(), Gas.class);

                    } else if (item.name.equals(getResources().getString(R.string.insurance))) {
                        intent = new Intent(requireContext(), Insurance.class);
                    } else if (item.name.equals(getResources().getString(R.string.broadband))) {
                        // Broadband has a tile but only shows a message; no screen opens.
                        AppUtils.showMessage(requireContext(), MessageType.INFO, getResources().getString(R.string.coming_soon));
                        return;
                    } else if (item.name.equals(getResources().getString(R.string.banking))) {
                        // The banking tile checks the DMT and AePS entries from customer_details.
                        // If either is active, the combined screen opens; otherwise a status
                        // request is sent and its answer arrives in onMoneyTransferStatus.
                        if (ServiceStatus.isActive("DMT", HomeActivity.serviceStatusList) || ServiceStatus.isActive("AePS", HomeActivity.serviceStatusList)) {
                            startActivity(new Intent(requireContext(), MoneyTransferAEPS.class));
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            new MoneyTransferStatusRequest(requireContext(), requireActivity(), params, HomeFragment1.this, true).send();
                        }
                        return;
                    } else {
                        // Any other label does nothing, which keeps intent from being null at
                        // startActivity.
                        return;
                    }

                    startActivity(intent);
                }
            });
            ViewUtils.applyClickEffect(row);
            return row;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home1, container, false);

        ((HomeActivity) getActivity()).lockDrawer();
        // Arms the dashboard reload, so the balance reply from the onResume that follows also
        // reloads the dashboard.
        shouldRefresh = true;
        profileImage = view.findViewById(R.id.ivPhoto);
        walletBalance = view.findViewById(R.id.tvWalletBalance);
        memberName = view.findViewById(R.id.tvMemberName);
        mobileNumber = view.findViewById(R.id.tvMobileNumber);
        emailView = view.findViewById(R.id.tvEmail);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        aepsSettlementLayout = view.findViewById(R.id.aeps_settlement_layout);
        servicesGrid = view.findViewById(R.id.gvServices);
        shimmerView = view.findViewById(R.id.shimmer_view);
        successView = view.findViewById(R.id.tvSuccess);
        earningView = view.findViewById(R.id.tvEarning);
        pendingView = view.findViewById(R.id.tvPending);
        failedView = view.findViewById(R.id.tvFailed);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment options come back through onPaymentOptions, which opens the add-money
                // dialog.
                new PaymentOptionsCallback(requireContext(), requireActivity(),
                        ApiEndpoints.PAYMENT_OPTIONS, new HashMap<>(), HomeFragment1.this, true).execute();
            }
        });

        aepsSettlementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AePS flag comes from the last dashboard reply; before that reply the shared
                // list may not yet hold it, and the message below is shown.
                if (ServiceStatus.isActive("AePS", HomeActivity.serviceStatusList)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", AppUtils.encode(AppUtils.customerDetails.mobile));
                    // The check reply is read in the stateAepsSettlement branch through replyAs,
                    // leaving the startup chain's state intact.
                    new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.AEPS_SETTLEMENT_CHECK, params,
                            replyAs(stateAepsSettlement), true).send();
                } else {
                    AppUtils.showMessage(requireContext(), MessageType.INFO, getResources().getString(R.string.service_not_active));
                }
            }
        });

        ViewUtils.applyClickEffect(addMoneyLayout, aepsSettlementLayout);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        requestState = stateBalance;
        new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.BALANCE, params, this, false).send();
    }
}
