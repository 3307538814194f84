/*
 * Holds one shared instance, me, whose getprepayid passes an order number to the wxpay/getprepayid
 * path through postHttpUtils and returns the resulting HttpUtils.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class WxPayService extends BaseService {
    public static WxPayService me = new WxPayService();

    public HttpUtils getprepayid(Context context, String orderNumber) {
        return postHttpUtils(context, "wxpay/getprepayid", Params.of("orderNumber", orderNumber));
    }
}
