/*
 * Reads the device position once, when the object is built. It uses the GPS provider if that is
 * enabled and otherwise the network provider, and stores the last known latitude and longitude in
 * public fields. It also registers itself for updates from that provider every minTime
 * milliseconds or minDistance meters, but its listener callbacks are empty, so the coordinates
 * stay as first read. When neither provider is enabled it shows a warning and leaves both
 * coordinates at 0.0. Any exception is printed and swallowed.
 */
package app.core;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.fennotro.m2recharge.R;
import androidx.core.content.ContextCompat;

public class LocationService extends Service implements LocationListener {

    public Context context;
    public LocationManager locationManager;
    public Location lastLocation;
    public Boolean networkEnabled = false, gpsEnabled = false;
    public Double latitude = 0.0;
    public Double longitude = 0.0;

    /**
     * Converted to a float when passed as the minimum update distance.
     */
    public Long minDistance = 10L; // 10 Meters
    public Long minTime = 60000L; // 1 min

    public LocationService(Context context) {
        this.context = context;
        try {
            locationManager = (LocationManager)context.getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off it returns before registering, so lastLocation stays null
            // and the coordinates stay 0.0.
            if(!gpsEnabled && !networkEnabled) {
                AppUtils.showMessage(this.context, MessageType.WARNING, context.getResources().getString(R.string.please_enable_location));
                return;
            } else if(gpsEnabled) {
                // the permission results are checked but not acted upon
                if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                }
                // GPS takes precedence: the network branch runs only when GPS is disabled.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, Float.valueOf(minDistance), this);
                if (locationManager == null) {
                    return;
                }
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Without a cached GPS fix the method returns, and latitude and longitude keep
                // their 0.0 defaults.
                if(lastLocation == null) {
                    return;
                }
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            } else if(networkEnabled) {
                // the permission results are checked but not acted upon
                if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, Float.valueOf(minDistance), this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (lastLocation == null) {
                    return;
                }
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }

        } catch (Exception e) {
            // Exceptions such as a SecurityException from the location manager end the constructor
            // here, keeping whatever fields were already set.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    /**
     * Updates delivered here are ignored, so latitude and longitude are not refreshed after
     * construction.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
