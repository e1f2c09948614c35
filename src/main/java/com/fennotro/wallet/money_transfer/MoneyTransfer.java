/*
 * Shows the money-transfer home screen, picking between a "not activated" message and the full
 * tile menu by checking the "DMT" entry in the shared HomeActivity.serviceStatusList. In the
 * active case it wires the tiles, asks for customer details (name and photo) and, for some member
 * ids, for transfer flags that decide whether the fund-transfer tile shows. Each resume of an
 * active screen requests the DMT balance, and onResponse fills the carousel once and then updates
 * the balance text on every successful reply. Two inner AsyncTasks download the profile photo and
 * the slider images off the UI thread. The shared status list is saved to and restored from the
 * instance state bundle.
 */
package com.fennotro.wallet.money_transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;

import app.core.AppConstants;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.BalanceCallback;
import app.core.CustomerCallback;
import app.core.CustomerDetailsFetcher;
import app.core.DmtAccountFetcher;
import app.core.ResponseListener;
import app.core.ServiceStatus;
import app.core.ViewUtils;

import app.core.dmt.listeners.AddMoneyClickListener;
import app.core.dmt.listeners.ChargesClickListener;
import app.core.dmt.listeners.DisputeClickListener;
import app.core.dmt.listeners.FundTransferClickListener;
import app.core.dmt.listeners.MoneyTransferClickListener;
import app.core.dmt.listeners.MyEarningClickListener;
import app.core.dmt.listeners.TransactionHistoryClickListener;
import app.core.dmt.listeners.WalletSummaryClickListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself receives the results of every request it starts, so the view fields those
 * callbacks touch must be assigned before the requests are sent.
 */
public class MoneyTransfer extends AppCompatActivity implements ResponseListener, CustomerCallback, BalanceCallback {

    public CarouselView sliderCarousel;
    /**
     * Apart from the two top-level layouts, these views are looked up only in the active branch of
     * onCreate and stay null when the service is inactive.
     */
    public LinearLayout dmtTransferLayout, dmtHistoryLayout, dmtWalletSummaryLayout, dmtEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout, addMoneyLayout,notActivatedLayout;
    public ScrollView activatedLayout;
    public TextView dmtBalanceText, messageText, memberNameText;
    public ImageView profilePhotoView;
    /**
     * isActivated decides whether onResume asks for a balance; sliderPending stays true until a
     * balance reply has been fully parsed.
     */
    public Boolean  isActivated = false, sliderPending = false;

