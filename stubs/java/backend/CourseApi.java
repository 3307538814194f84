// Stand-in for the app's server: live courses, encrypted rooms, series courses, offline teachers, follows and purchases with coins.
package backend;

import com.telnerel.network.utils.Des;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.*;

final class CourseApi {

    private static final Random RANDOM = new Random();

    static void register(BackendServer srv) {
        Store st = srv.store;
        // ---- live courses ----
        srv.route("online/onlineCourseV2", q -> {
            List<Map<String, Object>> rows = publicLive(st).stream().filter(c -> !ended(c)).map(c -> live(st, c, q.i("userId")))
                    .filter(r -> matches(q, r, "studentName")).collect(Collectors.toList());
            sort(rows, q, "startTime", false);
            return ok(page(rows, q, r -> r));
        });
        srv.route("online/getRecommendCourse", q -> {
            List<Map<String, Object>> rows = publicLive(st).stream().filter(c -> !ended(c)).collect(Collectors.toList());
            Collections.shuffle(rows, RANDOM);
            return ok(m("list", rows.stream().limit(4).map(c -> live(st, c, 0)).collect(Collectors.toList())));
        });
        srv.route("online/newOnlineCourseDet", q -> {
            Map<String, Object> c = st.get("liveCourses", q.i("id"));
            if (c == null) return fail(500, "课程不存在");
            Map<String, Object> t = st.user(i(c, "studentId"));
            return ok(m("course", live(st, c, q.i("userId")), "user", m("avatar", s(t, "avatar"), "weixinName", s(t, "weixinName"),
                    "location", s(t, "location"), "isOneself", AccountApi.user(st, t).get("isOneself")), "isFollow", follows(st, q.i("userId"), i(c, "studentId"))));
        });
        srv.route("online/offsetPrice", q -> ok(String.valueOf(money(Math.floor(q.d("price") * st.configNum(33))))));
        srv.route("online/isTodayShare", q -> ok(String.valueOf(now().substring(0, 10).equals(s(st.user(q.i("userId")), "shareDay")))));
        srv.route("online/buyOnlineCourse", q -> {
            Map<String, Object> u = st.user(q.i("userId")), c = st.get("liveCourses", q.i("courseId"));
            if (u == null) return fail(500, "请先登录");
            if (c == null) return fail(500, "课程不存在");
            if (i(c, "studentId") == q.i("userId")) return fail(500, "不能报名自己的课程");
            if (ended(c)) return fail(500, "课程已结束");
            if (liveOrder(st, q.i("userId"), q.i("courseId")) != null) return m("code", 200, "msg", "已报名", "data", null);
            double cost = b(c, "isFree") ? 0 : d(c, "price");
            if (cost > 0 && q.b("isShare") && !now().substring(0, 10).equals(s(u, "shareDay"))) {
                cost -= Math.floor(cost * st.configNum(33));
                u.put("shareDay", now().substring(0, 10));
            }
            if (!spend(st, u, cost, "购买直播课：" + s(c, "title"), i(c, "studentId"))) return fail(501, "学币不足");
            st.add("liveOrders", m("userId", q.i("userId"), "courseId", q.i("courseId"), "price", money(cost), "status", 1, "createTime", now()));
            message(st, i(c, "studentId"), 9, i(c, "id"), "报名通知", s(u, "weixinName") + "报名了你的直播课《" + s(c, "title") + "》");
            message(st, q.i("userId"), 11, i(c, "id"), "报名成功", "你已报名直播课《" + s(c, "title") + "》");
            return m("code", 200, "msg", "报名成功", "data", null);
        });
        srv.route("online/cancelOnlineCourse", q -> {
            Map<String, Object> o = liveOrder(st, q.i("userId"), q.i("courseId")), c = st.get("liveCourses", q.i("courseId"));
            if (o == null || c == null) return fail(500, "没有该课程的报名");
            if (started(c)) return fail(500, "课程已开始，不能取消");
            o.put("status", 2);
            refund(st, st.user(q.i("userId")), d(o, "price"), "取消报名退还：" + s(c, "title"), i(c, "studentId"));
            return m("code", 200, "msg", "取消成功", "data", null);
        });
        srv.route("online/delOnlineCourseOrder", q -> {
            Map<String, Object> o = st.get("liveOrders", q.i("orderId"));
            if (o == null) return fail(500, "订单不存在");
            o.put("deleted", true);
            return ok(null);
        });
        srv.route("online/mineOnlineCourse", q -> {
            List<Map<String, Object>> orders = AccountApi.newest(st.find("liveOrders", o -> i(o, "userId") == q.i("userId") && !b(o, "deleted")
                    && st.get("liveCourses", i(o, "courseId")) != null));
            return ok(page(orders, q, o -> {
                Map<String, Object> r = live(st, st.get("liveCourses", i(o, "courseId")), q.i("userId"));
                r.put("orderId", o.get("id"));
                r.put("status", o.get("status"));
                r.put("isJoined", i(o, "status") != 2);
                return r;
            }));
        });
        srv.route("online/sendGifts", q -> {
            Map<String, Object> c = st.get("liveCourses", q.i("roomId")), r = st.get("rooms", q.i("roomId"));
            Map<String, Object> t = st.user(c != null ? i(c, "studentId") : r != null ? i(r, "userId") : 0);
            if (t == null || q.i("type") < 1 || q.i("type") > 3) return fail(500, "参数错误");
            String key = new String[]{"fabulous", "claps", "flower"}[q.i("type") - 1];
            t.put(key, i(t, key) + 1);
            st.add("gifts", m("userId", q.i("userId"), "type", q.i("type"), "roomId", q.i("roomId"), "teacherId", t.get("id"), "createTime", now()));
            return ok(null);
        });
        // ---- encrypted rooms (the teacher's own live courses) ----
        srv.route("online/createSecretCourse", q -> saveLive(st, q, null));
        srv.route("online/editSecretCourse", q -> {
            Map<String, Object> c = st.get("liveCourses", q.i("id"));
            if (c == null) return fail(500, "课程不存在");
            if (purchased(st, c) > 0) return fail(500, "已有人报名，不能修改");
            return saveLive(st, q, c);
        });
        srv.route("online/getSecretCourse", q -> {
            Map<String, Object> c = st.get("liveCourses", q.i("id"));
            return c == null ? fail(500, "课程不存在") : ok(live(st, c, i(c, "studentId")));
        });
        srv.route("online/delSecretCourse", q -> {
            Map<String, Object> c = st.get("liveCourses", q.i("courseId"));
            if (c == null) return fail(500, "课程不存在");
            if (purchased(st, c) > 0) return fail(500, "已有人报名，不能删除");
            st.t("liveCourses").remove(c);
            return m("code", 200, "msg", "删除成功", "data", null);
        });
        srv.route("courses/secretCourse", q -> ok(page(AccountApi.newest(st.find("liveCourses", c -> i(c, "studentId") == q.i("userId"))), q, c -> live(st, c, q.i("userId")))));
        srv.route("courses/randomRoomName", q -> {
            String name;
            do name = String.valueOf(100000 + RANDOM.nextInt(900000)); while (byRoomName(st, name) != null);
            return ok(name);
        });
        srv.route("courses/findSecretRoom", q -> {
            Map<String, Object> c = byRoomName(st, q.s("roomName"));
            if (c == null) return fail(500, "房间不存在");
            if (!s(c, "password").isEmpty() && !Des.pwdDecrypt(s(c, "password")).replace("@$%^1ACE", "").equals(q.s("password")))
                return fail(500, "房间密码错误");
            return ok(live(st, c, q.i("userId")));
        });
        srv.route("comm/secretCourseTimeDiff", q -> {
            Map<String, Object> c = st.get("liveCourses", q.i("roomId"));
            return c == null ? fail(500, "课程不存在") : ok(String.valueOf(Math.max(0, (ms(s(c, "endTime")) - System.currentTimeMillis()) / 1000)));
        });
        srv.route("userV2/setOnlineCourseJoin", q -> {
            Map<String, Object> c = st.get("liveCourses", q.i("courseId"));
            if (c == null) return fail(500, "课程不存在");
            c.put("isJoin", true);
            return ok(null);
        });
        srv.route("userV2/readyToStart", q -> ok(m("list", st.t("liveCourses").stream()
                .filter(c -> !ended(c) && (i(c, "studentId") == q.i("userId") || joined(st, q.i("userId"), c)))
                .sorted(Comparator.comparing(c -> s(c, "startTime"))).map(c -> live(st, c, q.i("userId"))).collect(Collectors.toList()))));
        // ---- offline teachers ----
        srv.route("offline/match", q -> {
            List<String> subjects = ids(q.s("subjectIds")), grades = ids(q.s("gradeIds"));
            return ok(page(AccountApi.newest(st.find("offline", o -> (subjects.isEmpty() || subjects.stream().anyMatch(ids(s(o, "subjectIds"))::contains))
                    && (grades.isEmpty() || grades.stream().anyMatch(ids(s(o, "gradeIds"))::contains)))), q, o -> {
                Map<String, Object> u = st.user(i(o, "userId"));
                return m("avatar", s(u, "avatar"), "weixinName", s(u, "weixinName"), "contact", o.get("contact"),
                        "subjectsName", st.namesOf("subjects", s(o, "subjectIds")), "gradesName", st.namesOf("grades", s(o, "gradeIds")));
            }));
        });
        srv.route("offline/getMineOfflineCourse", q -> ok(st.first("offline", o -> i(o, "userId") == q.i("userId"))));
        srv.route("offline/editOfflineCourse", q -> {
            if (st.user(q.i("userId")) == null) return fail(500, "用户不存在");
            if (q.s("contact").trim().isEmpty()) return fail(500, "请填写联系方式");
            if (ids(q.s("subjectIds")).isEmpty() || ids(q.s("gradeIds")).isEmpty()) return fail(500, "请选择科目和年级");
            Map<String, Object> o = st.first("offline", r -> i(r, "userId") == q.i("userId"));
            if (o == null) o = st.add("offline", m("userId", q.i("userId"), "createTime", now()));
            o.put("contact", q.s("contact"));
            o.put("subjectIds", q.s("subjectIds"));
            o.put("gradeIds", q.s("gradeIds"));
            return m("code", 200, "msg", "保存成功", "data", null);
        });
        srv.route("offline/delOfflineCourse", q -> st.t("offline").removeIf(o -> i(o, "id") == q.i("id"))
                ? m("code", 200, "msg", "已下架", "data", null) : fail(500, "线下课程不存在"));
        // ---- follows ----
        srv.route("online/followUser", q -> {
            int target = q.i("userId"), me = q.i("fansId");
            if (st.user(target) == null || st.user(me) == null || target == me) return fail(500, "参数错误");
            Map<String, Object> f = st.first("follows", r -> i(r, "userId") == target && i(r, "fansId") == me);
            if (f != null) st.t("follows").remove(f);
            else st.add("follows", m("userId", target, "fansId", me, "createTime", now()));
            return ok(String.valueOf(relation(st, me, target)));
        });
        srv.route("online/getMineFAFNum", q -> ok(m("fans", st.find("follows", r -> i(r, "userId") == q.i("userId")).size(),
                "follows", st.find("follows", r -> i(r, "fansId") == q.i("userId")).size())));
        srv.route("online/getMineFans", q -> ok(page(AccountApi.newest(st.find("follows", r -> i(r, "userId") == q.i("userId"))), q,
                r -> fafRow(st, r, i(r, "fansId"), q.i("viewerId")))));
        srv.route("online/getMineFollow", q -> ok(page(AccountApi.newest(st.find("follows", r -> i(r, "fansId") == q.i("userId"))), q,
                r -> fafRow(st, r, i(r, "userId"), q.i("viewerId")))));
        // ---- series courses ----
        srv.route("series/list", q -> {
            List<Map<String, Object>> rows = released(st).stream().map(s -> series(st, s, q.i("userId")))
                    .filter(r -> matches(q, r, "weixinName")).collect(Collectors.toList());
            sort(rows, q, "id", true);
            return ok(page(rows, q, r -> r));
        });
        srv.route("series/getSpecialSeries", q -> ok(page(released(st).stream().filter(s -> b(s, "special")).collect(Collectors.toList()), q, s -> series(st, s, 0))));
        srv.route("series/det", q -> {
            Map<String, Object> s = st.get("series", q.i("id"));
            if (s == null || (i(s, "status") != 2 && i(s, "userId") != q.i("userId"))) return fail(500, "课程不存在或已下架");
            s.put("browseNum", i(s, "browseNum") + 1);
            Map<String, Object> row = series(st, s, q.i("userId"));
            boolean open = b(row, "isBuy") || i(s, "userId") == q.i("userId");
            List<Map<String, Object>> evals = evaluations(st, o -> i(o, "seriesCourseId") == q.i("id"));
            return ok(m("seriesCourse", row, "evalScore", evals.stream().mapToInt(o -> i(o, "evaluateScore")).average().orElse(0),
                    "explain", st.config(34), "evalNum", evals.size(), "orders", evals.stream().limit(3).map(o -> evalRow(st, o)).collect(Collectors.toList()),
                    "lists", items(st, q.i("id")).stream().map(it -> {
                        Map<String, Object> r = pick(it, "id", "name", "isFree", "type", "duration", "startTime", "endTime", "videoUrl");
                        if (!open && !b(it, "isFree")) r.put("videoUrl", "");
                        return r;
                    }).collect(Collectors.toList())));
        });
        srv.route("series/allSeriesEval", q -> ok(page(evaluations(st, o -> i(o, "seriesCourseId") == q.i("seriesCourseId")), q, o -> evalRow(st, o))));
        srv.route("series/favCourse", q -> {
            if (st.get("series", q.i("seriesCourseId")) == null || st.user(q.i("userId")) == null) return fail(500, "参数错误");
            boolean removed = st.t("favs").removeIf(f -> i(f, "userId") == q.i("userId") && i(f, "seriesCourseId") == q.i("seriesCourseId"));
            if (!removed) st.add("favs", m("userId", q.i("userId"), "seriesCourseId", q.i("seriesCourseId"), "createTime", now()));
            return m("code", 200, "msg", removed ? "已取消收藏" : "收藏成功", "data", String.valueOf(!removed));
        });
        srv.route("series/buy", q -> {
            Map<String, Object> u = st.user(q.i("userId")), s = st.get("series", q.i("seriesCourseId"));
            if (u == null) return fail(500, "请先登录");
            if (s == null || i(s, "status") != 2) return fail(500, "课程不存在或已下架");
            if (i(s, "userId") == q.i("userId")) return fail(500, "不能购买自己的课程");
            if (seriesOrder(st, q.i("userId"), q.i("seriesCourseId")) != null) return fail(500, "已购买该课程");
            double cost = d(s, "price") - (q.b("shared") && b(s, "isShareDeduct") ? d(s, "deductPrice") : 0);
            double bursary = 0;
            Map<String, Object> promoter = st.user(i(u, "pid"));
            if (promoter != null && b(promoter, "promoter")) bursary = Math.min(cost, d(series(st, s, 0), "promotionMoney"));
            if (!spend(st, u, Math.max(0, cost), "购买系列课：" + s(s, "title"), -1)) return fail(501, "学币不足");
            AccountApi.record(st, "incomeRecords", i(s, "userId"), 1, "课程收入：" + s(s, "title"), "income", cost - bursary);
            Map<String, Object> teacher = st.user(i(s, "userId"));
            teacher.put("income", money(d(teacher, "income") + cost - bursary));
            if (bursary > 0) {
                promoter.put("bursary", money(d(promoter, "bursary") + bursary));
                promoter.put("enableBursary", money(d(promoter, "enableBursary") + bursary));
                st.add("bursaryRecords", m("userId", i(promoter, "id"), "fromUserId", q.i("userId"), "title", s(s, "title"), "type", 1,
                        "bursary", money(bursary), "createTime", now()));
            }
            Map<String, Object> order = st.add("seriesOrders", m("userId", q.i("userId"), "seriesCourseId", q.i("seriesCourseId"), "actualPay", money(cost), "status", 1, "createTime", now()));
            message(st, i(s, "userId"), 10, i(s, "id"), "课程收入", s(u, "weixinName") + "购买了你的系列课《" + s(s, "title") + "》");
            message(st, q.i("userId"), 20, i(order, "id"), "购买成功", "你已购买系列课《" + s(s, "title") + "》");
            if (bursary > 0) message(st, i(promoter, "id"), 21, i(order, "id"), "奖学金", "你推广的课程《" + s(s, "title") + "》有新的购买");
            return m("code", 200, "msg", "购买成功", "data", null);
        });
        srv.route("wx/exam/beforeExam", q -> {
            Map<String, Object> s = st.get("series", q.i("seriesCourseId"));
            String text = s == null ? "课程不存在" : seriesOrder(st, q.i("userId"), i(s, "id")) == null ? "请先购买课程"
                    : b(s, "isExamRelease") ? "《" + s(s, "title") + "》课程考试" : "老师还未发布考试";
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>课程考试</title></head><body><p>" + text + "</p></body></html>";
        });
    }

