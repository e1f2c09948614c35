package app.core;

/**
 * Whether a commission or surcharge is a flat amount or a percentage.
 */
public class AmountType {
    public static final Integer FLAT = 1;
    public static final Integer PERCENT = 2;
}
