/*
 * Drives the manual login screen: it checks the mobile number, password and terms checkbox, makes
 * sure location permission is granted, then posts the credentials with the device's latitude,
 * longitude, IP address and model to the login endpoint. The activity is its own ResponseListener,
 * so the server reply comes back to onResponse, which maps fixed result codes to error messages
 * and, on a JSON success status, stores the customer id and token in AppUtils, saves the
 * credentials and starts Firebase token registration through NotificationRouter. Control runs from
 * onLoginClick to loginWithLocation, either directly or through onRequestPermissionsResult, then
 * to the request and onResponse. The LocationService held in locationHelper is the state shared
 * between these calls.
 */
package com.fennotro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;

import app.network.util.ConnectivityUtils;
import app.util.FieldValidator;
import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.MaterialDialog;

import app.core.AppConstants;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.LocationService;
import app.core.MessageType;
import app.core.NotificationRouter;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

public class LoginActivity extends AppCompatActivity implements ResponseListener{
    public EditText loginIdField,passwordField;
    public TextView forgotPasswordView, registerView;
    public Button loginButton;
    public LinearLayout faqLayout, contactLayout, emailLayout, demoLayout;
    public CheckBox termsCheckBox;
    public LocationService locationHelper;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
     * uses must stay equal, or a granted permission never leads to loginWithLocation.
     */
    public Integer locationPermissionRequestCode = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginIdField = findViewById(R.id.txtLoginID);
        passwordField = findViewById(R.id.txtPassword);
        forgotPasswordView = findViewById(R.id.tvForgotPassword);
        registerView = findViewById(R.id.tvRegister);
        loginButton = findViewById(R.id.btnLogin);
        faqLayout = findViewById(R.id.faq_layout);
        contactLayout = findViewById(R.id.contact_layout);
        emailLayout = findViewById(R.id.email_layout);
        demoLayout = findViewById(R.id.demo_layout);
        termsCheckBox = findViewById(R.id.cbTerms);

        // Link text for the terms checkbox in the selected app language
        final String termsText;
        // Any language code other than "hi" or "mr" falls back to the English link text.
        if (AppUtils.getLanguage(this).equals("hi"))
            termsText = "नियम और शर्तों";
        else if (AppUtils.getLanguage(this).equals("mr"))
            termsText = "अटी व शर्तींशी";
        else
            termsText = "Terms and Conditions";

