/*
 * Shows a collect-pay request's amount, UPI id, app name and app image, and closes itself when a
 * five-minute countdown runs out. The details come from intent extras and appear only when all
 * four are present, while the timer starts regardless.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.AppUtils;

public class PaymentCountdown extends AppCompatActivity {

    public CountdownView countdownView;
    public TextView amountView, upiIdView, appNameView;
    public ImageView appImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_countdown);

        getSupportActionBar().setTitle(R.string.collect_pay_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        countdownView = findViewById(R.id.countdownView);
        amountView = findViewById(R.id.tvAmount);
        upiIdView = findViewById(R.id.tvUPIID);
        appImageView = findViewById(R.id.ivApp);
        appNameView = findViewById(R.id.tvApp);

        // 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
        countdownView.start(5 * 60 * 1000);

        Intent intent = getIntent();
        // If any of Amount, app, img or UPIID is missing, none of the views are filled.
        if (intent.hasExtra("Amount") && intent.hasExtra("app") && intent.hasExtra("img") && intent.hasExtra("UPIID")) {
            amountView.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("Amount"));
            upiIdView.setText(intent.getStringExtra("UPIID"));
            appNameView.setText(intent.getStringExtra("app"));
            // The image address is the URL that FieldValidator.buildUrl builds for "qr/", with the
            // img extra appended.
            AppUtils.loadImage(PaymentCountdown.this, appImageView, FieldValidator.buildUrl("qr/").append(intent.getStringExtra("img")).toString());
        }

        // When the timer ends the screen closes without setting a result.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView countdownView) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
