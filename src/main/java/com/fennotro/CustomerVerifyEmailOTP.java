package com.fennotro;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class CustomerVerifyEmailOTP extends AppCompatActivity {}
