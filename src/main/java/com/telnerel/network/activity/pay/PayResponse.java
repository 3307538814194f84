/*
 * Empty type with no fields, methods or behavior of its own.
 */
package com.telnerel.network.activity.pay;

public class PayResponse {
}
