/*
 * Runs the profile screen: it shows the cached customer name, display id and mobile number, starts
 * a details fetch whose callback may download the photo, and wires each option row to its action.
 * Edit, change password, change PIN and refer and earn open their activities, rate app calls
 * AppUtils.openRateApp, and logout first asks for confirmation in a dialog whose buttons are
 * handled by LogoutListener and CancelListener. The refer and earn row is shown only when the
 * service status list held by HomeActivity marks that service active. The context field is set in
 * onAttach and cleared in onDetach, so the fetch callback starts no download after detach.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ReferAndEarn;

import app.core.AppConstants;
import app.core.AppUtils;
import app.core.CustomerCallback;
import app.core.CustomerDetailsFetcher;
import app.core.ResponseListener;
import app.core.ServiceStatus;
import app.core.fragments.CancelListener;
import app.core.fragments.LogoutListener;

import java.io.InputStream;
import java.net.URL;
import com.shreyaspatil.MaterialDialog.MaterialDialog;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Shows the customer fields cached in AppUtils.customerDetails right away, then fetches fresh details.
 * Only the profile photo is updated from that fetch; the name, user id and mobile texts are not
 * refreshed.
 */
public class ProfileFragment extends Fragment implements CustomerCallback, ResponseListener {
    public ImageView profileImage;
    public TextView customerName, userId, mobileNumber;
    public LinearLayout changePasswordLayout, changePinLayout, referAndEarnLayout, logoutLayout, rateAppLayout;
    public FloatingActionButton editButton;

    public Context context;

    public static final int defaultValue = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_1, container, false);
        ((HomeActivity) getActivity()).lockDrawer();
        profileImage = view.findViewById(R.id.ivPhoto);
        customerName = view.findViewById(R.id.tvCustomerName);
        userId = view.findViewById(R.id.tvUserID);
        mobileNumber = view.findViewById(R.id.tvMobileNumber);
        changePasswordLayout = view.findViewById(R.id.change_password_layout);
        changePinLayout = view.findViewById(R.id.change_pin_layout);
        referAndEarnLayout = view.findViewById(R.id.refer_and_earn_layout);
        logoutLayout = view.findViewById(R.id.logout_layout);
        editButton = view.findViewById(R.id.fabEdit);
        rateAppLayout = view.findViewById(R.id.rate_app_layout);
        customerName.setText(AppUtils.customerDetails.firstName + " " + AppUtils.customerDetails.lastName);
        userId.setText(AppUtils.customerDetails.customerDisplayId);
        mobileNumber.setText(AppUtils.customerDetails.mobile);
        // The result arrives through onCustomerFetched because this fragment is passed as the
        // CustomerCallback.
        new CustomerDetailsFetcher(requireContext(), requireActivity(), this, false).fetch();
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), Profile.class);
                startActivity(intent);
            }
        });
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ChangePassword.class);
                startActivity(intent);
            }
        });
        changePinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ChangePIN.class);
                startActivity(intent);
            }
        });
        referAndEarnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ReferAndEarn.class);
                startActivity(intent);
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is logged out here; logout happens only when the confirm button is
                // pressed, and its LogoutListener receives this fragment, as does the
                // CancelListener on the other button.
                new MaterialDialog(requireActivity(), getResources().getString(R.string.logout), getResources().getString(R.string.are_you_sure_you_want_to_logout), false, new DialogButton(getResources().getString(R.string.logout), R.drawable.ic_baseline_power_settings_new_24, new LogoutListener(ProfileFragment.this)), new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new CancelListener(ProfileFragment.this)), -111, null).show();
            }
        });
        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = requireContext();
                // The return value is ignored; the call only throws IllegalStateException when the
                // fragment is no longer attached to an activity.
                requireActivity();
                AppUtils.openRateApp(context);
            }
        });
        // The service is looked up by the name "Refer & Earn" in the status list that HomeActivity
        // holds.
        if (ServiceStatus.isActive("Refer & Earn", HomeActivity.serviceStatusList)) {
            referAndEarnLayout.setVisibility(View.VISIBLE);
        } else {
            referAndEarnLayout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResponse(String response, boolean error) {
    }

    @Override
    public void onCustomerFetched(Boolean status) {
        // Needs a successful fetch and an attached fragment; otherwise the current image stays.
        if (status && context != null) {
            // A blank or whitespace-only photoFile means there is no photo, so no download starts.
            if (!AppUtils.customerDetails.photoFile.trim().equals("")) {
                // The URL is the fixed profile image path with the photo file name appended.
                new ProfileImageDownloadTask().execute(AppConstants.PROFILE_IMAGE_PATH + AppUtils.customerDetails.photoFile);
            }
        }
    }

    /**
     * As an inner class it reaches profileImage on the enclosing fragment.
     */
    public class ProfileImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        public ProfileImageDownloadTask() {
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            // Only the first URL is read; the caller shown here passes exactly one.
            String url = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream, and any failure leaves bitmap null.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread; a null bitmap from a failed download clears the photo.
            profileImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored so onCustomerFetched can tell whether the fragment is still attached.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, onCustomerFetched sees null and starts no download.
        context = null;
    }
}
