package app.core;

/**
 * The extra field an electricity provider asks for besides the consumer number (its
 * "validator2"); "0" means none.
 */
public class ElectricityParameter {
    public static final Integer SUBDIVISION = 1;
    public static final Integer CYCLE_NUMBER = 2;
    public static final Integer BILLING_UNIT = 3;
    public static final Integer ACCOUNT_NUMBER = 4;
    public static final Integer CITY = 5;
    public static final Integer NOT_REQUIRED = 6;
}