    // ---- live course helpers ----

    static boolean started(Map<String, Object> c) {
        return System.currentTimeMillis() >= ms(s(c, "startTime"));
    }

    static boolean ended(Map<String, Object> c) {
        return System.currentTimeMillis() >= ms(s(c, "endTime"));
    }

    static List<Map<String, Object>> publicLive(Store st) {
        return st.find("liveCourses", c -> b(c, "isPublic"));
    }

    static int purchased(Store st, Map<String, Object> c) {
        return st.find("liveOrders", o -> i(o, "courseId") == i(c, "id") && i(o, "status") != 2).size();
    }

    static Map<String, Object> liveOrder(Store st, int userId, int courseId) {
        return st.first("liveOrders", o -> i(o, "userId") == userId && i(o, "courseId") == courseId && i(o, "status") != 2);
    }

    static boolean joined(Store st, int userId, Map<String, Object> c) {
        return liveOrder(st, userId, i(c, "id")) != null;
    }

    static Map<String, Object> live(Store st, Map<String, Object> c, int viewer) {
        Map<String, Object> t = st.user(i(c, "studentId"));
        Map<String, Object> r = pick(c, "id", "roomName", "title", "whiteRoomUuid", "whiteRoomToken", "studentId", "picture", "startTime", "endTime",
                "duration", "isFree", "price", "isPublic", "password", "introduce", "gradeId", "subjectId", "createTime");
        r.put("studentName", s(t, "weixinName"));
        r.put("studentAvatar", s(t, "avatar"));
        r.put("gradeName", st.nameOf("grades", i(c, "gradeId")));
        r.put("gradeDetName", "");
        r.put("subjectName", st.nameOf("subjects", i(c, "subjectId")));
        r.put("purchasedNum", purchased(st, c));
        r.put("isStart", started(c));
        r.put("isEnd", ended(c));
        r.put("isJoin", b(c, "isJoin"));
        r.put("isJoined", joined(st, viewer, c));
        r.put("isOneself", viewer == i(c, "studentId"));
        r.put("countDowner", Math.max(0, (ms(s(c, started(c) ? "endTime" : "startTime")) - System.currentTimeMillis()) / 1000));
        return r;
    }

