// Stand-in for the app's server: shared and virtual classrooms, room members, video upload credentials and PPT conversion tasks.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static backend.Store.*;

final class RoomApi {

    static void register(BackendServer srv) {
        Store st = srv.store;
        // ---- shared classrooms ----
        srv.route("scr/create", q -> {
            if (st.user(q.i("userId")) == null) return fail(500, "用户不存在");
            if (q.s("title").trim().isEmpty()) return fail(500, "请输入教室名称");
            st.add("rooms", m("userId", q.i("userId"), "title", q.s("title").trim(), "status", 1, "type", 0, "endAt", 0L,
                    "whiteRoomUuid", uuid(), "whiteRoomToken", UUID.randomUUID().toString(), "createTime", now()));
            return m("code", 200, "msg", "创建成功", "data", null);
        });
        srv.route("scr/mineCreated", q -> ok(page(AccountApi.newest(st.find("rooms", r -> i(r, "userId") == q.i("userId"))), q, r -> room(st, r))));
        srv.route("scr/mineJoined", q -> ok(page(AccountApi.newest(st.find("roomUsers", u -> i(u, "userId") == q.i("userId"))), q,
                u -> room(st, st.get("rooms", i(u, "roomId"))))));
        srv.route("scr/delMineCreated", q -> {
            if (!st.t("rooms").removeIf(r -> i(r, "id") == q.i("roomId"))) return fail(500, "教室不存在");
            st.t("roomUsers").removeIf(u -> i(u, "roomId") == q.i("roomId"));
            return m("code", 200, "msg", "已解散", "data", null);
        });
        srv.route("scr/delMineJoined", q -> st.t("roomUsers").removeIf(u -> i(u, "roomId") == q.i("roomId") && i(u, "userId") == q.i("userId"))
                ? m("code", 200, "msg", "已退出", "data", null) : fail(500, "你不在该教室中"));
        srv.route("scr/removeUser", q -> st.t("roomUsers").removeIf(u -> i(u, "roomId") == q.i("roomId") && i(u, "userId") == q.i("userId"))
                ? m("code", 200, "msg", "已移除", "data", null) : fail(500, "该学生不在教室中"));
        srv.route("scr/roomDet", q -> {
            Map<String, Object> r = st.get("rooms", q.i("roomId"));
            if (r == null) return fail(500, "教室不存在");
            Map<String, Object> row = room(st, r);
            row.put("roomId", r.get("id"));
            return ok(m("room", row, "roomUsers", members(st, q.i("roomId")).stream().map(u -> m("userId", u.get("id"), "roomId", q.i("roomId"),
                    "weixinName", u.get("weixinName"), "avatar", u.get("avatar"))).collect(Collectors.toList())));
        });
        srv.route("scr/start", q -> {
            Map<String, Object> r = st.get("rooms", q.i("roomId")), u = st.user(q.i("userId"));
            if (r == null || u == null || i(r, "userId") != q.i("userId")) return fail(500, "教室不存在");
            if (inClass(r)) return fail(500, "教室正在上课中");
            int students = members(st, q.i("roomId")).size();
            if (students == 0 || students != q.i("userNum")) return fail(500, "教室人数有变化，请刷新后重试");
            if (q.i("duration") <= 0 || q.i("duration") % 60 != 0 || (q.i("type") != 1 && q.i("type") != 2)) return fail(500, "请选择时长和方式");
            int price = q.i("duration") / 60 * Integer.parseInt(st.config(q.i("type") == 1 ? 41 : 42)) * students;
            if (price != q.i("price")) return fail(500, "价格已变化，请刷新后重试");
            if (!CourseApi.spend(st, u, price, "共享教室开课：" + s(r, "title"), -1)) return fail(543, "学币不足");
            r.put("type", q.i("type"));
            r.put("endAt", System.currentTimeMillis() + q.i("duration") * 60000L);
            return m("code", 200, "msg", "开课成功", "data", null);
        });
        srv.route("scr/getCountDown", q -> {
            Map<String, Object> r = st.get("rooms", q.i("roomId"));
            return r == null ? fail(500, "教室不存在") : ok(m("countDown", countDown(r), "type", r.get("type")));
        });
        srv.route("scr/getUserJoin", q -> {
            Map<String, Object> r = st.get("rooms", q.i("roomId"));
            if (r == null || st.first("roomUsers", u -> i(u, "roomId") == q.i("roomId") && i(u, "userId") == q.i("userId")) == null)
                return fail(500, "你不在该教室中");
            return ok(m("countDown", countDown(r), "type", r.get("type")));
        });
        srv.route("wx/scr/invitationJoin", q -> {
            Map<String, Object> r = st.get("rooms", q.i("roomId")), u = st.user(q.i("userId"));
            String text;
            if (r == null) text = "教室不存在";
            else if (u == null) text = "邀请你加入共享教室《" + s(r, "title") + "》，请登录后加入";
            else if (i(r, "userId") == q.i("userId")) text = "这是你创建的教室";
            else {
                if (st.first("roomUsers", x -> i(x, "roomId") == q.i("roomId") && i(x, "userId") == q.i("userId")) == null) {
                    st.add("roomUsers", m("roomId", q.i("roomId"), "userId", q.i("userId"), "createTime", now()));
                    CourseApi.message(st, i(r, "userId"), 25, q.i("roomId"), "共享教室", s(u, "weixinName") + "加入了你的共享教室《" + s(r, "title") + "》");
                }
                text = "已加入共享教室《" + s(r, "title") + "》";
            }
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>共享教室</title></head><body><p>" + text + "</p></body></html>";
        });
        // ---- people in a room's channel ----
        srv.route("room/getUserById", q -> {
            Map<String, Object> u = st.user(q.i("userId"));
            return u == null ? fail(500, "用户不存在") : ok(pick(u, "id", "weixinName", "avatar"));
        });
        srv.route("room/getChannelUser", q -> {
            String name = q.s("roomName");
            List<Map<String, Object>> people;
            if (name.matches("scr_\\d+")) people = members(st, Integer.parseInt(name.substring(4)));
            else {
                Map<String, Object> c = st.first("liveCourses", x -> s(x, "roomName").equals(name));
                people = c == null ? null : st.find("liveOrders", o -> i(o, "courseId") == i(c, "id") && i(o, "status") != 2)
                        .stream().map(o -> st.user(i(o, "userId"))).collect(Collectors.toList());
            }
            if (people == null) return fail(500, "房间不存在");
            Map<String, Object> p = page(people, q, u -> pick(u, "id", "avatar", "weixinName"));
            return ok(m("studentNum", people.size(), "firstPage", p.get("firstPage"), "lastPage", p.get("lastPage"), "data", p.get("list")));
        });
        // ---- virtual classrooms ----
        srv.route("vcr/create", q -> {
            if (st.user(q.i("userId")) == null) return fail(500, "用户不存在");
            if (q.s("title").trim().isEmpty()) return fail(500, "请输入教室名称");
            st.add("vrooms", m("userId", q.i("userId"), "title", q.s("title").trim(), "whiteRoomUuid", uuid(),
                    "whiteRoomToken", UUID.randomUUID().toString(), "createTime", now()));
            return m("code", 200, "msg", "创建成功", "data", null);
        });
        srv.route("vcr/list", q -> ok(page(AccountApi.newest(st.find("vrooms", r -> i(r, "userId") == q.i("userId"))), q, r -> r)));
        srv.route("vcr/del", q -> st.t("vrooms").removeIf(r -> i(r, "id") == q.i("id")) ? m("code", 200, "msg", "删除成功", "data", null) : fail(500, "教室不存在"));
        // ---- video upload credentials (the VOD stand-in stores the file through stub/upload) ----
        srv.route("vod/getAuth", q -> {
            if (q.s("fileName").isEmpty()) return fail(500, "缺少文件名");
            String id = uuid();
            String object = "vod/" + id + q.s("fileName").replaceAll("^.*?(\\.\\w+)?$", "$1");
            st.add("videos", m("videoId", id, "title", q.s("title"), "fileName", object, "createTime", now()));
            String address = "{\"Endpoint\":\"" + srv.url() + "stub/upload\",\"Bucket\":\"vod\",\"FileName\":\"" + object + "\"}";
            String auth = "{\"AccessKeyId\":\"" + id + "\",\"AccessKeySecret\":\"" + uuid() + "\",\"SecurityToken\":\"" + uuid() + "\",\"Expiration\":\"3600\"}";
            return ok(m("videoId", id, "uploadAddress", b64(address), "uploadAuth", b64(auth)));
        });
        srv.route("vod/getPlayUrl", q -> {
            Map<String, Object> v = st.first("videos", x -> s(x, "videoId").equals(q.s("videoId")));
            if (v == null) return fail(500, "视频不存在");
            if (!Files.exists(srv.uploads.resolve(s(v, "fileName")))) return fail(500, "视频还未上传完成");
            return ok(srv.url() + "upload/" + s(v, "fileName"));
        });
        // Unlike a real security token service, whose temporary credentials are signed by the
        // provider and accepted by its storage, this stub returns three random hex strings that no
        // service checks, with an expiry one hour ahead.
        srv.route("v2/vod/getStsService", q -> m("StatusCode", 200, "AccessKeyId", uuid(), "AccessKeySecret", uuid(), "SecurityToken", uuid(),
                "Expiration", time(System.currentTimeMillis() + 3600000L).replace(' ', 'T') + "Z"));
        // ---- PPT conversion for the whiteboard ----
        srv.route("white/createTask", q -> {
            String url = q.s("pptUrl");
            String object = url.replaceFirst("^[a-z]+://[^/]+/", "").replaceFirst("^upload/", "");
            Path file = object.isEmpty() || object.contains("..") ? null : srv.uploads.resolve(object);
            if (file == null || !Files.exists(file)) return m("code", 500, "msg", m("taskUUID", "", "reason", "找不到上传的文件"));
            int slides = 0;
            long[] size = {12192000, 6858000};
            // The whiteboard service converts a document asynchronously and reports progress
            // through queryTasks. This stub instead finishes in this call: it only counts the
            // slide entries and reads the slide size from presentation.xml. It renders no images,
            // so each scene's src is the uploaded file's URL plus a page fragment, and
            // convertedPercentage is only ever 0 or 100.
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (e.getName().matches("ppt/slides/slide\\d+\\.xml")) slides++;
                    Matcher sz = e.getName().equals("ppt/presentation.xml")
                            ? Pattern.compile("sldSz cx=\"(\\d+)\" cy=\"(\\d+)\"").matcher(new String(readAll(zip), StandardCharsets.UTF_8)) : null;
                    if (sz != null && sz.find()) size = new long[]{Long.parseLong(sz.group(1)), Long.parseLong(sz.group(2))};
                }
            }
            String id = uuid();
            st.add("tasks", m("taskUUID", id, "url", "/upload/" + object, "pages", slides, "width", size[0] / 9525, "height", size[1] / 9525,
                    "convertStatus", slides > 0 ? "Finished" : "Fail", "reason", slides > 0 ? "" : "不是有效的PPTX文件"));
            return m("code", 200, "msg", m("taskUUID", id, "reason", ""));
        });
        srv.route("stub/white/scenes", q -> ok(st.find("whiteScenes", x -> s(x, "uuid").equals(q.s("uuid")))));
        srv.route("white/queryTasks", q -> {
            Map<String, Object> t = st.first("tasks", x -> s(x, "taskUUID").equals(q.s("taskUUID")));
            if (t == null) return m("code", 500, "msg", m("task", m("convertStatus", "Fail", "convertedPercentage", 0, "reason", "任务不存在")));
            boolean done = s(t, "convertStatus").equals("Finished");
            // Like the whiteboard service, a finished task puts its pages as scenes into the room given by uuid and token.
            if (done && !q.s("uuid").isEmpty() && !q.s("roomToken").isEmpty()
                    && st.first("whiteScenes", x -> s(x, "uuid").equals(q.s("uuid")) && s(x, "taskUUID").equals(s(t, "taskUUID"))) == null) {
                for (int p = 1; p <= i(t, "pages"); p++) st.add("whiteScenes", m("uuid", q.s("uuid"), "taskUUID", t.get("taskUUID"),
                        "name", s(t, "taskUUID") + "-" + p, "src", s(t, "url") + "#" + p, "width", t.get("width"), "height", t.get("height")));
            }
            return m("code", 200, "msg", m("task", m("convertStatus", t.get("convertStatus"), "convertedPercentage", done ? 100 : 0,
                    "reason", t.get("reason"), "pages", t.get("pages"), "url", t.get("url"))));
        });
    }

    private static byte[] readAll(ZipInputStream zip) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = zip.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean inClass(Map<String, Object> r) {
        return countDown(r) > 0;
    }

    private static long countDown(Map<String, Object> r) {
        return Math.max(0, ((Number) r.get("endAt")).longValue() - System.currentTimeMillis()) / 1000;
    }

    private static List<Map<String, Object>> members(Store st, int roomId) {
        return st.find("roomUsers", u -> i(u, "roomId") == roomId).stream().map(u -> st.user(i(u, "userId"))).collect(Collectors.toList());
    }

    private static Map<String, Object> room(Store st, Map<String, Object> r) {
        Map<String, Object> row = pick(r, "title", "userId", "type", "whiteRoomUuid", "whiteRoomToken", "createTime");
        row.put("roomId", r.get("id"));
        row.put("teacherId", r.get("userId"));
        row.put("userNum", members(st, i(r, "id")).size());
        row.put("status", inClass(r) ? 2 : 1);
        return row;
    }
}
