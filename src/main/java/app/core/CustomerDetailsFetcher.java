/*
 * Loads the customer's profile and publishes it as AppUtils.customerDetails. fetch sends an empty
 * parameter map to the customer-details endpoint through ApiRequest2, passing itself as the
 * response listener and forwarding the reload flag. onResponse parses the JSON object into a new
 * CustomerDetails and reports the outcome through CustomerCallback.onCustomerFetched.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailsFetcher implements ResponseListener {
    public Context context;
    public Activity activity;
    public CustomerCallback listener;
    public Boolean reload;

    public CustomerDetailsFetcher(Context context, Activity activity, CustomerCallback listener, Boolean reload) {
        this.context = context;
        this.listener = listener;
        this.reload = reload;
        this.activity = activity;
    }

    public void fetch() {
        HashMap<String, String> params = new HashMap<>();

        ApiRequest2 request = new ApiRequest2(
                context,
                activity,
                ApiEndpoints.CUSTOMER_DETAILS,
                params,
                this,
                reload
        );
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // When error is true nothing is parsed and the callback is not invoked, so a caller
        // waiting on it gets no signal.
        if(!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A fresh object is filled and assigned to AppUtils.customerDetails only after
                // every required key has been read, so a missing key leaves the previous details
                // in place.
                CustomerDetails customerDetails = new CustomerDetails();

                customerDetails.customerDisplayId = jsonObject.getString("customer_display_id");
                customerDetails.customerType = jsonObject.getString("customer_type");
                customerDetails.firstName = jsonObject.getString("first_name");
                customerDetails.lastName = jsonObject.getString("last_name");
                customerDetails.address = jsonObject.getString("address");

                // Date of birth is optional: a missing key or unparseable value is caught here,
                // dateOfBirth stays unset, and the later fields are still read. The value is
                // reordered from yyyy-MM-dd into dd/MM/yyyy.
                try {
                    String dateOfBirth = jsonObject.getString("date_of_birth");
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateOfBirth);
                    String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);

                    customerDetails.dateOfBirth = formattedDate;
                } catch(Exception err) {
                    err.printStackTrace();
                }

                // Each remaining getString throws JSONException if its key is absent, which jumps
                // to the outer catch.
                customerDetails.pincode = jsonObject.getString("pincode");
                customerDetails.village = jsonObject.getString("village");
                customerDetails.district = jsonObject.getString("district");
                customerDetails.state = jsonObject.getString("state");
                customerDetails.email = jsonObject.getString("email");
                customerDetails.mobile = jsonObject.getString("mobile");
                customerDetails.aadhaarNumber = jsonObject.getString("aadhaar_number");
                customerDetails.panNumber = jsonObject.getString("pan_number");
                customerDetails.taluka = jsonObject.getString("taluka");
                customerDetails.businessName = jsonObject.getString("business_name");
                customerDetails.gstNumber = jsonObject.getString("gst_number");
                customerDetails.aadhaarFile = jsonObject.getString("aadhaar_file");
                customerDetails.panFile = jsonObject.getString("pan_file");
                customerDetails.photoFile = jsonObject.getString("photo_file");
                customerDetails.kycStatus = jsonObject.getString("kyc_status");
                customerDetails.aadhaarBackFile = jsonObject.getString("aadhaar_back_file");

                AppUtils.customerDetails = customerDetails;

                listener.onCustomerFetched(true);
            } catch (JSONException err) {
                err.printStackTrace();
                // On a parse failure the listener gets false and AppUtils.customerDetails keeps
                // its earlier value.
                listener.onCustomerFetched(false);
            }
        }
    }
}