    private static Map<String, Object> byRoomName(Store st, String name) {
        return st.first("liveCourses", c -> s(c, "roomName").equals(name));
    }

    private static Object saveLive(Store st, BackendServer.Req q, Map<String, Object> c) {
        int teacher = c == null ? q.i("userId") : i(c, "studentId");
        Map<String, Object> other = byRoomName(st, q.s("roomName"));
        long start = ms(q.s("startTime"));
        if (st.user(teacher) == null) return fail(500, "用户不存在");
        if (q.s("title").trim().isEmpty() || q.s("roomName").trim().isEmpty()) return fail(500, "请填写课程名称和房间号");
        if (other != null && other != c) return fail(500, "房间号已存在");
        if (start == 0 || q.i("duration") <= 0) return fail(500, "请选择开始时间和时长");
        if (start < System.currentTimeMillis() - 60000) return fail(500, "开始时间不能早于现在");
        if (!q.b("isFree") && !Boolean.parseBoolean(st.config(30))) return fail(500, "暂不能开设收费课程");
        if (!q.b("isFree") && q.d("price") <= 0) return fail(500, "请填写课程价格");
        if (!q.b("isFree") && st.find("follows", r -> i(r, "userId") == teacher).size() < Integer.parseInt(st.config(32)))
            return fail(500, "粉丝数不足，暂不能开设收费课程");
        if (c == null) c = st.add("liveCourses", m("studentId", teacher, "whiteRoomUuid", java.util.UUID.randomUUID().toString().replace("-", ""),
                "whiteRoomToken", java.util.UUID.randomUUID().toString(), "isJoin", false, "createTime", now()));
        c.put("title", q.s("title"));
        c.put("roomName", q.s("roomName"));
        c.put("password", q.s("password").isEmpty() ? "" : Des.pwdEncrypt(q.s("password")));
        c.put("peopleNum", q.i("peopleNum"));
        c.put("duration", q.i("duration"));
        c.put("startTime", time(start));
        c.put("endTime", time(start + q.i("duration") * 60000L));
        c.put("rate", q.d("rate"));
        c.put("isFree", q.b("isFree"));
        c.put("price", q.b("isFree") ? 0 : (int) Math.round(q.d("price")));
        c.put("picture", q.s("picture"));
        c.put("isPublic", q.b("isPublic"));
        c.put("introduce", q.s("introduce"));
        c.put("gradeId", q.i("gradeId"));
        c.put("gradeDetId", q.i("gradeDetId"));
        c.put("subjectId", q.i("subjectId"));
        return m("code", 200, "msg", "保存成功", "data", String.valueOf(c.get("id")));
    }

