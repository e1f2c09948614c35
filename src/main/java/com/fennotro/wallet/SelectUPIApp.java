package com.fennotro.wallet;

/**
 * The "UPI apps" option of the add-money dialog and menu: AddMoneyICICI's payment, whose chooser
 * offers the device's UPI apps.
 */
public class SelectUPIApp extends AddMoneyICICI {}
