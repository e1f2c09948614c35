package com.fennotro.wallet.money_transfer.dmt.go_processing;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class GPVerificationCode extends AppCompatActivity {}
