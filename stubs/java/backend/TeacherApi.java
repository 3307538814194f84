// Stand-in for the app's server: series authoring, my series and orders, evaluations, user pages, real-name status and promotion.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static backend.Store.*;

final class TeacherApi {

    static void register(BackendServer srv) {
        Store st = srv.store;
        // ---- authoring a series ----
        srv.route("userV2/createSeries", q -> {
            if (st.user(q.i("userId")) == null) return fail(500, "用户不存在");
            if (q.s("title").trim().isEmpty()) return fail(500, "请填写课程名称");
            if (st.nameOf("grades", q.i("gradeId")).isEmpty() || st.nameOf("subjects", q.i("subjectId")).isEmpty()) return fail(500, "请选择年级和科目");
            Map<String, Object> s = st.add("series", m("userId", q.i("userId"), "title", q.s("title"), "gradeId", q.i("gradeId"), "subjectId", q.i("subjectId"),
                    "picture", "", "shortIntroduce", "", "introduce", "", "price", 0, "originalPrice", 0, "deductPrice", 0, "isShareDeduct", false,
                    "isJoinPromotion", false, "browseNum", 0, "status", 1, "special", false, "isExamRelease", false, "createTime", now()));
            return ok(String.valueOf(s.get("id")));
        });
        srv.route("userV2/userDrafts", q -> ok(page(AccountApi.newest(st.find("series", s -> i(s, "userId") == q.i("userId") && i(s, "status") == 1)), q, s -> s)));
        srv.route("userV2/delUserDrafts", q -> {
            Map<String, Object> s = st.get("series", q.i("id"));
            if (s == null) return fail(500, "课程不存在");
            if (CourseApi.seriesOrderCount(st, s) > 0) return fail(500, "已有人购买，不能删除");
            st.t("series").remove(s);
            st.t("seriesItems").removeIf(it -> i(it, "seriesCourseId") == q.i("id"));
            st.t("favs").removeIf(f -> i(f, "seriesCourseId") == q.i("id"));
            return m("code", 200, "msg", "删除成功", "data", null);
        });
        srv.route("userV2/getSeriesDraft", q -> {
            Map<String, Object> s = st.get("series", q.i("seriesCourseId"));
            return s == null ? fail(500, "课程不存在") : ok(m("seriesCourse", CourseApi.series(st, s, i(s, "userId")), "list", CourseApi.items(st, i(s, "id"))));
        });
        srv.route("userV2/getCourseList", q -> ok(m("list", CourseApi.items(st, q.i("seriesCourseId")).stream().map(it -> pick(it, "id", "name")).collect(Collectors.toList()))));
        srv.route("userV2/setSort", q -> {
            List<Map<String, Object>> l = CourseApi.items(st, q.i("seriesCourseId"));
            if (q.i("oldPosition") < 0 || q.i("oldPosition") >= l.size() || q.i("position") < 0 || q.i("position") >= l.size()) return fail(500, "位置无效");
            l.add(q.i("position"), l.remove(q.i("oldPosition")));
            for (int n = 0; n < l.size(); n++) l.get(n).put("sort", n);
            return ok(null);
        });
        srv.route("userV2/delCourse", q -> st.t("seriesItems").removeIf(it -> i(it, "id") == q.i("id")) ? m("code", 200, "msg", "删除成功", "data", null) : fail(500, "课程不存在"));
        srv.route("userV2/createCourseItem", q -> {
            Map<String, Object> s = st.get("series", q.i("seriesCourseId"));
            if (s == null) return fail(500, "系列课不存在");
            if (q.s("name").trim().isEmpty() || q.s("videoId").isEmpty() || st.first("videos", v -> s(v, "videoId").equals(q.s("videoId"))) == null)
                return fail(500, "请填写课程名称并上传视频");
            st.add("seriesItems", m("seriesCourseId", q.i("seriesCourseId"), "name", q.s("name"), "type", q.i("type"), "isFree", q.b("isFree"),
                    "videoUrl", q.s("videoId"), "duration", q.i("duration"), "startTime", "", "endTime", "", "sort", CourseApi.items(st, q.i("seriesCourseId")).size()));
            return m("code", 200, "msg", "上传成功", "data", null);
        });
        srv.route("userV2/fixPrice", q -> editSeries(st, q, s -> {
            if (q.i("price") < 0 || q.i("originalPrice") < q.i("price")) return "价格设置有误";
            s.put("price", q.i("price"));
            s.put("originalPrice", q.i("originalPrice"));
            return null;
        }));
        srv.route("userV2/deductPrice", q -> editSeries(st, q, s -> {
            if (q.b("isShareDeduct") && (q.i("deductPrice") <= 0 || q.i("deductPrice") > i(s, "price"))) return "抵扣金额设置有误";
            s.put("isShareDeduct", q.b("isShareDeduct"));
            s.put("deductPrice", q.b("isShareDeduct") ? q.i("deductPrice") : 0);
            return null;
        }));
        srv.route("userV2/setIsJoinPromotion", q -> editSeries(st, q, s -> {
            s.put("isJoinPromotion", q.b("isJoinPromotion"));
            return null;
        }));
        srv.route("userV2/editSeriesPic", q -> editSeries(st, q, s -> {
            if (q.s("picture").isEmpty()) return "请上传封面";
            s.put("picture", q.s("picture"));
            return null;
        }));
        srv.route("userV2/releaseSeries", q -> editSeries(st, q, s -> {
            if (CourseApi.items(st, i(s, "id")).isEmpty()) return "请先上传课程";
            if (s(s, "picture").isEmpty()) return "请先上传封面";
            s.put("status", 2);
            return null;
        }));
        srv.route("userV2/cancelSeries", q -> editSeries(st, q, s -> {
            s.put("status", 1);
            return null;
        }));
        srv.route("userV2/getJoinPromoterRole", q -> ok(st.config(36)));
        // ---- the intro editor page (H5): reIsSave() tells whether the text is saved, autoSave() posts it ----
        srv.route("v2/user/editSeriesIntro", q -> {
            Map<String, Object> s = st.get("series", q.i("seriesCourseId"));
            if (s == null) return fail(500, "课程不存在");
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>编辑介绍</title></head><body>"
                    + "<textarea id=\"intro\" style=\"width:100%;height:80vh\" oninput=\"saved=false\">" + html(s(s, "introduce")) + "</textarea><script>"
                    + "var saved=true;function reIsSave(){return saved;}"
                    + "function autoSave(){var x=new XMLHttpRequest();x.open('POST','saveSeriesIntro');"
                    + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                    + "x.onload=function(){if(JSON.parse(x.responseText).code==200)saved=true;};"
                    + "x.send('seriesCourseId=" + i(s, "id") + "&introduce='+encodeURIComponent(document.getElementById('intro').value));}"
                    + "</script></body></html>";
        });
        srv.route("v2/user/saveSeriesIntro", q -> editSeries(st, q, s -> {
            s.put("introduce", q.s("introduce"));
            return null;
        }));
        // ---- my series, favourites and orders ----
        srv.route("userV2/mineSeriesCourse", q -> ok(page(AccountApi.newest(CourseApi.released(st).stream().filter(s -> i(s, "userId") == q.i("userId"))
                .collect(Collectors.toList())), q, s -> CourseApi.series(st, s, q.i("userId")))));
        srv.route("userV2/mineSeriesCourseFav", q -> ok(page(AccountApi.newest(st.find("favs", f -> i(f, "userId") == q.i("userId"))), q,
                f -> CourseApi.series(st, st.get("series", i(f, "seriesCourseId")), q.i("userId")))));
        srv.route("userV2/mineSeriesCourseOrder", q -> ok(page(AccountApi.newest(st.find("seriesOrders", o -> i(o, "userId") == q.i("userId") && !b(o, "deleted"))), q, o -> {
            Map<String, Object> r = CourseApi.series(st, st.get("series", i(o, "seriesCourseId")), q.i("userId"));
            r.put("seriesCourseId", r.get("id"));
            r.put("id", o.get("id"));
            r.put("status", o.get("status"));
            r.put("actualPay", o.get("actualPay"));
            r.put("createTime", o.get("createTime"));
            return r;
        })));
        srv.route("userV2/mineSeriesCourseOrderDet", q -> {
            Map<String, Object> o = st.get("seriesOrders", q.i("orderId"));
            if (o == null) return fail(500, "订单不存在");
            Map<String, Object> r = CourseApi.series(st, st.get("series", i(o, "seriesCourseId")), i(o, "userId"));
            r.put("seriesCourseId", r.get("id"));
            r.put("status", o.get("status"));
            r.put("actualPay", o.get("actualPay"));
            r.put("list", CourseApi.items(st, i(o, "seriesCourseId")));
            return ok(r);
        });
        srv.route("userV2/delSeriesCourseOrder", q -> {
            Map<String, Object> o = st.get("seriesOrders", q.i("orderId"));
            if (o == null) return fail(500, "订单不存在");
            o.put("deleted", true);
            return ok(null);
        });
        srv.route("userV2/evaluate", q -> {
            Map<String, Object> o = st.get("seriesOrders", q.i("orderId"));
            if (o == null) return fail(500, "订单不存在");
            if (i(o, "status") == 3) return fail(500, "已评价");
            if (q.i("score") < 1 || q.i("score") > 5 || q.s("content").trim().isEmpty()) return fail(500, "请打分并填写评价内容");
            o.put("status", 3);
            o.put("evaluateScore", q.i("score"));
            o.put("evaluate", q.s("content"));
            o.put("evaluateTime", now());
            return m("code", 200, "msg", "评价成功", "data", null);
        });
        srv.route("user/mineEval", q -> ok(page(CourseApi.evaluations(st, o -> i(o, "userId") == q.i("userId")), q, o -> {
            Map<String, Object> s = st.get("series", i(o, "seriesCourseId")), t = st.user(i(s, "userId"));
            return m("id", o.get("id"), "stuAvatar", s(st.user(q.i("userId")), "avatar"), "teaAvatar", s(s, "picture"), "weixinName", s(st.user(q.i("userId")), "weixinName"),
                    "addTime", o.get("evaluateTime"), "count", o.get("evaluateScore"), "evaluate", o.get("evaluate"),
                    "subjects", s(s, "title"), "leaderName", s(t, "weixinName"));
        })));
        srv.route("user/delEval", q -> {
            Map<String, Object> o = st.get("seriesOrders", q.i("id"));
            if (o == null || s(o, "evaluate").isEmpty()) return fail(500, "评价不存在");
            o.remove("evaluate");
            o.remove("evaluateScore");
            return m("code", 200, "msg", "删除成功", "data", null);
        });
        // ---- a user's page ----
        srv.route("userV2/getUserDet", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            if (u == null) return fail(500, "用户不存在");
            return ok(m("user", pick(u, "avatar", "weixinName", "sex", "location", "introduce"),
                    "follows", st.find("follows", r -> i(r, "fansId") == q.i("userId")).size(),
                    "fans", st.find("follows", r -> i(r, "userId") == q.i("userId")).size(),
                    "joinDays", (System.currentTimeMillis() - ms(s(u, "createTime"))) / 86400000L + 1,
                    "status", CourseApi.relation(st, q.i("viewerId"), q.i("userId")),
                    "userGifts", m("fabulous", i(u, "fabulous"), "claps", i(u, "claps"), "flower", i(u, "flower"))));
        });
        srv.route("userV2/userEvaluate", q -> ok(page(CourseApi.evaluations(st, o -> i(st.get("series", i(o, "seriesCourseId")), "userId") == q.i("userId")), q,
                o -> CourseApi.evalRow(st, o))));
        srv.route("userV2/userOnlineCourse", q -> ok(page(AccountApi.newest(st.find("liveCourses", c -> i(c, "studentId") == q.i("userId") && b(c, "isPublic"))), q,
                c -> CourseApi.live(st, c, 0))));
        srv.route("userV2/userSeriesCourse", q -> ok(page(AccountApi.newest(CourseApi.released(st).stream().filter(s -> i(s, "userId") == q.i("userId"))
                .collect(Collectors.toList())), q, s -> CourseApi.series(st, s, 0))));
        // ---- real-name verification ----
        srv.route("userV2/setUserStatus", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            if (u == null) return fail(500, "用户不存在");
            if (q.s("name").trim().isEmpty() || !q.s("idCard").matches("\\d{17}[\\dXx]")) return fail(500, "姓名或身份证号无效");
            u.put("realName", q.s("name"));
            u.put("idCard", q.s("idCard"));
            u.put("authStatus", q.d("score") >= 0.7 ? 1 : 2);
            return q.d("score") >= 0.7 ? m("code", 200, "msg", "认证成功", "data", null) : fail(500, "人脸比对未通过");
        });
        // ---- promotion ----
        srv.route("userV2/getPromoterRole", q -> ok(st.config(37)));
        srv.route("userV2/isPromoter", q -> ok(String.valueOf(b(st.user(q.i("userId")), "promoter"))));
        srv.route("userV2/bePromoter", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            if (u == null) return fail(500, "用户不存在");
            if (b(u, "promoter")) return fail(500, "你已经是推广员了");
            u.put("promoter", true);
            return m("code", 200, "msg", "申请成功", "data", null);
        });
        srv.route("userV2/getUserBursary", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            return u == null ? fail(500, "用户不存在") : ok(m("enableBursary", money(d(u, "enableBursary")), "bursary", money(d(u, "bursary"))));
        });
        srv.route("userV2/getUserBursaryRecord", q -> {
            List<Map<String, Object>> rows = AccountApi.newest(st.find("bursaryRecords", r -> i(r, "userId") == q.i("userId") && inMonth(r, q.i("year"), q.i("month"))));
            return ok(m("totalBursary", money(rows.stream().mapToDouble(r -> d(r, "bursary")).sum()), "pages", page(rows, q, r -> {
                Map<String, Object> from = st.user(i(r, "fromUserId"));
                return m("weixinName", s(from, "weixinName"), "avatar", s(from, "avatar"), "title", r.get("title"), "type", r.get("type"),
                        "createTime", r.get("createTime"), "bursary", r.get("bursary"));
            })));
        });
        srv.route("userV2/getMineTeam1", q -> team(st, q, 1));
        srv.route("userV2/getMineTeam2", q -> team(st, q, 2));
        srv.route("userV2/getMineTeam3", q -> team(st, q, 3));
        srv.route("userV2/getUserReflectRecord", q -> ok(page(AccountApi.newest(st.find("reflects", r -> i(r, "userId") == q.i("userId")
                && s(r, "source").equals("enableBursary"))), q, r -> pick(r, "status", "way", "rmbMoney", "createTime"))));
    }

    interface Edit {
        String apply(Map<String, Object> series);
    }

    private static Object editSeries(Store st, BackendServer.Req q, Edit edit) {
        Map<String, Object> s = st.get("series", q.i("seriesCourseId"));
        if (s == null) return fail(500, "课程不存在");
        String error = edit.apply(s);
        return error == null ? m("code", 200, "msg", "保存成功", "data", null) : fail(500, error);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean inMonth(Map<String, Object> r, int year, int month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms(s(r, "createTime")));
        return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month;
    }

    /** Level 1 are the users the promoter invited, level 2 the ones they invited, and so on. */
    private static Object team(Store st, BackendServer.Req q, int level) {
        Set<Integer> ids = java.util.Collections.singleton(q.i("userId"));
        List<Map<String, Object>> members = new ArrayList<>();
        for (int n = 0; n < level; n++) {
            Set<Integer> parents = ids;
            members = st.find("users", u -> parents.contains(i(u, "pid")));
            ids = members.stream().map(u -> i(u, "id")).collect(Collectors.toSet());
        }
        List<Map<String, Object>> rows = members.stream().map(u -> m("avatar", s(u, "avatar"), "weixinName", s(u, "weixinName"),
                "totalBursary", money(st.find("bursaryRecords", r -> i(r, "userId") == q.i("userId") && i(r, "fromUserId") == i(u, "id"))
                        .stream().mapToDouble(r -> d(r, "bursary")).sum()))).collect(Collectors.toList());
        return ok(m("totalBursary", money(rows.stream().mapToDouble(r -> d(r, "totalBursary")).sum()), "pages", page(rows, q, r -> r)));
    }
}
