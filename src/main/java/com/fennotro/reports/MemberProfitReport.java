package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.RequestDetails;

/**
 * Opens with its title and, under it, the name of the member in the Details extra.
 */
public class MemberProfitReport extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.member_profit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("Details")) {
            RequestDetails member = (RequestDetails) intent.getSerializableExtra("Details");
            getSupportActionBar().setSubtitle(member.firstName + " " + member.lastName + " (" + member.displayId + ")");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
