package com.fennotro.wallet.money_transfer.dmt;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class DMTMobileVerification extends AppCompatActivity {}
