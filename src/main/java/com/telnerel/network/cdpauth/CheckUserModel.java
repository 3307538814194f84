/*
 * Holds two lists of InterfaceProduct in separate public fields.
 */
package com.telnerel.network.cdpauth;

import java.util.List;

public class CheckUserModel {
    public List<InterfaceProduct> interfaceProductOne;
    public List<InterfaceProduct> interfaceProductTwo;
}
