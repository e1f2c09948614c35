package app.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Whether one of the customer's services is active, by the service's name.
 */
public class ServiceStatus implements Serializable {
    public String serviceName;
    public Boolean status;

    public ServiceStatus(String serviceName, Boolean status) {
        this.serviceName = serviceName;
        this.status = status;
    }

    /**
     * True when the list holds the named service as active; the last entry of a name counts.
     */
    public static boolean isActive(String serviceName, ArrayList<ServiceStatus> list) {
        boolean active = false;
        if (list != null) {
            for (ServiceStatus serviceStatus : list) {
                if (serviceStatus.serviceName.equals(serviceName)) {
                    active = serviceStatus.status;
                }
            }
        }
        return active;
    }
}
