// Stand-in for the app's server: SMS codes, log-in, profiles, reference data, home, uploads, wallet, homework checks, pay orders and web pages.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static backend.Store.*;

final class AccountApi {

    private static final Random RANDOM = new SecureRandom();

    static void register(BackendServer srv) {
        Store st = srv.store;
        // ---- SMS codes and log-in ----
        srv.route("comm/sendMsg", q -> {
            String mobile = q.s("mobile");
            if (!mobile.matches("1\\d{10}")) return fail(500, "手机号码格式不正确");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            BackendServer.SMS_CODES.put(mobile, code);
            System.out.println("[backend] SMS code for " + mobile + " (type " + q.i("type") + "): " + code);
            return m("code", 200, "msg", "验证码已发送", "data", null);
        });
        srv.route("student/phoneLogin", q -> {
            if (!checkCode(q.s("mobile"), q.s("code"))) return fail(500, "验证码错误或已失效");
            Map<String, Object> u = st.first("users", r -> q.s("mobile").equals(s(r, "mobile")));
            return ok(user(st, u != null ? u : newUser(st, q.s("mobile"), "", "", "", 0)));
        });
        srv.route("student/WxLogin", q -> {
            Map<String, Object> u = q.s("unionid").isEmpty() ? null : st.first("users", r -> q.s("unionid").equals(s(r, "unionid")));
            return u == null ? fail(500, "微信未绑定账号！") : ok(user(st, u));
        });
        srv.route("student/bindPhoneAndLogin", q -> {
            if (q.s("unionid").isEmpty()) return fail(500, "缺少微信身份");
            if (!checkCode(q.s("mobile"), q.s("code"))) return fail(500, "验证码错误或已失效");
            String sex = q.s("gender");
            int gender = sex.equals("男") || sex.equals("1") ? 1 : sex.equals("女") || sex.equals("2") ? 2 : 0;
            Map<String, Object> u = st.first("users", r -> q.s("mobile").equals(s(r, "mobile")));
            if (u == null) u = newUser(st, q.s("mobile"), URLDecoder.decode(q.s("name"), "UTF-8"), q.s("avatar"), q.s("location"), gender);
            else if (!s(u, "unionid").isEmpty() && !s(u, "unionid").equals(q.s("unionid"))) return fail(500, "该手机号已绑定其他微信");
            u.put("unionid", q.s("unionid"));
            return ok(user(st, u));
        });
        srv.route("student/bindPhone", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            if (u == null) return fail(500, "用户不存在");
            if (!checkCode(q.s("mobile"), q.s("code"))) return fail(500, "验证码错误或已失效");
            if (st.first("users", r -> r != u && q.s("mobile").equals(s(r, "mobile"))) != null) return fail(500, "该手机号已被绑定");
            u.put("mobile", q.s("mobile"));
            return m("code", 200, "msg", "绑定成功", "data", null);
        });
        // ---- profile ----
        srv.route("student/getStudentById", q -> {
            Map<String, Object> u = st.user(q.i("id"));
            return u == null ? fail(500, "用户不存在") : ok(user(st, u));
        });
        srv.route("student/stuIsAuth", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            if (u == null) return fail(500, "用户不存在");
            return ok(u.containsKey("authStatus") ? m("status", u.get("authStatus")) : null);
        });
        srv.route("student/updateAvatar", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            if (u == null || q.s("avatar").isEmpty()) return fail(500, "参数错误");
            u.put("avatar", q.s("avatar"));
            return ok(q.s("avatar"));
        });
        srv.route("user/setStudentData", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            String key = q.s("keyword");
            if (u == null) return fail(500, "用户不存在");
            if (key.equals("sex")) u.put("sex", q.i("value"));
            else if (key.equals("weixin_name") || key.equals("introduce") || key.equals("location"))
                u.put(key.equals("weixin_name") ? "weixinName" : key, q.s("value"));
            else return fail(500, "不能修改该资料");
            return m("code", 200, "msg", "修改成功", "data", null);
        });
        srv.route("user/setStudentType", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            String name = st.nameOf("grades", q.i("typeId"));
            if (u == null || name.isEmpty()) return fail(500, "参数错误");
            u.put("studentType", q.i("typeId"));
            u.put("typeName", name);
            return m("code", 200, "msg", "设置成功", "data", null);
        });
        // ---- reference data and home ----
        srv.route("comm/getOnlineCategory", q -> ok(m("subjects", st.seed.get("subjects"), "grades", st.seed.get("grades"))));
        srv.route("home/getCategory", q -> ok(m("subjects", st.seed.get("subjects"), "grades", st.seed.get("grades"))));
        srv.route("comm/getArea", q -> ok(list(st.seed.get("areas")).stream().filter(a -> i(map(a), "pid") == q.i("pid"))
                .map(a -> pick(map(a), "id", "extName")).collect(Collectors.toList())));
        srv.route("comm/getConfig", q -> {
            String v = st.config(q.i("id"));
            return v == null ? fail(500, "配置不存在") : ok(m("value", v));
        });
        srv.route("comm/getGroupConfig", q -> ok(list(st.seedMap("groupConfigs").get(q.s("group")))));
        srv.route("home/home", q -> ok(m("banners", list(st.seed.get("banners")).stream().map(o -> {
                    Map<String, Object> b = new java.util.LinkedHashMap<>(map(o));
                    if (!s(b, "url").isEmpty() && !s(b, "url").startsWith("http")) b.put("url", srv.url() + s(b, "url"));
                    return b;
                }).collect(Collectors.toList()),
                "liveNows", CourseApi.publicLive(st).stream().filter(c -> CourseApi.started(c) && !CourseApi.ended(c))
                        .map(c -> pick(CourseApi.live(st, c, q.i("userId")), "id", "studentAvatar", "title", "studentName", "purchasedNum")).collect(Collectors.toList()),
                "specialLists", CourseApi.released(st).stream().filter(s -> b(s, "special")).limit(4)
                        .map(s -> CourseApi.series(st, s, 0)).collect(Collectors.toList()))));
        srv.route("home/getRecommendSeriesCourse", q -> {
            List<Map<String, Object>> all = CourseApi.released(st);
            Collections.shuffle(all, RANDOM);
            return ok(m("list", all.stream().limit(4).map(s -> CourseApi.series(st, s, 0)).collect(Collectors.toList())));
        });
        srv.route("comm/feedback", q -> {
            if (q.s("title").trim().isEmpty() || q.s("content").trim().isEmpty()) return fail(500, "请填写标题和内容");
            st.add("feedback", m("type", q.i("type"), "userId", q.i("userId"), "title", q.s("title"), "content", q.s("content"), "img", q.s("img"), "createTime", now()));
            return m("code", 200, "msg", "反馈成功", "data", null);
        });
        srv.route("comm/addUserCallData", q -> {
            st.add("searches", m("userId", q.i("userId"), "from", q.i("from"), "subjectId", q.i("subjectId"), "gradeId", q.i("gradeId"),
                    "typeId", q.i("typeId"), "keyword", q.s("keyword"), "createTime", now()));
            return ok(null);
        });
        // ---- uploads ----
        srv.route("comm/UploadImage", q -> upload(srv, q, "Img"));
        srv.route("comm/UploadFile", q -> upload(srv, q, "Video"));
        srv.route("comm/errorPush", q -> upload(srv, q, "Content"));
        srv.route("comm/UploadImageGetWH", q -> {
            BackendServer.Part p = q.files.get("Img");
            BufferedImage img = p == null ? null : ImageIO.read(new ByteArrayInputStream(p.bytes));
            if (img == null) return fail(500, "不是有效的图片");
            return ok(m("url", srv.save(p.fileName, p.bytes), "width", img.getWidth(), "height", img.getHeight()));
        });
        srv.route("stub/upload", q -> {
            BackendServer.Part p = q.files.get("file");
            String name = q.s("name").replace('\\', '/').replaceAll("^/+", "");
            if (p == null || name.isEmpty() || name.contains("..")) return fail(500, "缺少文件或名称");
            java.nio.file.Path path = srv.uploads.resolve(name);
            java.nio.file.Files.createDirectories(path.getParent());
            java.nio.file.Files.write(path, p.bytes);
            return ok("/upload/" + name);
        });
        // ---- wallet and pay orders ----
        srv.route("user/mineWallet", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            if (u == null) return fail(500, "用户不存在");
            return ok(m("fr", m("balance", money(d(u, "balance")), "income", money(d(u, "income"))),
                    "userBanks", st.find("banks", r -> i(r, "userId") == q.i("userId"))));
        });
        srv.route("user/isFirstTimeRecharge", q -> ok(String.valueOf(st.first("recharges", r -> i(r, "userId") == q.i("userId") && b(r, "paid")) == null)));
        srv.route("user/recharge", q -> {
            if (st.user(q.i("userId")) == null) return fail(500, "用户不存在");
            if (q.i("amount") <= 0 || q.i("amount") % 10 != 0) return fail(500, "充值数目有误");
            if (Math.abs(q.d("rmbMoney") - price(st, q.i("userId"), q.i("amount"))) > 0.005) return fail(500, "充值金额有误");
            String no = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + st.nextId("orderNo");
            st.add("recharges", m("orderNumber", no, "userId", q.i("userId"), "amount", q.i("amount"), "rmbMoney", q.d("rmbMoney"), "paid", false, "createTime", now()));
            return ok(no);
        });
        srv.route("alipay/OrderInfo", q -> {
            Map<String, Object> r = st.first("recharges", o -> s(o, "orderNumber").equals(q.s("orderNumber")));
            return r == null ? fail(500, "订单不存在") : ok("app_id=" + st.config(901) + "&method=alipay.trade.app.pay&out_trade_no=" + s(r, "orderNumber")
                    + "&total_amount=" + String.format("%.2f", d(r, "rmbMoney")) + "&subject=" + i(r, "amount") + "学币");
        });
        srv.route("alipay/notify", q -> paid(st, q.s("out_trade_no"), q.s("total_amount"), q.s("sign")));
        srv.route("wxpay/notify", q -> paid(st, q.s("out_trade_no"), String.format("%.2f", q.i("total_fee") / 100.0), q.s("sign")));
        srv.route("alipay/AuthInfo", q -> ok("apiname=com.alipay.account.auth&app_id=" + st.config(901) + "&target_id=" + Long.toHexString(RANDOM.nextLong())));
        srv.route("wxpay/getprepayid", q -> {
            Map<String, Object> r = st.first("recharges", o -> s(o, "orderNumber").equals(q.s("orderNumber")));
            if (r == null) return fail(500, "订单不存在");
            Map<String, Object> d = m("appid", st.config(902), "partnerid", st.config(903), "prepayid", "wx" + s(r, "orderNumber"),
                    "noncestr", Long.toHexString(RANDOM.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "packagestr", "Sign=WXPay");
            d.put("sign", md5(d.values().toString()));
            return ok(d);
        });
        srv.route("user/learnCurrencyRecord", q -> ok(page(newest(st.find("coinRecords", r -> i(r, "userId") == q.i("userId"))), q, r -> r)));
        srv.route("user/mineIncome", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            if (u == null) return fail(500, "用户不存在");
            return ok(m("income", money(d(u, "income")), "datas", page(newest(st.find("incomeRecords", r -> i(r, "userId") == q.i("userId"))), q, r -> r)));
        });
        srv.route("user/mineMsg", q -> ok(page(newest(st.find("msgs", r -> i(r, "userId") == q.i("userId"))), q, r -> r)));
        srv.route("user/reflect", q -> withdraw(st, q, "income"));
        srv.route("userV2/bursaryReflect", q -> withdraw(st, q, "enableBursary"));
        // ---- homework checks ----
        srv.route("youtu/arithmeticocr", q -> {
            String errors = System.getProperty("backend.ocrErrorCount");
            if (!q.s("imgUrl").startsWith("/upload/") || srv.load(q.s("imgUrl").substring(1)) == null) return fail(500, "图片不存在");
            if (errors == null) return fail(500, "识别服务不可用");
            return ok(m("imgPath", q.s("imgUrl").substring("/upload".length()), "errorCount", Integer.parseInt(errors)));
        });
        srv.route("youtu/checkHomework", q -> {
            if (st.user(q.i("userId")) == null || q.s("imgPath").isEmpty()) return fail(500, "参数错误");
            st.add("checks", m("userId", q.i("userId"), "resultImg", q.s("imgPath"), "errorCount", q.i("errorCount"), "createTime", now()));
            return ok(null);
        });
        srv.route("youtu/checkRecord", q -> ok(page(newest(st.find("checks", r -> i(r, "userId") == q.i("userId"))), q, r -> r)));
        // ---- web pages the app opens ----
        srv.route("treaty", q -> webPage(st, "treaty" + q.s("type")));
        srv.route("helpCenterDet", q -> webPage(st, "help" + q.s("id")));
        for (String p : new String[]{"becomeTeacher", "shareStudentApp", "v2/vcrIntroA", "v2/importFileA"}) srv.route(p, q -> webPage(st, p));
    }

    static Map<String, Object> user(Store st, Map<String, Object> u) {
        Map<String, Object> r = pick(u, "id", "weixinName", "mobile", "avatar", "sex", "location", "introduce", "studentType", "typeName");
        r.put("isOneself", i(u, "authStatus") == 1 && u.containsKey("authStatus"));
        return r;
    }

    static Map<String, Object> newUser(Store st, String mobile, String name, String avatar, String location, int sex) {
        return st.add("users", m("mobile", mobile, "weixinName", name.isEmpty() ? "用户" + mobile.substring(Math.max(0, mobile.length() - 4)) : name,
                "avatar", avatar, "sex", sex, "location", location, "introduce", "", "studentType", 0, "typeName", "", "balance", 0, "income", 0,
                "bursary", 0, "enableBursary", 0, "createTime", now()));
    }

    private static boolean checkCode(String mobile, String code) {
        return !code.isEmpty() && BackendServer.SMS_CODES.remove(mobile, code);
    }

    static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing((Map<String, Object> r) -> i(r, "id")).reversed());
        return rows;
    }

    static void record(Store st, String table, int userId, int type, String text, String key, double amount) {
        st.add(table, m("userId", userId, "type", type, "typeText", text, key, money(amount), "addTime", now()));
    }

    private static Object upload(BackendServer srv, BackendServer.Req q, String field) throws Exception {
        BackendServer.Part p = q.files.get(field);
        return p == null ? fail(500, "没有收到文件") : ok(srv.save(p.fileName, p.bytes));
    }

    private static Object withdraw(Store st, BackendServer.Req q, String from) {
        int userId;
        try {
            userId = Integer.parseInt(com.telnerel.network.utils.Des.pwdDecrypt(q.s("userId")).trim());
        } catch (Exception e) {
            return fail(500, "用户无效");
        }
        Map<String, Object> u = st.user(userId);
        double amount = q.d("money");
        if (u == null) return fail(500, "用户不存在");
        if (amount <= 0) return fail(500, "请输入提现金额");
        if (amount > d(u, from)) return fail(500, "可提现金额不足");
        if (q.i("way") == 1 && st.first("banks", r -> i(r, "id") == q.i("bankId") && i(r, "userId") == userId) == null) return fail(500, "请选择银行卡");
        if ((q.i("way") == 2 || q.i("way") == 3) && q.s("openId").isEmpty()) return fail(500, "请先授权提现账户");
        if (q.i("way") < 1 || q.i("way") > 3) return fail(500, "请选择提现方式");
        u.put(from, money(d(u, from) - amount));
        st.add("reflects", m("userId", userId, "source", from, "rmbMoney", money(amount), "way", q.i("way"), "bankId", q.i("bankId"),
                "openId", q.s("openId"), "name", q.s("name"), "status", 2, "createTime", now()));
        if (from.equals("income")) record(st, "incomeRecords", userId, 2, "提现", "income", amount);
        return m("code", 200, "msg", "提现申请已提交", "data", null);
    }

    /** The price of a recharge by the rules of group configs 5 (discounts on) and 6 (tiers: RMB name, rate value). */
    private static double price(Store st, int userId, int amount) {
        boolean on = false, first = st.first("recharges", r -> i(r, "userId") == userId && b(r, "paid")) == null;
        for (Object o : list(st.seedMap("groupConfigs").get("5"))) on |= b(map(o), "value") && (i(map(o), "type") == 10 || i(map(o), "type") == 11 && first);
        String rate = "0.98";
        for (Object o : list(st.seedMap("groupConfigs").get("6"))) if (amount >= i(map(o), "name") * 10) rate = s(map(o), "value");
        return on ? amount / 10.0 * Double.parseDouble(rate) : amount / 10.0;
    }

    /** The payment provider's notice that an order is paid (signed with the merchant key, config 904): the coins go up once. */
    private static Object paid(Store st, String no, String total, String sign) throws Exception {
        Map<String, Object> r = st.first("recharges", o -> s(o, "orderNumber").equals(no));
        if (r == null || !sign.equals(md5(no + "&" + total + "&" + st.config(904)))) return fail(500, "签名错误");
        if (Math.abs(Double.parseDouble(total) - d(r, "rmbMoney")) > 0.005) return fail(500, "金额不符");
        if (!b(r, "paid")) {
            r.put("paid", true);
            Map<String, Object> u = st.user(i(r, "userId"));
            u.put("balance", money(d(u, "balance") + i(r, "amount")));
            record(st, "coinRecords", i(u, "id"), 4, "充值", "learnCurrency", i(r, "amount"));
            CourseApi.message(st, i(u, "id"), 8, i(r, "id"), "充值成功", "你已成功充值" + i(r, "amount") + "学币");
        }
        return ok("success");
    }

    private static Object webPage(Store st, String key) {
        Map<String, Object> p = map(st.seedMap("pages").get(key));
        if (p == null) return fail(404, "页面不存在");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(p, "title") + "</title></head><body><h3>"
                + s(p, "title") + "</h3>" + s(p, "body") + "</body></html>";
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
