/*
 * Loads the referral image and message from REFERRAL_DETAILS when the screen opens and shows them,
 * enabling Share only once a reply has parsed. A Share click builds a short Firebase Dynamic Link
 * under REFERRAL_LINK_DOMAIN whose deep link is REFERRAL_LINK followed by the signed-in customer's
 * display id. It hands the finished task to ReferralLinkListener together with the progress
 * dialog.
 */
package com.fennotro.profile;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.squareup.picasso.Target;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppConstants;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.profile.callbacks.ReferralLinkListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows the server's referral image and message; Share makes a short referral link for the
 * signed-in customer and shares it with the image and message.
 */
public class ReferAndEarn extends AppCompatActivity implements ResponseListener {

    public ImageView shareImageView;
    public TextView shareMessageView;
    public Button shareButton;
    /**
     * Both start empty and take the reply's share_image and share_message; shareImage is a path
     * that gets IMAGE_BASE_URL put in front of it.
     */
    public String shareImage = "", shareMessage = "";
    /** The share of the last referral link, kept while Picasso loads its image. */
    public Target shareTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        getSupportActionBar().setTitle(R.string.profile_refer_and_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        shareImageView = findViewById(R.id.ivShareImage);
        shareMessageView = findViewById(R.id.tvShareMessage);
        shareButton = findViewById(R.id.btnShare);
        // Sharing waits for the image and message.
        shareButton.setEnabled(false);
        ViewUtils.applyClickEffect(shareButton);

        // The request carries no parameters, and its reply comes back through this activity's
        // onResponse.
        new ApiRequest2(this, this, ApiEndpoints.REFERRAL_DETAILS, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On an error reply, or a reply missing either key (getString throws and the catch only
        // logs it), the Share button stays disabled as onCreate left it.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                shareImage = jsonObject.getString("share_image");
                shareMessage = jsonObject.getString("share_message");
                shareMessageView.setText(shareMessage);
                AppUtils.loadImage(this, shareImageView, ApiEndpoints.IMAGE_BASE_URL + shareImage);
                shareButton.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onShareClick(View view) {
        // The dialog cannot be cancelled by the user; it goes to ReferralLinkListener along with
        // the link task's result.
        ProgressDialog dialog = ProgressDialog.show(this, null, getResources().getString(R.string.please_wait), true, false);
        // For a customer whose display id is C100 the deep link is REFERRAL_LINK + "C100"; the
        // listener is tied to this activity, so it is dropped if the activity stops before the
        // link is built.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(AppConstants.REFERRAL_LINK + AppUtils.customerDetails.customerDisplayId))
                .setDomainUriPrefix(AppConstants.REFERRAL_LINK_DOMAIN)
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new ReferralLinkListener(this, dialog));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
