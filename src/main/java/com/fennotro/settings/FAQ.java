package com.fennotro.settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class FAQ extends AppCompatActivity {}
