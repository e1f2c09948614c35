/*
 * Loads every operator rate row of one service package, groups the rows by service into seven
 * lists, lets the user edit each list in a child screen, and sends all rows back to the server in
 * one update. onCreate requests the rows by package id, and onResponse parses them into the lists.
 * Each service button passes its list to EditPackageDetails; onActivityResult swaps in the edited
 * list and shows that service's check icon. onUpdateClick, after a confirmation dialog, serializes
 * all seven lists and posts them. The shared requestMode field tells onResponse whether a reply
 * answers the load or the update, so it is set before each request starts.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.PackageDetail;
import app.core.ResponseListener;
import app.core.ServicePackage;
import app.core.TransactionCodes;
import app.core.ViewUtils;

import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Implements ResponseListener so that ApiRequest2 can deliver each reply body, with its error
 * flag, to onResponse.
 */
public class EditPackage extends AppCompatActivity implements ResponseListener {

    /**
     * A visible check icon marks a service whose list came back from the child screen and has not
     * yet been sent; onBackPressed uses these icons to decide whether to warn about unsaved
     * changes.
     */
    public ImageView prepaidCheck, postpaidCheck, dthCheck, landlineCheck, electricityCheck, gasCheck, insuranceCheck;
    public Button updateButton;

    /**
     * One list per service id (1, 2, 4, 5, 6, 7 and 8). Each list is replaced whole on load and on
     * every child result, never merged.
     */
    public ArrayList<PackageDetail> prepaidList = new ArrayList<>();
    public ArrayList<PackageDetail> postpaidList = new ArrayList<>();
    public ArrayList<PackageDetail> dthList = new ArrayList<>();
    public ArrayList<PackageDetail> landlineList = new ArrayList<>();
    public ArrayList<PackageDetail> electricityList = new ArrayList<>();
    public ArrayList<PackageDetail> gasList = new ArrayList<>();
    public ArrayList<PackageDetail> insuranceList = new ArrayList<>();

    /**
     * Supplies only the package id for the load request and the screen title; the rows themselves
     * are PackageDetail objects held in the lists.
     */
    public ServicePackage packageDetail;

    public static final int defaultPosition = 0;

