/*
 * Integer constants SERVICE_1 to SERVICE_3, holding the values one to three.
 */
package app.core;

public class ServiceCodes {
    public static final Integer SERVICE_1 = 1;
    public static final Integer SERVICE_2 = 2;
    public static final Integer SERVICE_3 = 3;
}
