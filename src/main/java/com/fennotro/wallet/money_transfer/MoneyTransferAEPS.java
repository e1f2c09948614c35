/*
 * Shows a banking menu with two tiles, each hidden unless HomeActivity's service status list marks
 * its service active. Each visible tile starts one activity. Visibility is decided only once, in
 * onCreate, so a later change to the status list shows only when this screen is created again.
 */
package com.fennotro.wallet.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.wallet.money_transfer.aeps.AEPSWalletSummary;

import app.core.ServiceStatus;
import app.core.ViewUtils;

/**
 * The Banking screen: a tile for each active service, money transfer opening the MoneyTransfer hub
 * and AEPS the AEPS wallet summary.
 */
public class MoneyTransferAEPS extends AppCompatActivity {
    public LinearLayout moneyTransferLayout, aepsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps);
        getSupportActionBar().setTitle(R.string.banking);

        moneyTransferLayout = findViewById(R.id.money_transfer_layout);
        aepsLayout = findViewById(R.id.aeps_layout);
        // A tile set to GONE keeps its click listener but cannot be tapped, so hiding it is enough
        // to block its screen.
        if (!ServiceStatus.isActive("DMT", HomeActivity.serviceStatusList)) {
            moneyTransferLayout.setVisibility(View.GONE);
        }
        if (!ServiceStatus.isActive("AePS", HomeActivity.serviceStatusList)) {
            aepsLayout.setVisibility(View.GONE);
        }

        moneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoneyTransferAEPS.this, MoneyTransfer.class));
            }
        });
        aepsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoneyTransferAEPS.this, AEPSWalletSummary.class));
            }
        });
        // Both tiles get the effect, even one that was just hidden.
        ViewUtils.applyClickEffect(moneyTransferLayout, aepsLayout);
    }
}
