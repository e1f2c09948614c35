package app.core;

/**
 * Whether an operator is active in a package.
 */
public class PackageStatus {
    public static final Integer ACTIVE = 1;
    public static final Integer INACTIVE = 0;
}
