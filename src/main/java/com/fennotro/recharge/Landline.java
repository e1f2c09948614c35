package com.fennotro.recharge;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class Landline extends AppCompatActivity {
    public void refresh() {
    }
}
