/*
 * Builds the user/ requests for wallet, income, messages, reviews, recharge, withdrawal and
 * student settings on the shared instance me. Each method packs its arguments into a Params map
 * keyed like its parameters. It hands the map with the path to the inherited getHttpUtils or
 * postHttpUtils and returns the resulting HttpUtils.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class UserService extends BaseService {
    public static UserService me = new UserService();

    public HttpUtils delEval(Context context, int id) {
        return postHttpUtils(context, "user/delEval", Params.of("id", id));
    }

    public HttpUtils isFirstTimeRecharge(Context context, int userId) {
        return getHttpUtils(context, "user/isFirstTimeRecharge", Params.of("userId", userId));
    }

    /**
     * Shares the userId, page, pageSize triple with the other mine* pagers in this file.
     */
    public HttpUtils learnCurrencyRecord(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "user/learnCurrencyRecord", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils mineEval(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "user/mineEval", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils mineIncome(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "user/mineIncome", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils mineMsg(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "user/mineMsg", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils mineWallet(Context context, int userId) {
        return getHttpUtils(context, "user/mineWallet", Params.of("userId", userId));
    }

    /**
     * amount is an int while rmbMoney is a double, so the two values go into the map as Integer
     * and Double.
     */
    public HttpUtils recharge(Context context, int userId, int amount, double rmbMoney) {
        return postHttpUtils(context, "user/recharge", Params.of("userId", userId, "amount", amount, "rmbMoney", rmbMoney));
    }

    /**
     * userId is a String here, unlike the int userId elsewhere in this file, and it is stored in
     * the map as a String. money is a double.
     */
    public HttpUtils reflect(Context context, String userId, double money, int bankId, int way, String openId, String name) {
        return postHttpUtils(context, "user/reflect", Params.of("userId", userId, "money", money, "bankId", bankId, "way", way, "openId", openId, "name", name));
    }

    /**
     * keyword names the field and value carries its new content. Both are free strings, so this
     * one endpoint covers several student fields.
     */
    public HttpUtils setStudentData(Context context, int userId, String keyword, String value) {
        return postHttpUtils(context, "user/setStudentData", Params.of("userId", userId, "keyword", keyword, "value", value));
    }

    /**
     * typeId comes before userId in the arguments, the reverse of most methods here.
     */
    public HttpUtils setStudentType(Context context, int typeId, int userId) {
        return postHttpUtils(context, "user/setStudentType", Params.of("typeId", typeId, "userId", userId));
    }
}