    // ---- series helpers ----

    static List<Map<String, Object>> released(Store st) {
        return st.find("series", s -> i(s, "status") == 2);
    }

    static List<Map<String, Object>> items(Store st, int seriesId) {
        List<Map<String, Object>> l = st.find("seriesItems", it -> i(it, "seriesCourseId") == seriesId);
        l.sort(Comparator.comparing((Map<String, Object> it) -> i(it, "sort")).thenComparing(it -> i(it, "id")));
        return l;
    }

    static Map<String, Object> seriesOrder(Store st, int userId, int seriesId) {
        return st.first("seriesOrders", o -> i(o, "userId") == userId && i(o, "seriesCourseId") == seriesId);
    }

    static int seriesOrderCount(Store st, Map<String, Object> s) {
        return st.find("seriesOrders", o -> i(o, "seriesCourseId") == i(s, "id")).size();
    }

    static Map<String, Object> series(Store st, Map<String, Object> s, int viewer) {
        Map<String, Object> t = st.user(i(s, "userId"));
        Map<String, Object> r = pick(s, "id", "userId", "picture", "title", "shortIntroduce", "introduce", "browseNum", "price", "originalPrice",
                "deductPrice", "isShareDeduct", "isJoinPromotion", "isExamRelease", "status", "createTime", "gradeId", "subjectId");
        r.put("promotionMoney", String.valueOf(money(b(s, "isJoinPromotion") ? Math.floor(d(s, "price") * st.configNum(35)) : 0)));
        r.put("weixinName", s(t, "weixinName"));
        r.put("avatar", s(t, "avatar"));
        r.put("teacherIntroduce", s(t, "introduce"));
        r.put("joinDays", (System.currentTimeMillis() - ms(s(t, "createTime"))) / 86400000L + 1);
        r.put("classNum", items(st, i(s, "id")).size());
        r.put("sales", seriesOrderCount(st, s));
        r.put("isBuy", seriesOrder(st, viewer, i(s, "id")) != null);
        r.put("isFav", st.first("favs", f -> i(f, "userId") == viewer && i(f, "seriesCourseId") == i(s, "id")) != null);
        r.put("gradeName", st.nameOf("grades", i(s, "gradeId")));
        r.put("subjectName", st.nameOf("subjects", i(s, "subjectId")));
        return r;
    }