    /**
     * Holds loadMode or updateMode for the request in flight and is compared with compareTo in
     * onResponse. It is 0 until the first request, and a reply arriving then matches neither
     * branch.
     */
    public Integer requestMode = 0;
    public Integer loadMode = 1;
    public Integer updateMode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_package);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateButton = findViewById(R.id.btnUpdate);
        prepaidCheck = findViewById(R.id.ivPrepaid);
        postpaidCheck = findViewById(R.id.ivPostpaid);
        dthCheck = findViewById(R.id.ivDTH);
        landlineCheck = findViewById(R.id.ivLandline);
        electricityCheck = findViewById(R.id.ivElectricity);
        gasCheck = findViewById(R.id.ivGas);
        insuranceCheck = findViewById(R.id.ivInsurance);

        Intent intent = getIntent();
        // Without the "Package" extra no load request is made, the lists stay empty, and an update
        // would post an empty array.
        if (intent.hasExtra("Package")) {
            packageDetail = (ServicePackage) intent.getSerializableExtra("Package");
            getSupportActionBar().setTitle(packageDetail.name);

            HashMap<String, String> params = new HashMap<>();
            // The id is passed through AppUtils.encode, in the same way as the update payload in
            // onUpdateClick.
            params.put("package_id", AppUtils.encode(packageDetail.id));

            // Set before execute so that the reply is handled by the load branch of onResponse.
            requestMode = loadMode;
            new ApiRequest2(EditPackage.this, EditPackage.this, ApiEndpoints.GET_PACKAGE, params,
                    EditPackage.this, true).execute();
        }

        ViewUtils.applyClickEffect(updateButton);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is set, nothing happens, and the lists and icons keep their current state.
        if (!isError) {
            if (requestMode.compareTo(loadMode) == 0) {
                // The lists are recreated before parsing, so a repeated load replaces rows instead
                // of appending duplicates.
                prepaidList = new ArrayList<>();
                postpaidList = new ArrayList<>();
                dthList = new ArrayList<>();
                landlineList = new ArrayList<>();
                electricityList = new ArrayList<>();
                gasList = new ArrayList<>();
                insuranceList = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Each row is read with getString, which throws if a key is missing. The catch
                    // below then ends the loop, keeping rows already added and dropping the rest.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String detailsID = jsonObject.getString("details_id");
                        String operatorID = jsonObject.getString("operator_id");
                        String packageID = jsonObject.getString("package_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String status = jsonObject.getString("status");
                        String selfCommission = jsonObject.getString("self_commission");
                        String selfType = jsonObject.getString("self_type");
                        String selfFlatPercent = jsonObject.getString("self_flat_percent");
                        String commissionSurcharge = jsonObject.getString("commission_surcharge");
                        String serviceID = jsonObject.getString("service_id");
                        String serviceName = jsonObject.getString("service");
                        String type = jsonObject.getString("type");
                        String isFlatPercent = jsonObject.getString("is_flat_percent");
                        String icon = jsonObject.getString("icon");

                        PackageDetail packageDetail = new PackageDetail(detailsID, operatorID, packageID, operatorName, status, selfCommission,
                                selfType, selfFlatPercent, commissionSurcharge, serviceID, serviceName, type, isFlatPercent, icon);

                        // Service ids are compared as strings. Example: "4" goes to dthList. Id 3,
                        // or any id not listed, is dropped and so is never part of the update
                        // payload.
                        if (serviceID.equals(String.valueOf(1))) {
                            prepaidList.add(packageDetail);
                        } else if (serviceID.equals(String.valueOf(2))) {
                            postpaidList.add(packageDetail);
                        } else if (serviceID.equals(String.valueOf(4))) {
                            dthList.add(packageDetail);
                        } else if (serviceID.equals(String.valueOf(5))) {
                            landlineList.add(packageDetail);
                        } else if (serviceID.equals(String.valueOf(6))) {
                            electricityList.add(packageDetail);
                        } else if (serviceID.equals(String.valueOf(7))) {
                            gasList.add(packageDetail);
                        } else if (serviceID.equals(String.valueOf(8))) {
                            insuranceList.add(packageDetail);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(updateMode) == 0) {
                // The reply is compared with the string forms of the transfer codes. Success shows
                // a message and closes the screen; failure shows a message and stays; any other
                // reply does nothing.
                if (response.equals(TransactionCodes.TRANSFER_SUCCESS.toString())) {
                    AppUtils.showMessage(EditPackage.this, MessageType.SUCCESS, getResources().getString(R.string.package_updated_successfully));
                    finish();
                } else if (response.equals(TransactionCodes.TRANSFER_FAILED.toString())) {
                    AppUtils.showMessage(EditPackage.this, MessageType.FAILURE, getResources().getString(R.string.failed_to_update_package));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Any visible check icon counts as unsaved edits and triggers a confirmation; with none
        // visible, back behaves normally.
        if (prepaidCheck.getVisibility() == View.VISIBLE || postpaidCheck.getVisibility() == View.VISIBLE || dthCheck.getVisibility() == View.VISIBLE ||
                landlineCheck.getVisibility() == View.VISIBLE || electricityCheck.getVisibility() == View.VISIBLE || gasCheck.getVisibility() == View.VISIBLE ||
                insuranceCheck.getVisibility() == View.VISIBLE) {

            String title = getResources().getString(R.string.cancel);
            String msg = getResources().getString(R.string.unsaved_message);
            String positiveBtnText = getResources().getString(R.string.yes);

            // Yes dismisses the dialog and finishes, discarding the edited lists; No only
            // dismisses, leaving the screen and its edits in place.
            AbstractDialog.OnClickListener positiveClick = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                    finish();
                }
            };

            DialogButton positiveButton = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveClick);

            String negativeBtnText = getResources().getString(R.string.no);
            AbstractDialog.OnClickListener negativeClick = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface handle, int which) {
                    ((AbstractDialog) handle).dismiss();
                }
            };

            DialogButton negativeButton = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeClick);

            new MaterialDialog(EditPackage.this, title, msg, false, positiveButton, negativeButton, -111, null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == 1) {
                // The returned "PackageList" extra replaces the list through an unchecked cast,
                // which relies on the child putting an ArrayList of PackageDetail under that key.
                // The check icon then flags the service as edited.
                prepaidList = (ArrayList<PackageDetail>) intent.getSerializableExtra("PackageList");
                prepaidCheck.setVisibility(View.VISIBLE);
            } else if (requestCode == 2) {
                postpaidList = (ArrayList<PackageDetail>) intent.getSerializableExtra("PackageList");
                postpaidCheck.setVisibility(View.VISIBLE);
            } else if (requestCode == 3) {
                dthList = (ArrayList<PackageDetail>) intent.getSerializableExtra("PackageList");
                dthCheck.setVisibility(View.VISIBLE);
            } else if (requestCode == 4) {
                landlineList = (ArrayList<PackageDetail>) intent.getSerializableExtra("PackageList");
                landlineCheck.setVisibility(View.VISIBLE);
            } else if (requestCode == 5) {
                electricityList = (ArrayList<PackageDetail>) intent.getSerializableExtra("PackageList");
                electricityCheck.setVisibility(View.VISIBLE);
            } else if (requestCode == 6) {
                gasList = (ArrayList<PackageDetail>) intent.getSerializableExtra("PackageList");
                gasCheck.setVisibility(View.VISIBLE);
            } else if (requestCode == 7) {
                insuranceList = (ArrayList<PackageDetail>) intent.getSerializableExtra("PackageList");
                insuranceCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens a Yes/No dialog; the request is built and sent only from the Yes handler, and No just
     * dismisses the dialog.
     */
    public void onUpdateClick(View view) {
        String title = getResources().getString(R.string.update_package);
        String msg = getResources().getString(R.string.are_you_sure_you_want_to_update);
        String positiveBtnText = getResources().getString(R.string.yes);

        AbstractDialog.OnClickListener positiveClick = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AbstractDialog) dialog).dismiss();
                HashMap<String, String> params = new HashMap<>();
                // Rows are added in the order prepaid, postpaid, DTH, landline, electricity, gas,
                // insurance, each in list order. Each row carries only its id, status, given
                // value, type and unit; operator name, own rate and icon are not sent.
                JSONArray jsonArray  = new JSONArray();
                try {
                    for (int i = 0; i < prepaidList.size(); i++) {
                        PackageDetail packageDetail = prepaidList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("details_id", packageDetail.id);
                        jsonObject.put("status", packageDetail.status);
                        jsonObject.put("commission_surcharge", packageDetail.commissionSurcharge);
                        jsonObject.put("type", packageDetail.type);
                        jsonObject.put("is_flat_percent", packageDetail.isFlatPercent);
                        jsonArray.put(jsonObject);
                    }
                    for (int i = 0; i < postpaidList.size(); i++) {
                        PackageDetail packageDetail = postpaidList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("details_id", packageDetail.id);
                        jsonObject.put("status", packageDetail.status);
                        jsonObject.put("commission_surcharge", packageDetail.commissionSurcharge);
                        jsonObject.put("type", packageDetail.type);
                        jsonObject.put("is_flat_percent", packageDetail.isFlatPercent);
                        jsonArray.put(jsonObject);
                    }
                    for (int i = 0; i < dthList.size(); i++) {
                        PackageDetail packageDetail = dthList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("details_id", packageDetail.id);
                        jsonObject.put("status", packageDetail.status);
                        jsonObject.put("commission_surcharge", packageDetail.commissionSurcharge);
                        jsonObject.put("type", packageDetail.type);
                        jsonObject.put("is_flat_percent", packageDetail.isFlatPercent);
                        jsonArray.put(jsonObject);
                    }
                    for (int i = 0; i < landlineList.size(); i++) {
                        PackageDetail packageDetail = landlineList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("details_id", packageDetail.id);
                        jsonObject.put("status", packageDetail.status);
                        jsonObject.put("commission_surcharge", packageDetail.commissionSurcharge);
                        jsonObject.put("type", packageDetail.type);
                        jsonObject.put("is_flat_percent", packageDetail.isFlatPercent);
                        jsonArray.put(jsonObject);
                    }
                    for (int i = 0; i < electricityList.size(); i++) {
                        PackageDetail packageDetail = electricityList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("details_id", packageDetail.id);
                        jsonObject.put("status", packageDetail.status);
                        jsonObject.put("commission_surcharge", packageDetail.commissionSurcharge);
                        jsonObject.put("type", packageDetail.type);
                        jsonObject.put("is_flat_percent", packageDetail.isFlatPercent);
                        jsonArray.put(jsonObject);
                    }
                    for (int i = 0; i < gasList.size(); i++) {
                        PackageDetail packageDetail = gasList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("details_id", packageDetail.id);
                        jsonObject.put("status", packageDetail.status);
                        jsonObject.put("commission_surcharge", packageDetail.commissionSurcharge);
                        jsonObject.put("type", packageDetail.type);
                        jsonObject.put("is_flat_percent", packageDetail.isFlatPercent);
                        jsonArray.put(jsonObject);
                    }
                    for (int i = 0; i < insuranceList.size(); i++) {
                        PackageDetail packageDetail = insuranceList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("details_id", packageDetail.id);
                        jsonObject.put("status", packageDetail.status);
                        jsonObject.put("commission_surcharge", packageDetail.commissionSurcharge);
                        jsonObject.put("type", packageDetail.type);
                        jsonObject.put("is_flat_percent", packageDetail.isFlatPercent);
                        jsonArray.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The whole array is sent as one encoded string under "package_list".
                params.put("package_list", AppUtils.encode(jsonArray.toString()));

                // Set before execute so that the reply is handled by the update branch of
                // onResponse.
                requestMode = updateMode;
                new ApiRequest2(EditPackage.this, EditPackage.this, ApiEndpoints.UPDATE_PACKAGE, params,
                        EditPackage.this, true).execute();
            }
        };

        DialogButton positiveButton = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveClick);

        String negativeBtnText = getResources().getString(R.string.no);
        AbstractDialog.OnClickListener negativeClick = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface handle, int which) {
                ((AbstractDialog) handle).dismiss();
            }
        };

        DialogButton negativeButton = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeClick);

        new MaterialDialog(EditPackage.this, title, msg, false, positiveButton, negativeButton, -111, null).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Passes the service id and the current list, so reopening a service shows its earlier edits.
     * Request code 1 brings the result back to the prepaid branch of onActivityResult.
     */
    public void onPrepaidMobileClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 1);
        intent.putExtra("PackageList", prepaidList);
        startActivityForResult(intent, 1);
    }

    /**
     * Service id 2 with request code 2, matching the postpaid branch of onActivityResult.
     */
    public void onPostpaidMobileClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 2);
        intent.putExtra("PackageList", postpaidList);
        startActivityForResult(intent, 2);
    }

    /**
     * Service id 4 is sent with request code 3; onActivityResult maps code 3 back to dthList, so
     * the two numbers must change together.
     */
    public void onDTHClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 4);
        intent.putExtra("PackageList", dthList);
        startActivityForResult(intent, 3);
    }

    /**
     * Service id 5 with request code 4, which onActivityResult maps to landlineList.
     */
    public void onLandlineClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 5);
        intent.putExtra("PackageList", landlineList);
        startActivityForResult(intent, 4);
    }

    /**
     * Service id 6 with request code 5, which onActivityResult maps to electricityList.
     */
    public void onElectricityClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 6);
        intent.putExtra("PackageList", electricityList);
        startActivityForResult(intent, 5);
    }

    /**
     * Service id 7 with request code 6, which onActivityResult maps to gasList.
     */
    public void onGasClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 7);
        intent.putExtra("PackageList", gasList);
        startActivityForResult(intent, 6);
    }

    /**
     * Service id 8 with request code 7, which onActivityResult maps to insuranceList.
     */
    public void onInsuranceClick(View view) {
        Intent intent = new Intent(EditPackage.this, EditPackageDetails.class);
        intent.putExtra("ServiceID", 8);
        intent.putExtra("PackageList", insuranceList);
        startActivityForResult(intent, 7);
    }
}
