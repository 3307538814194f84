/*
 * Builds the student/ login, phone-binding, lookup and avatar requests on the shared instance me.
 * Each method packs its arguments into a Params map keyed like its parameters and returns the
 * HttpUtils from the inherited getHttpUtils or postHttpUtils.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class StudentsService extends BaseService {
    public static StudentsService me = new StudentsService();

    /**
     * Sends only unionid.
     */
    public HttpUtils WxLogin(Context context, String unionid) {
        return postHttpUtils(context, "student/WxLogin", Params.of("unionid", unionid));
    }

    /**
     * Binds a phone to an existing userId using the code the caller obtained earlier.
     */
    public HttpUtils bindPhone(Context context, int userId, String mobile, String code) {
        return postHttpUtils(context, "student/bindPhone", Params.of("userId", userId, "mobile", mobile, "code", code));
    }

    /**
     * Sends seven strings, including gender, all passed unchanged. No user id is sent; unionid and
     * mobile identify the account.
     */
    public HttpUtils bindPhoneAndLogin(Context context, String mobile, String code, String unionid, String name, String avatar, String location, String gender) {
        return postHttpUtils(context, "student/bindPhoneAndLogin", Params.of("mobile", mobile, "code", code, "unionid", unionid, "name", name, "avatar", avatar, "location", location, "gender", gender));
    }

    public HttpUtils getStudentById(Context context, int id) {
        return getHttpUtils(context, "student/getStudentById", Params.of("id", id));
    }

    /**
     * Sends only mobile and code, with no user id.
     */
    public HttpUtils phoneLogin(Context context, String mobile, String code) {
        return postHttpUtils(context, "student/phoneLogin", Params.of("mobile", mobile, "code", code));
    }

    public HttpUtils stuIsAuth(Context context, int userId) {
        return getHttpUtils(context, "student/stuIsAuth", Params.of("userId", userId));
    }

    /**
     * avatar is one string passed on unchanged.
     */
    public HttpUtils updateAvatar(Context context, int userId, String avatar) {
        return postHttpUtils(context, "student/updateAvatar", Params.of("userId", userId, "avatar", avatar));
    }
}
