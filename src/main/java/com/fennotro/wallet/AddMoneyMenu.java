/*
 * Lists the ways to add money and opens the matching screen when one is tapped. onCreate hides
 * every option card except the bank one, gives each card a click handler that starts its own
 * activity, and requests PAYMENT_OPTIONS. onPaymentOptions then reveals only the cards whose flags
 * are true and fills their message texts.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ViewUtils;

import app.payment.wallet.PaymentOptionsCallback;
import app.payment.wallet.PaymentOptionsListener;

import java.util.HashMap;

public class AddMoneyMenu extends AppCompatActivity implements PaymentOptionsListener {

    /**
     * Tappable option cards. All except bankLayout start hidden and become visible only through
     * onPaymentOptions.
     */
    public RoundRectView upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout;
    public TextView titleText, upiMsgText, upiAppMsgText, paymentGatewayMsgText, iciciMsgText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_menu);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleText = findViewById(R.id.tvTitle);
        upiMsgText = findViewById(R.id.tvUPIMsg);
        TextView bankMsgText = findViewById(R.id.tvBankMsg);
        upiAppMsgText = findViewById(R.id.tvUPIAppMsg);
        paymentGatewayMsgText = findViewById(R.id.tvPaymentGatewayMsg);
        upiLayout = findViewById(R.id.upi_layout);
        bankLayout = findViewById(R.id.bank_layout);
        upiAppsLayout = findViewById(R.id.upi_apps_layout);
        paymentGatewayLayout = findViewById(R.id.payment_gateway_layout);
        iciciLayout = findViewById(R.id.icici_layout);
        iciciMsgText = findViewById(R.id.tvICICIMsg);
        collectPayRequestLayout = findViewById(R.id.collect_pay_request_layout);

        // Hidden here so that no option appears before the server reply enables it. bankLayout
        // keeps whatever visibility the layout gives it, because no code in this class changes it.
        upiLayout.setVisibility(View.GONE);
        upiAppsLayout.setVisibility(View.GONE);
        paymentGatewayLayout.setVisibility(View.GONE);
        iciciLayout.setVisibility(View.GONE);
        collectPayRequestLayout.setVisibility(View.GONE);

        titleText.setTextColor(Color.BLACK);

        // Each card starts exactly one activity without extras: upiLayout opens AddMoney,
        // bankLayout FundRequest, upiAppsLayout SelectUPIApp, paymentGatewayLayout AddMoneyPG,
        // iciciLayout AddMoneyICICI and collectPayRequestLayout CollectPayRequest. This screen
        // stays on the back stack under the one it opens.
        upiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoney.class);
                startActivity(intent);
            }
        });

        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, FundRequest.class);
                startActivity(intent);
            }
        });

        upiAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, SelectUPIApp.class);
                startActivity(intent);
            }
        });

        paymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyPG.class);
                startActivity(intent);
            }
        });

        iciciLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyICICI.class);
                startActivity(intent);
            }
        });

        collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, CollectPayRequest.class);
                startActivity(intent);
            }
        });

        // The same press effect is applied to all six cards, including the ones still hidden.
        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout);

        // The enabled options arrive in onPaymentOptions.
        new PaymentOptionsCallback(this, this, ApiEndpoints.PAYMENT_OPTIONS, new HashMap<>(), this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onPaymentOptions(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg) {
        // Each true flag shows its card and writes its message, and each false flag hides the
        // card. A message is written only when its card is shown, so a hidden card keeps its old
        // text. The Booleans are unboxed, so each call passes all five flags that are read.
        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
            upiMsgText.setText(upiMsg);
        } else upiLayout.setVisibility(View.GONE);

        if (upiApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
            upiAppMsgText.setText(upiAppMsg);
        } else upiAppsLayout.setVisibility(View.GONE);

        if (paymentGateway) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
            paymentGatewayMsgText.setText(paymentGatewayMsg);
        } else paymentGatewayLayout.setVisibility(View.GONE);

        if (icici) {
            iciciLayout.setVisibility(View.VISIBLE);
            iciciMsgText.setText(iciciMsg);
        } else iciciLayout.setVisibility(View.GONE);

        // The collect pay card has no message text, so only its visibility changes. The qr flag
        // and the other messages are not read here.
        if (collectPay) collectPayRequestLayout.setVisibility(View.VISIBLE);
        else collectPayRequestLayout.setVisibility(View.GONE);
    }
}