    static List<Map<String, Object>> evaluations(Store st, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = st.find("seriesOrders", o -> !s(o, "evaluate").isEmpty() && p.test(o));
        l.sort(Comparator.comparing((Map<String, Object> o) -> s(o, "evaluateTime")).reversed());
        return l;
    }

    static Map<String, Object> evalRow(Store st, Map<String, Object> o) {
        Map<String, Object> u = st.user(i(o, "userId"));
        return m("weixinName", s(u, "weixinName"), "avatar", s(u, "avatar"), "evaluateTime", o.get("evaluateTime"),
                "evaluateScore", o.get("evaluateScore"), "evaluate", o.get("evaluate"), "title", s(st.get("series", i(o, "seriesCourseId")), "title"));
    }

    // ---- shared helpers ----

    /** Takes coins from a buyer; a teacher id >= 0 gets the same amount as income. */
    static boolean spend(Store st, Map<String, Object> u, double cost, String text, int teacherId) {
        if (d(u, "balance") < cost) return false;
        u.put("balance", money(d(u, "balance") - cost));
        AccountApi.record(st, "coinRecords", i(u, "id"), 2, text, "learnCurrency", cost);
        Map<String, Object> t = st.user(teacherId);
        if (t != null && cost > 0) {
            t.put("income", money(d(t, "income") + cost));
            AccountApi.record(st, "incomeRecords", teacherId, 1, "课程收入：" + text, "income", cost);
        }
        return true;
    }

