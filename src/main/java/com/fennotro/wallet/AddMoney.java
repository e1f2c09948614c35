package com.fennotro.wallet;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class AddMoney extends AppCompatActivity {}
