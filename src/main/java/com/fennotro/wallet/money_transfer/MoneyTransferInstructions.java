package com.fennotro.wallet.money_transfer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

/**
 * Shows how money transfer and AEPS become available, for a customer who may not request them
 * yet. Opens with its title (the manifest's label).
 */
public class MoneyTransferInstructions extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions);
    }
}
