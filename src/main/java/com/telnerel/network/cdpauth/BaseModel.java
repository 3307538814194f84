/*
 * Generic response envelope holding a string code, a message text, and a data payload of type T.
 */
package com.telnerel.network.cdpauth;

public class BaseModel<T> {
    public String code;
    public String msg;
    public T data;
}
