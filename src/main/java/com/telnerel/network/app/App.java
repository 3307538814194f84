/*
 * Process-wide static state shared by screens: the logged-in user, login type and id, last known
 * location, and config strings for third-party services. All fields are plain mutable statics with
 * no synchronization or persistence.
 */
package com.telnerel.network.app;

import com.telnerel.network.model.Students;

/**
 * 全局状态：登录用户、定位信息和第三方账号配置
 */
public class App {

    public static Students USER_INFO;
    public static Object TEACHERS_INFO;
    public static int LOGIN_TYPE;
    public static int userId;

    public static String jPushSPName = "TelneRel_JPush_Id";

    public static String location = "";
    public static String adcode = "";
    public static String city = "";
    public static double lat;
    public static double lng;

    public static String AppID = "YOUR_WECHAT_APP_ID";
    public static String QNAK = "YOUR_QINIU_ACCESS_KEY";
    public static String QNSK = "YOUR_QINIU_SECRET_KEY";

    /**
     * Builds the push alias from the id; for example, 42 gives "student_42".
     */
    public static String getJPushAliasName(int userId) {
        return "student_" + userId;
    }
}
