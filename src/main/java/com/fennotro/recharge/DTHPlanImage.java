/*
 * Shows a plan image for one DTH operator. onCreate posts the OperatorID to the plan-image
 * endpoint with this activity as the listener, and onResponse loads the returned path into
 * planImage with Picasso. The image view stays empty until a usable response arrives.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;
import com.squareup.picasso.Picasso;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;

import app.util.FieldValidator;

import java.util.HashMap;

public class DTHPlanImage extends AppCompatActivity implements ResponseListener {

    public ImageView planImage;

    @Override
    public void onResponse(String response, boolean error) {
        // The response is taken as a path relative to IMAGE_BASE_URL. An empty response, or one
        // with error true, loads nothing.
        if (!error && !response.equals("")) {
            String imageUrl = FieldValidator.buildUrl(response).toString();
            Picasso.get().load(imageUrl).into(planImage, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plan_image);

        planImage = (ImageView)findViewById(R.id.imageView);

        Intent intent = getIntent();
        // Without OperatorID no request is made, so onResponse never runs and the screen stays
        // blank.
        if (intent.hasExtra("OperatorID")) {
            String operatorId = intent.getStringExtra("OperatorID");
            HashMap<String, String> param = new HashMap<>();
            param.put("operator_id", AppUtils.encode(operatorId));
            new ApiRequest2(this, this, ApiEndpoints.DTH_PLAN_IMAGE, param, this, true).send();
        }
    }
}