    /**
     * Keep the last credit and debit flags from onTransferFlagsChanged, and stay false until that
     * callback arrives.
     */
    public Boolean transferEnabledCredit = false, transferEnabledDebit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_1);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The slider is only filled from the first balance response
        sliderPending = true;

        notActivatedLayout = (LinearLayout) findViewById(R.id.not_activated_layout);
        activatedLayout = (ScrollView) findViewById(R.id.activated_layout);
        // A recreated activity reads the saved list here, as onRestoreInstanceState comes after onCreate.
        if (savedInstanceState != null)
            HomeActivity.serviceStatusList = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
        // The result picks which of the two top-level layouts is visible and whether the rest of
        // setup runs at all.
        boolean isServiceActive = ServiceStatus.isActive("DMT", HomeActivity.serviceStatusList);
        if (isServiceActive) {
            isActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            dmtBalanceText = (TextView) findViewById(R.id.tvDMTWalletBalance);
            sliderCarousel = findViewById(R.id.carouselView);
            dmtTransferLayout = (LinearLayout) findViewById(R.id.dmt_money_transfer);
            dmtHistoryLayout = (LinearLayout) findViewById(R.id.dmt_transaction_history);
            dmtWalletSummaryLayout = (LinearLayout) findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = (LinearLayout) findViewById(R.id.add_money_layout);
            dmtEarningLayout = (LinearLayout) findViewById(R.id.dmt_my_earning);
            dmtDisputeLayout = (LinearLayout) findViewById(R.id.dmt_dispute);
            memberNameText = (TextView) findViewById(R.id.tvMemberName);
            profilePhotoView = (ImageView) findViewById(R.id.ivPhoto);

            dmtChargesLayout = (LinearLayout)findViewById(R.id.dmt_charges);

            dmtFundTransferLayout = (LinearLayout) findViewById(R.id.dmt_fund_transfer);
            // Read from the shared customer details object, which this screen expects to be filled
            // already.
            String memberId = AppUtils.customerDetails.customerDisplayId;
            // Fund transfer is only offered to "DT" and "MD" members
            if(memberId.startsWith("DT") || memberId.startsWith("MD")){
                // The activity is passed as context, activity and callback; the answer arrives
                // through onTransferFlagsChanged.
                new DmtAccountFetcher(this, this,this).fetch();
            }else{
                // For other members the tile is hidden for good, since no flag request is made
                // that could show it again.
                dmtFundTransferLayout.setVisibility(View.GONE);
            }

            // The false argument is passed through as given; the result arrives through
            // onCustomerFetched.
            new CustomerDetailsFetcher(this, this,this, false).fetch();

            // Each tile gets its own listener, constructed with this activity.
            dmtTransferLayout.setOnClickListener(new MoneyTransferClickListener(this));
            dmtHistoryLayout.setOnClickListener(new TransactionHistoryClickListener(this));
            dmtWalletSummaryLayout.setOnClickListener(new WalletSummaryClickListener(this));
            addMoneyLayout.setOnClickListener(new AddMoneyClickListener(this));
            dmtEarningLayout.setOnClickListener(new MyEarningClickListener(this));
            dmtDisputeLayout.setOnClickListener(new DisputeClickListener(this));
            dmtChargesLayout.setOnClickListener(new ChargesClickListener(this));
            dmtFundTransferLayout.setOnClickListener(new FundTransferClickListener(this));

            // All eight tiles get the same click effect, including the fund-transfer tile even
            // while it is hidden.
            ViewUtils.applyClickEffect(dmtTransferLayout, dmtHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout,
                    dmtEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout);
        } else {
            isActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);
            // The message string takes the app name as its format argument.
            String message = String.format(getResources().getString(R.string.money_transfer_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an active screen asks for the balance, since the balance and carousel views are
        // null otherwise; asking on every resume refreshes the figure after returning from a child
        // screen.
        if (isActivated) {
            HashMap<String, String> params = new HashMap<>();
            // An empty parameter map is sent; the reply comes back through onResponse.
            new ApiRequest2(MoneyTransfer.this, MoneyTransfer.this, ApiEndpoints.DMT_BALANCE, params, MoneyTransfer.this, false).send();
        }
    }

    @Override
    public void onCustomerFetched(Boolean flag) {
        // When flag is false the name and photo keep whatever the layout shows by default.
        if (flag) {
            memberNameText.setText(AppUtils.customerDetails.firstName + " " + AppUtils.customerDetails.lastName);
            // A blank photo file name skips the download; otherwise the full URL is
            // PROFILE_IMAGE_PATH followed by the file name.
            if (!AppUtils.customerDetails.photoFile.trim().equals("")) {
                new MoneyTransfer.ProfilePhotoLoader().execute(AppConstants.PROFILE_IMAGE_PATH + AppUtils.customerDetails.photoFile);
            }
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // The response is parsed only when error is false; an error leaves the balance text and
        // the slider untouched.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Later replies skip this block, so the carousel is built at most once per
                // activity instance.
                if (sliderPending) {
                    // A missing "slider" key throws here, jumps to the outer catch and leaves
                    // sliderPending true, so the next resume tries again and the balance is not
                    // updated this time.
                    JSONArray sliderArray = jsonObject.getJSONArray("slider");
                    final ArrayList<String> sliderUrls = new ArrayList<>();
                    for (int i = 0; i < sliderArray.length(); i++) {
                        JSONObject slide = sliderArray.getJSONObject(i);
                        sliderUrls.add(slide.getString("slider_image"));
                    }
                    // An empty slider array leaves the carousel unsized and unshown, yet
                    // sliderPending is still cleared below, so no later retry happens.
                    if (sliderUrls.size() > 0) {
                        sliderCarousel.setSize(sliderUrls.size());
                        sliderCarousel.setCarouselViewListener(new CarouselViewListener() {
                            @Override
                            public void onBindView(View view, int position) {
                                ImageView slideImage = (ImageView) view.findViewById(R.id.slider_image);
                                new SliderImageLoader(slideImage).execute(AppConstants.SLIDER_IMAGE_PATH + sliderUrls.get(position));
                            }
                        });
                        sliderCarousel.show();
                    }
                }

                // A missing "dmt_balance" key throws and lands in the outer catch, leaving the old
                // balance text in place.
                String dmtBalance = jsonObject.getString("dmt_balance");
                BigDecimal balance = BigDecimal.ZERO;
                // A value that is not a valid number shows as zero instead of failing the whole
                // reply.
                try {
                    balance = new BigDecimal(dmtBalance);
                } catch (Exception e) {
                    balance = BigDecimal.ZERO;
                }
                // Always shows two decimals with half-up rounding after the rupee sign, e.g.
                // "1234.5" gives "₹ 1234.50", "12.345" gives "₹ 12.35" and "abc" gives "₹ 0.00".
                String balanceLabel = "\u20b9 " + balance.setScale(2, RoundingMode.HALF_UP);
                dmtBalanceText.setText(balanceLabel);
                // Cleared only after the slider and the balance have both been handled without an
                // exception.
                sliderPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so it sets the same list again from the bundle.
        HomeActivity.serviceStatusList = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The static list is written before the superclass saves, so a recreated activity can read
        // it back in onCreate.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatusList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onTransferFlagsChanged(Boolean transferEnabledBBPS,Boolean transferEnabledUtility, Boolean transferEnabledAIR, Boolean transferEnabledMoney,Boolean transferEnabledCredit, Boolean transferEnabledDebit) {
        this.transferEnabledCredit = transferEnabledCredit;
        this.transferEnabledDebit = transferEnabledDebit;
        // Either flag alone is enough to show the fund-transfer tile; both false hide it.
        if (this.transferEnabledCredit || this.transferEnabledDebit) {
            dmtFundTransferLayout.setVisibility(View.VISIBLE);
        } else {
            dmtFundTransferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the profile photo from a URL on a background thread and sets it on
     * profilePhotoView on the UI thread.
     */
    public class ProfilePhotoLoader extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap bmp = null;
            // The stream is closed by try-with-resources; a bad URL, network error or decode
            // failure is logged and gives a null bitmap.
            try (InputStream in = new URL(url).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // A null bitmap from a failed download clears the image view.
            profilePhotoView.setImageBitmap(bmp);
        }
    }

    public class SliderImageLoader extends AsyncTask<String, Void, Bitmap> {

        /**
         * The carousel page image that this download fills, fixed when the task is created in
         * onBindView.
         */
        public ImageView targetImage;

        public SliderImageLoader(ImageView targetImage) {
            this.targetImage = targetImage;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap bmp = null;
            // Same download path as the profile loader: any failure is logged and null is
            // returned.
            try (InputStream in = new URL(url).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // The bitmap goes to the view captured at construction, so a null result clears that
            // slide's image.
            targetImage.setImageBitmap(bmp);
        }
    }

}