        // Each pair joins a piece of link text with the click handler that
        // AppUtils.setClickableLinks attaches to the checkbox. Here the single link opens
        // WebViewActivity, passing the localized terms title and the terms URL as the "Title" and
        // "Url" extras.
        Pair<String, View.OnClickListener>[] terms = new Pair[]{
                new Pair<>(termsText,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                        startActivity(intent);
                    }
                })
        };
        AppUtils.setClickableLinks(termsCheckBox, terms);

        registerView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        loginIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the error and focus can appear while a number is still
                // being typed. onLoginClick checks the number again, adding an exact length of 10,
                // before anything is sent.
                if (!AppUtils.isValidMobileNumber(loginIdField.getText().toString().trim())){
                    loginIdField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    loginIdField.requestFocus();
                }
            }
        });

        ViewUtils.applyClickEffect(forgotPasswordView, registerView, loginButton, faqLayout, contactLayout, emailLayout, demoLayout);
    }

    /**
     * Checks stop at the first failure in this order: empty number, wrong length or format, empty
     * password, unchecked terms. Only the failing field gets an error and focus. For example,
     * "98765" has length 5, so the second branch fires and the password is never looked at.
     */
    public void onLoginClick(View view) {
        String mobileNo = FieldValidator.getText(loginIdField);
        String password = FieldValidator.getText(passwordField);

        Boolean isValid;

        if (mobileNo.equals("")) {
            isValid = false;
            loginIdField.setError(getString(R.string.please_enter_mobile_number));
            loginIdField.requestFocus();
        } else if (mobileNo.length() != 10 || !AppUtils.isValidMobileNumber(mobileNo)) {
            isValid = false;
            loginIdField.setError(getString(R.string.please_enter_valid_mobile_number));
            loginIdField.requestFocus();
        } else if (password.equals("")) {
            isValid = false;
            passwordField.setError(getString(R.string.enter_password));
            passwordField.requestFocus();
        } else if (!termsCheckBox.isChecked()) {
            isValid = false;
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
        } else
            isValid = true;

        if (isValid){
            // Only fine location is tested, but both coarse and fine are requested. When fine is
            // already granted the login goes out at once; otherwise the answer arrives in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            } else
                loginWithLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode){
            // Only the first entry of grantResults is read, which belongs to the first permission
            // requested, coarse location. An empty array counts as denied and shows the
            // permission-denied error.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                loginWithLocation();
            else
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
        }
    }

    /**
     * Builds and sends the login request. A new LocationService is made on each call, so the
     * previous one is unregistered first and only one listener stays active. If neither the GPS
     * nor the network provider is enabled, nothing is sent and an info message is shown instead.
     */
    public final void loginWithLocation(){
        // Only the newest LocationService keeps its location listener registered.
        if (locationHelper != null)
            locationHelper.locationManager.removeUpdates(locationHelper);
        locationHelper = new LocationService(this);

        Boolean isGPSEnabled = locationHelper.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Boolean isNetworkEnabled = locationHelper.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled || isNetworkEnabled) {
            // When a last known fix exists, its coordinates overwrite the longitude and latitude
            // stored on the service; otherwise the values the service already holds are sent.
            if (locationHelper.lastLocation != null)
                locationHelper.longitude = locationHelper.lastLocation.getLongitude();
            Double longitude = locationHelper.longitude;

            if (locationHelper.lastLocation != null)
                locationHelper.latitude = locationHelper.lastLocation.getLatitude();
            Double latitude = locationHelper.latitude;

            HashMap<String, String> params = new HashMap<>();
            // Every value except mobile_number, which FieldValidator.putText adds from the field,
            // goes through AppUtils.encode before sending. The password is trimmed here, as it is
            // when saved after a successful login.
            FieldValidator.putText(loginIdField, params, "mobile_number");
            params.put("password", AppUtils.encode(passwordField.getText().toString().trim()));
            params.put("ip", AppUtils.encode(ConnectivityUtils.getIpAddress(this)));
            params.put("latitude", AppUtils.encode(latitude.toString()));
            params.put("longitude", AppUtils.encode(longitude.toString()));
            params.put("device_name", AppUtils.encode(Build.MODEL));
            // This activity is passed as the listener, so the reply is handled by onResponse
            // below.
            new ApiRequest2(this, this, ApiEndpoints.LOGIN, params, this, true).execute();
        } else {
            // locationHelper was built with this activity, so this context is the activity itself.
            Context context = locationHelper.context;
            FieldValidator.showMessage(context, R.string.gps_not_enabled, context, MessageType.INFO);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the last LocationService so it stops getting location updates once the
        // screen is gone. The field is still null if no login was ever attempted.
        if (locationHelper != null)
            locationHelper.locationManager.removeUpdates(locationHelper);
    }

    public void onFAQClick(View view) {
        startActivity(new Intent(this, FAQ.class));
    }

    public void onContactClick(View view) {
        startActivity(new Intent(this, Support.class));
    }

    public void onEmailClick(View view) {
        Intent intent = new Intent(this, Support.class);
        // Opens the same Support screen as onContactClick; the only difference is this "email"
        // extra.
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    public void onDemoClick(View view) {
    }

    @Override
    public void onResponse(String result, boolean error) {
        // Replies flagged as errors are ignored here. A plain-string reply is first compared with
        // the failure codes. Any other string is parsed as JSON, and only a status equal to
        // SUCCESS goes on; another status shows nothing. A body that is neither a known code nor
        // valid JSON, or that lacks status, customer_id or token, ends in the generic error
        // message through the catch below.
        if (! error) {
            if (result.equals(TransactionCodes.ACCOUNT_INACTIVE.toString()))
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.account_deactive));
            else if (result.equals(TransactionCodes.FAILURE.toString()))
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
            else if (result.equals(TransactionCodes.INVALID_PASSWORD.toString()))
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_password));
            else if (result.equals(TransactionCodes.MOBILE_NOT_FOUND.toString()))
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.mobile_number_not_found));
            else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals(TransactionCodes.SUCCESS.toString())) {
                        AppUtils.customerId = jsonObject.getString("customer_id");
                        AppUtils.token = jsonObject.getString("token");

                        Boolean auth = false;
                        // auth defaults to false and is true only when the field exists and its
                        // string form is exactly "1"; "0" or "true" both give false.
                        if (jsonObject.has("auth")) {
                            auth = jsonObject.getString("auth").equals("1");
                        }
                        // Trimmed field values are saved only after a successful status.
                        AppUtils.saveLoginCredentials(this, loginIdField.getText().toString().trim(), passwordField.getText().toString().trim());

                        // The router gets true and the server's auth flag. This is the last step
                        // of a successful login in this activity, and no screen is opened here.
                        NotificationRouter notificationRouter = new NotificationRouter(true, auth);
                        notificationRouter.registerFirebaseToken(this, this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                }

            }
        }
    }

    /**
     * Back always shows an exit confirmation instead of the default behavior. super is not called,
     * so the activity stays open until Yes is chosen.
     */
    @Override
    public void onBackPressed() {
        String title = getResources().getString(R.string.exit);
        String msg = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String positiveButtonText = getResources().getString(R.string.yes);
        AbstractDialog.OnClickListener positiveListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Yes brings up the home screen, finishes this activity and then ends the whole
                // process with System.exit(0), so nothing runs after that call.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                System.exit(0);
            }
        };
        DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_exit_to_app_24, positiveListener);
        String negativeButtonText = getResources().getString(R.string.no);
        AbstractDialog.OnClickListener negativeListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeListener);

        MaterialDialog dialog = new MaterialDialog(LoginActivity.this, title, msg, false, positiveButton, negativeButton, -111, null);
        dialog.show();
    }

    public void onRegisterClick(View view) {
        startActivity(new Intent(this, CustomerMobileVerification.class));
    }

    public void onForgotPasswordClick(View view) {
        startActivity(new Intent(this, VerifyMobile.class));
    }
}
