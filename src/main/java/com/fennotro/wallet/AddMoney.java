package com.fennotro.wallet;

/**
 * The "UPI" option of the add-money dialog and menu: the UPI-intent payment of AddMoneyICICI.
 */
public class AddMoney extends AddMoneyICICI {}
