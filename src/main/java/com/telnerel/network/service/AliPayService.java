/*
 * Builds the two payment requests on the shared instance me. AuthInfo passes an empty map to the
 * inherited getHttpUtils, and OrderInfo passes the order number to postHttpUtils. Both return the
 * HttpUtils the helper gives back.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class AliPayService extends BaseService {
    public static AliPayService me = new AliPayService();

    public HttpUtils AuthInfo(Context context) {
        return getHttpUtils(context, "alipay/AuthInfo", Params.of());
    }

    public HttpUtils OrderInfo(Context context, String orderNumber) {
        return postHttpUtils(context, "alipay/OrderInfo", Params.of("orderNumber", orderNumber));
    }
}
