package app.core;

import java.io.Serializable;

/**
 * A package of rates that members are registered under, as PACKAGE_LIST names it.
 */
public class ServicePackage implements Serializable {
    public String id;
    public String name;

    public ServicePackage(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
