/*
 * Shared two-decimal number formats; both render 0.5 as "0.50" and 3 as "3.00".
 */
package com.telnerel.network.app;

import java.text.DecimalFormat;

public class Constant {

    public static DecimalFormat TwoDecimal = new DecimalFormat("0.00");
    public static DecimalFormat TwoDecimal2 = new DecimalFormat("#0.00");
}
