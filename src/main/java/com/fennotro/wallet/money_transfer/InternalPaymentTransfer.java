package com.fennotro.wallet.money_transfer;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class InternalPaymentTransfer extends AppCompatActivity {}
