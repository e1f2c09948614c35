package com.fennotro.wallet.money_transfer.aeps;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class AEPSFundTransfer extends AppCompatActivity {}
