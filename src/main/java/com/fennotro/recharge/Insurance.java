package com.fennotro.recharge;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class Insurance extends AppCompatActivity {
    public void refresh() {
    }
}
