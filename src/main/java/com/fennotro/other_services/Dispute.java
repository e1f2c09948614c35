package com.fennotro.other_services;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens with its title (the manifest's label).
 */
public class Dispute extends AppCompatActivity {}
