package app.core;

import java.io.Serializable;

/**
 * Serializable holder for one member of the member list: id, name, wallet balance and display id.
 */
public class RequestDetails implements Serializable {
    public String customerId;
    public String firstName;
    public String lastName;
    public String balance;
    public String displayId;

    public RequestDetails(String customerId, String firstName, String lastName, String balance, String displayId) {
        this.customerId = customerId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.balance = balance;
        this.displayId = displayId;
    }
}