    static void refund(Store st, Map<String, Object> u, double amount, String text, int teacherId) {
        if (amount <= 0) return;
        u.put("balance", money(d(u, "balance") + amount));
        AccountApi.record(st, "coinRecords", i(u, "id"), 7, text, "learnCurrency", amount);
        Map<String, Object> t = st.user(teacherId);
        if (t != null) {
            t.put("income", money(d(t, "income") - amount));
            AccountApi.record(st, "incomeRecords", teacherId, 5, "退款：" + text, "income", amount);
        }
    }

    static void message(Store st, int userId, int type, int typeId, String typeText, String msg) {
        st.add("msgs", m("userId", userId, "type", type, "typeId", typeId, "typeText", typeText, "msg", msg, "createTime", now()));
    }

    static boolean follows(Store st, int fan, int user) {
        return st.first("follows", r -> i(r, "userId") == user && i(r, "fansId") == fan) != null;
    }

    /** 1 = the viewer does not follow the user, 2 = follows, 3 = both follow each other. */
    static int relation(Store st, int viewer, int user) {
        return !follows(st, viewer, user) ? 1 : follows(st, user, viewer) ? 3 : 2;
    }

    private static Map<String, Object> fafRow(Store st, Map<String, Object> f, int other, int viewer) {
        Map<String, Object> u = st.user(other);
        return m("fansId", f.get("fansId"), "userId", f.get("userId"), "status", relation(st, viewer, other),
                "weixinName", s(u, "weixinName"), "avatar", s(u, "avatar"));
    }

