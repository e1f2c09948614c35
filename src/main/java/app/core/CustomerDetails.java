/*
 * Holds the signed-in customer's profile and KYC fields as plain strings; it is Serializable, so
 * it can be written out whole.
 */
package app.core;

import java.io.Serializable;

/**
 * The signed-in customer, as CustomerDetailsFetcher reads it from the server.
 */
public class CustomerDetails implements Serializable {
    /**
     * Each field starts as an empty string, so a fresh instance never yields null.
     */
    public String customerDisplayId = "", customerType = "", firstName = "", lastName = "", address = "",
            dateOfBirth = "", pincode = "", village = "", district = "", state = "", email = "", mobile = "",
            aadhaarNumber = "", panNumber = "", taluka = "", businessName = "", gstNumber = "", aadhaarFile = "",
            panFile = "", photoFile = "", kycStatus = "", aadhaarBackFile = "";
}
