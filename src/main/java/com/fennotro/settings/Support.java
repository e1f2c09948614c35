/*
 * Shows the support phone number and email from SUPPORT, and makes both clickable. onCreate hides
 * the number when the email extra is present and then requests the details. onResponse fills both
 * views. The click handlers read whatever text the views hold at that moment, so a tap before the
 * reply arrives works on their initial text. Calling needs the CALL_PHONE permission; when it is
 * missing, the permission callback retries the call after the user grants it.
 */
package com.fennotro.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the support number and email that SUPPORT gives; opened with the "email" extra it offers
 * the email only. The number dials as TransactionHistoryDetails dials it, the email opens a mail app.
 */
public class Support extends AppCompatActivity implements ResponseListener {

    public TextView numberView, emailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        getSupportActionBar().setTitle(R.string.title_support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        numberView = findViewById(R.id.tvNumber);
        emailView = findViewById(R.id.tvEmail);
        // Only the extra's presence matters, not its value; the number view is hidden but still
        // filled by onResponse.
        if (getIntent().hasExtra("email")) {
            numberView.setVisibility(View.GONE);
        }
        ViewUtils.applyClickEffect(numberView, emailView);
        // No parameters are needed; both fields arrive in one JSON object.
        new ApiRequest2(this, this, ApiEndpoints.SUPPORT, new HashMap<>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject support = new JSONObject(response);
                // Both keys must be present; if customer_support is missing, the email is not set
                // either.
                numberView.setText(support.getString("customer_support"));
                emailView.setText(support.getString("support_email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Asks for CALL_PHONE first; then calls +91 and the first number listed. */
    public void onNumberClick(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The call is not placed now. onRequestPermissionsResult repeats this method once the
            // permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
        } else {
            // Only the text before the first comma is used, with spaces trimmed. For example,
            // "12345 , 67890" becomes tel:+9112345.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+91" + numberView.getText().toString().split(",")[0].trim())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matching on 6479 ties the result to the request above. A denial, or an empty result
        // array, shows the permission-denied error instead.
        if (requestCode == 6479 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onNumberClick(numberView);
        } else if (requestCode == 6479) {
            AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
        }
    }

    public void onEmailClick(View view) {
        // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailView.getText())));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