    static List<String> ids(String csv) {
        return Arrays.stream(csv.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    /** The browse filters the two tabs share: keyword, grades, subjects, price range and free only. */
    private static boolean matches(BackendServer.Req q, Map<String, Object> r, String nameKey) {
        String kw = q.s("keyword").trim();
        List<String> grades = ids(q.s("gradeIds")), subjects = ids(q.s("subjectIds"));
        int price = i(r, "price");
        boolean free = r.containsKey("isFree") ? b(r, "isFree") || price == 0 : price == 0;
        return (kw.isEmpty() || s(r, "title").contains(kw) || s(r, nameKey).contains(kw))
                && (grades.isEmpty() || grades.contains(s(r, "gradeId")))
                && (subjects.isEmpty() || subjects.contains(s(r, "subjectId")))
                && (!q.b("seeFree") || free)
                && price >= q.i("lowerLimit") && (q.i("upperLimit") <= 0 || price <= q.i("upperLimit"));
    }

    /** Sorts by the key the app names in snake case ("price", "sales", "purchased_num", "start_time", "create_time"). */
    private static void sort(List<Map<String, Object>> rows, BackendServer.Req q, String byDefault, boolean descDefault) {
        String key = q.s("key").isEmpty() ? byDefault : camel(q.s("key"));
        boolean desc = q.s("key").isEmpty() ? descDefault : "desc".equalsIgnoreCase(q.s("sort"));
        Comparator<Map<String, Object>> c = (a, b) -> {
            Object x = a.get(key), y = b.get(key);
            return x instanceof Number && y instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue()) : s(a, key).compareTo(s(b, key));
        };
        rows.sort(desc ? c.reversed() : c);
    }

    private static String camel(String snake) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char ch : snake.toCharArray()) {
            if (ch == '_') up = true;
            else {
                sb.append(up ? Character.toUpperCase(ch) : ch);
                up = false;
            }
        }
        return sb.toString();
    }
}
