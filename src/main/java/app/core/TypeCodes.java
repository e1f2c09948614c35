/*
 * Integer constants for the commission and surcharge types, valued one and two.
 */
package app.core;

public class TypeCodes {
    public static final Integer COMMISSION = 1;
    public static final Integer SURCHARGE = 2;
}
