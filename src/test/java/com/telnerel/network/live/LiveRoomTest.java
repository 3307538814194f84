/*
 * Runs the live classroom screen with a teacher and students in one process, each as a separate
 * device. A Device owns its own RTM chat manager and RTC worker. use() writes them into the
 * application singleton's fields by reflection, so activities talk to whichever device was
 * installed last, and tests call use() again before acting or idling for one side. open() installs
 * a device, logs its user in, builds the room from an entry intent, waits for its channel,
 * whiteboard room and timer, and records it so leaveRooms can destroy it under the same device.
 * Reflection helpers read private fields of the activity and of the whiteboard room to check
 * tools, scenes and images. An EventBus subscriber captures what the screen broadcasts.
 */
package com.telnerel.network.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomCallbacks;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.PptPage;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.ViewMode;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.network.AppTest;
import com.telnerel.network.R;
import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.activity.mine.scr.SCRInteractRoomActivity;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.app.Application;
import com.telnerel.network.event.MessageEvent;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.live.model.ChannelMessageModel;
import com.telnerel.network.rtm.ChatManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.agora.rtc.Constants;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live classroom (SecretLiveRoomActivity): a teacher and a student as two devices in one process. */
public class LiveRoomTest extends AppTest {
    /**
     * The stream path that students' players are expected to load for course 1's room.
     */
    private static final String PLAY = "rtmp://pili-publish.live-host.example/live-hub/secret-room-1";
    /**
     * A fresh whiteboard uuid for each test instance, used as the room's uuid so that each test's
     * board scenes, including those registered by pptBoard, are its own.
     */
    private final String board = UUID.randomUUID().toString();
    /**
     * Pairs of Device and ActivityController for every room opened through open() or added by
     * hand, so teardown can destroy each room under its own device.
     */
    private final List<Object[]> opened = new ArrayList<>();

    /** One device: its own RTM client and RTC engine, installed in the app while it acts. */
    static class Device {
        final ChatManager chat;
        final RtcWorker worker;

        /**
         * Each device builds its own chat manager, initialised at once, and its own RTC worker on
         * the shared application, so two devices in one test keep separate sessions.
         */
        Device() {
            Application app = (Application) app();
            chat = new ChatManager(app);
            chat.init();
            worker = new RtcWorker(app);
        }

        /**
         * Activities read the chat manager and worker from the application, so actions and idle
         * loops meant for this device must follow a call to use(). Returning this allows new
         * Device().use().
         */
        Device use() throws Exception {
            set(Application.the(), "mChatManager", chat);
            set(Application.the(), "mWorker", worker);
            return this;
        }
    }

    /**
     * Destroys each room still alive with its own device installed, so its own channel and engine
     * are the ones that leave. The final idle() lets leave messages and callbacks run before the
     * next test.
     */
    @After
    public void leaveRooms() throws Exception {
        for (Object[] o : opened) {
            ((Device) o[0]).use();
            ActivityController<?> c = (ActivityController<?>) o[1];
            // Rooms already destroyed inside a test are skipped, so none is destroyed twice.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        idle();
    }

    /**
     * Looks for the field on the object's class and then on each superclass, so inherited private
     * fields can be read too; if even Object lacks it, the NoSuchFieldException is rethrown.
     */
    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    /**
     * Unlike get, this looks only at the exact runtime class, so the field must be declared there
     * and not inherited.
     */
    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The room-entry contract for seeded course 1 (teacher 1), as the entry screens build it. */
    Intent room(int role) {
        Intent i = new Intent(app(), SecretLiveRoomActivity.class);
        i.putExtra("C_Role", role);
        i.putExtra("ecHANEL", "100001");
        i.putExtra("ecHANEL_TITLE", "分数的加减法");
        i.putExtra("ecHANEL_ID", 1);
        i.putExtra("ecTEACHER_ID", 1);
        i.putExtra("ecUUID", board);
        i.putExtra("ecROOM_TOKEN", "seedtoken1");
        i.putExtra("ecROOM_TYPE", 1);
        // Only role 2, which the tests use for students, enters as an already joined member; role
        // 1 is used for the teacher.
        i.putExtra("ecROOM_IS_JOIN", role == 2);
        return i;
    }

    /**
     * The device is installed before login and build, so the activity's setup, which runs create,
     * start and resume, picks up this device's clients. The wait covers the three objects created
     * asynchronously, and the extra idle lets queued joins and messages settle.
     */
    SecretLiveRoomActivity open(Device d, int user, Intent intent) throws Exception {
        d.use();
        login(user);
        ActivityController<SecretLiveRoomActivity> c = Robolectric.buildActivity(SecretLiveRoomActivity.class, intent).setup();
        opened.add(new Object[]{d, c});
        final SecretLiveRoomActivity a = c.get();
        idleUntil(() -> get(a, "mRtmChannel") != null && get(a, "whiteRoom") != null && get(a, "timer") != null);
        idle();
        return a;
    }

    /**
     * Each click is followed by idle() so posted work and callbacks finish before the next
     * assertion.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String chat(Activity a) {
        return texts(a.findViewById(R.id.msg_recycler_view));
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * The player is expected to be the first child of the given container; the cast fails if
     * another view comes first.
     */
    static ShadowVideoView player(Activity a, int id) {
        return shadowOf((VideoView) ((ViewGroup) a.findViewById(id)).getChildAt(0));
    }

    /**
     * A negative horizontal scale means the video is drawn flipped.
     */
    static boolean mirrored(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildAt(0).getScaleX() < 0;
    }

    /**
     * Reads the whiteboard room's current member state, which holds the active tool name and the
     * stroke colour.
     */
    static MemberState tool(SecretLiveRoomActivity a) throws Exception {
        return (MemberState) get(get(a, "whiteRoom"), "memberState");
    }

    /** Picks a real image in the image selector that the activity opened for a result. */
    static void pickImage(Activity a, int requestCode) throws Exception {
        // The activity must have just started an activity for result, since that pending intent is
        // the one answered. A 40 by 30 PNG is written to a temp file so later uploads read real
        // bytes, and the list goes back under "EXTRA_RESULT" with RESULT_OK.
        Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
        File f = File.createTempFile("pick", ".png");
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ImageEntity> list = new ArrayList<>();
        list.add(new ImageEntity(f.getName(), f.getPath(), f.lastModified()));
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", list));
    }

    @Test
    public void studentEntersFromTheLiveTabAndTheDetailPage() throws Exception {
        // The student is signed up on the server first, so the live tab's row for course 1 shows a
        // join button.
        grant();
        post("online/buyOnlineCourse", "userId", 4, "courseId", 1, "isShare", false);
        login(4);
        MainActivity main = start(MainActivity.class);
        MainActivity.radioGroup.check(R.id.second_rb);
        final RecyclerView list = main.findViewById(R.id.online_course_recycler_view);
        idleUntil(() -> list.getAdapter() != null && texts(list).contains("分数的加减法"));
        View join = null;
        // The course's position in the list is not fixed, so the row is found by its title among
        // the laid-out children; join stays null if the row is missing, and the next line then
        // fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains("分数的加减法")) join = row.findViewById(R.id.item_online_join);
        }
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(SecretLiveRoomActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(2, entry.getIntExtra("C_Role", 0));
        assertEquals("100001", entry.getStringExtra("ecHANEL"));
        // The room is opened with the very intent the list built, so it is tested with exactly
        // what the entry screen sends.
        SecretLiveRoomActivity room = open(new Device(), 4, entry);
        assertTrue(texts(room).contains("《分数的加减法》"));
        assertEquals(PLAY, player(room, R.id.PLVideoView).getVideoPath());

        // The detail page of the same course must send the same channel id, teacher id and joined
        // flag.
        OnlineCourseDetActivity det = Robolectric.buildActivity(OnlineCourseDetActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        idleUntil(() -> det.findViewById(R.id.online_det_join_btn).getVisibility() == View.VISIBLE);
        click(det, R.id.online_det_join_btn);
        Intent fromDet = shadowOf(det).getNextStartedActivity();
        assertEquals(1, fromDet.getIntExtra("ecHANEL_ID", 0));
        assertEquals(1, fromDet.getIntExtra("ecTEACHER_ID", 0));
        assertTrue(fromDet.getBooleanExtra("ecROOM_IS_JOIN", false));
    }

    @Test
    public void teacherPublishesSwitchesCameraMutesEnlargesAndHidesTools() throws Exception {
        // The student's room opens first, so it is already in the channel when the teacher starts
        // publishing.
        Device sd = new Device(), td = new Device();
        SecretLiveRoomActivity s = open(sd, 4, room(2));
        SecretLiveRoomActivity t = open(td, 1, room(1));
        // The teacher's local preview is the single child of the teacher container, and the RTC
        // engine of the teacher's device reports a connection.
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.teacher_video)).getChildCount());
        assertEquals(Constants.CONNECTION_STATE_CONNECTED, td.worker.getRtcEngine().getConnectionState());
        // The teacher gets no chat input but does get the page controls.
        assertEquals(View.GONE, shown(t, R.id.et_input));
        assertEquals(View.VISIBLE, shown(t, R.id.ppt_control_layout));

        idleFor(1000); // the push to the CDN runs: the teacher announces himself
        assertTrue(chat(t).contains("王老师：加入房间"));
        assertTrue(chat(s).contains("王老师：加入房间"));

        // btn_2 selects the rear camera, so students stop mirroring; switching camera again brings
        // the mirror back.
        click(t, R.id.btn_2); // rear camera: students drop the mirror
        assertFalse(mirrored(s, R.id.PLVideoView));
        click(t, R.id.btn_switch_camera);
        assertTrue(mirrored(s, R.id.PLVideoView));

        // The button keeps its on/off state in its tag, which toggles true and then false.
        click(t, R.id.btn_3);
        assertEquals(true, t.findViewById(R.id.btn_3).getTag());
        click(t, R.id.btn_3);
        assertEquals(false, t.findViewById(R.id.btn_3).getTag());

        // Enlarging moves the teacher's preview into the big container and makes students show
        // their big player; shrinking reverses both.
        click(t, R.id.video_to_big_view);
        assertEquals(View.GONE, shown(t, R.id.video_view_layout));
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.teacher_big_video)).getChildCount());
        assertEquals(View.VISIBLE, shown(s, R.id.big_video_view_layout));
        click(t, R.id.video_to_small_view);
        assertEquals(View.VISIBLE, shown(t, R.id.video_view_layout));
        assertEquals(View.GONE, shown(s, R.id.big_video_view_layout));

        // The hide button toggles the drawing tools and the camera button together.
        click(t, R.id.btn_hide);
        assertEquals(View.GONE, shown(t, R.id.iv_pencil_icon));
        assertEquals(View.GONE, shown(t, R.id.btn_1));
        click(t, R.id.btn_hide);
        assertEquals(View.VISIBLE, shown(t, R.id.iv_pencil_icon));

        // With the camera off the preview leaves its container within a second, and it returns
        // once the camera is on again.
        click(t, R.id.btn_1); // camera off, then on again
        idleFor(1000);
        assertEquals(0, ((ViewGroup) t.findViewById(R.id.teacher_video)).getChildCount());
        click(t, R.id.btn_1);
        idleFor(1000);
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.teacher_video)).getChildCount());
    }

    @Test
    public void studentWatchesTheTeacherAsHeSetsItAndTheScreenShare() throws Exception {
        Device td = new Device(), sd = new Device();
        SecretLiveRoomActivity t = open(td, 1, room(1));
        idleFor(1000);
        click(t, R.id.btn_2);
        click(t, R.id.video_to_big_view);

        SecretLiveRoomActivity s = open(sd, 4, room(2));
        // The teacher's device is installed again so its channel can answer the new member.
        td.use();
        idle();
        assertEquals(View.GONE, shown(s, R.id.iv_pencil_icon));
        assertEquals(View.VISIBLE, shown(s, R.id.gift_btn_layout));
        assertEquals(View.VISIBLE, shown(s, R.id.big_video_view_layout)); // told on joining: enlarged, rear camera
        assertEquals(PLAY, player(s, R.id.BigPLVideoView).getVideoPath());
        assertFalse(mirrored(s, R.id.BigPLVideoView));
        // The big player is started with the room's stream and is not mirrored.
        assertEquals(ShadowVideoView.START, player(s, R.id.BigPLVideoView).getCurrentVideoState());

        // A third RTM client, never installed in the app, plays the screen-share sender. It logs
        // in under its own id and joins the room's channel with a listener that ignores
        // everything.
        RtmClient pc = new Device().chat.getRtmClient(); // the teacher's screen-share client
        pc.login(null, "1000001", null);
        RtmChannel share = pc.createChannel("secret-room-1", new RtmChannelListener() {
            public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
            }

            public void onMemberJoined(RtmChannelMember member) {
            }

            public void onMemberLeft(RtmChannelMember member) {
            }
        });
        share.join(null);
        RtmMessage m = pc.createMessage();
        // Message type 11 starts a screen share, and students play the share stream of course 1;
        // type 12 ends it and hides the share layout.
        m.setText(new Gson().toJson(new ChannelMessageModel(11, "屏幕共享", "", "王老师", "", 1)));
        share.sendMessage(m, null);
        idle();
        assertEquals(View.VISIBLE, shown(s, R.id.screen_share_layout));
        assertEquals("rtmp://pili-publish.live-host.example/live-hub/secret_screen_share_1", player(s, R.id.ScreenSharePLVideoView).getVideoPath());
        m.setText(new Gson().toJson(new ChannelMessageModel(12, "结束共享", "", "王老师", "", 1)));
        share.sendMessage(m, null);
        share.leave(null);
        pc.logout(null);
        idle();
        assertEquals(View.GONE, shown(s, R.id.screen_share_layout));

        // Closing from the teacher's side and destroying the teacher's room sends a leave message
        // that students show, and stops their big player.
        click(t, R.id.close_room);
        ((ActivityController<?>) opened.get(0)[1]).pause().stop().destroy();
        idle();
        assertTrue(chat(s).contains("王老师：离开房间"));
        assertEquals(ShadowVideoView.STOP, player(s, R.id.BigPLVideoView).getCurrentVideoState());
    }

    /** Puts converted PPT pages after the initial page of a board, as the conversion service does. */
    @SuppressWarnings("unchecked")
    static void pptBoard(String uuid, int pages) throws Exception {
        // Creates a board through its private no-argument constructor and adds one scene per page,
        // named ppt1, ppt2 and so on. Each scene is backed by a 1024 by 768 page image under
        // /upload. The board is then put in the static BOARDS map under the uuid, so a room opened
        // with that uuid finds these scenes. With 2 pages the room shows 3 scenes, the initial one
        // plus two.
        Field f = Room.class.getDeclaredField("BOARDS");
        f.setAccessible(true);
        Constructor<?> k = Class.forName("com.herewhite.sdk.Room$Board").getDeclaredConstructor();
        k.setAccessible(true);
        Object b = k.newInstance();
        for (int p = 1; p <= pages; p++) {
            ((List<Scene>) get(b, "scenes")).add(new Scene("ppt" + p, new PptPage("/upload/ppt" + p + ".png", 1024, 768)));
        }
        ((Map<String, Object>) f.get(null)).put(uuid, b);
    }

    /**
     * Renders the page indicator as current/total, for example "1/3".
     */
    static String page(Activity a) {
        return ((TextView) a.findViewById(R.id.room_scene_current)).getText() + "/" + ((TextView) a.findViewById(R.id.room_scene_counts)).getText();
    }

    @Test
    public void teacherDrawsAndPagesTheWhiteboardAndStudentsFollow() throws Exception {
        pptBoard(board, 2);
        Device td = new Device(), sd = new Device();
        // The teacher enters course 2 with teacher 2 and room 100002; the student uses a copy of
        // that intent with role 2 and the joined flag.
        Intent ti = room(1).putExtra("ecHANEL_ID", 2).putExtra("ecTEACHER_ID", 2).putExtra("ecHANEL", "100002");
        SecretLiveRoomActivity t = open(td, 2, ti);
        SecretLiveRoomActivity s = open(sd, 4, new Intent(ti).putExtra("C_Role", 2).putExtra("ecROOM_IS_JOIN", true));
        td.use();
        assertTrue(post("online/getSecretCourse?id=2").contains("\"isJoin\":true")); // first entry marked on the server
        assertEquals("1/3", page(t));
        assertEquals("1/3", page(s));
        // Students follow the teacher's view and get no drawing tools.
        assertEquals(ViewMode.Follower, get(get(s, "whiteRoom"), "viewMode"));
        assertEquals(View.GONE, shown(s, R.id.iv_pencil_icon));

        // Opening the pencil shows the palette, and picking blue sets the stroke colour to 0, 88,
        // 250. Choosing another tool closes the palette, and each tool button sets its own
        // appliance name.
        click(t, R.id.iv_pencil_icon);
        assertEquals(true, get(t, "isPaletteShow"));
        ((RadioGroup) t.findViewById(R.id.rg_color_group)).check(R.id.rb_blue);
        assertArrayEquals(new int[]{0, 88, 250}, tool(t).getStrokeColor());
        assertEquals("pencil", tool(t).getCurrentApplianceName());
        click(t, R.id.iv_text_icon);
        assertEquals("text", tool(t).getCurrentApplianceName());
        assertEquals(false, get(t, "isPaletteShow"));
        click(t, R.id.iv_eraser_icon);
        assertEquals("eraser", tool(t).getCurrentApplianceName());
        click(t, R.id.iv_move_icon);
        assertEquals("selector", tool(t).getCurrentApplianceName());

        click(t, R.id.delete_ppt); // the initial page stays
        assertEquals("1/3", page(t));
        // Paging shows at once for the teacher but reaches the student only after some idling,
        // here three seconds.
        click(t, R.id.next);
        click(t, R.id.next);
        assertEquals("3/3", page(t));
        assertEquals("1/3", page(s));
        idleFor(3000);
        assertEquals("3/3", page(s));
        // Going back to page 2 and deleting it leaves the initial page and one converted page,
        // shown as 2/2.
        click(t, R.id.previous);
        click(t, R.id.delete_ppt);
        assertEquals("2/2", page(t));

        // The picked image is uploaded and the board gets a URL under the server's upload folder.
        // Requesting the part after the base URL proves the file is there.
        click(t, R.id.iv_picture_icon);
        pickImage(t, 1001);
        final Object tb = get(get(t, "whiteRoom"), "board");
        idleUntil(() -> !((Map<?, ?>) get(tb, "imageUrls")).isEmpty());
        String url = (String) ((Map<?, ?>) get(tb, "imageUrls")).values().iterator().next();
        assertTrue(url, url.startsWith(BaseService.BaseUrl + "upload/"));
        assertTrue(post(url.substring(BaseService.BaseUrl.length())).length() > 0);
        // Clear removes every image from the teacher's board.
        click(t, R.id.iv_clear_icon);
        assertTrue(((Map<?, ?>) get(tb, "images")).isEmpty());

        // Replacing the page with a picked image puts the image on the board and strips the PPT
        // from the second scene.
        click(t, R.id.replace_ppt);
        pickImage(t, 1002);
        idleUntil(() -> !((Map<?, ?>) get(tb, "images")).isEmpty());
        assertNull(((Room) get(t, "whiteRoom")).getScenes()[1].getPpt());
    }

    /**
     * EventBus subscriber that records each ReloadSecretCourseEvent as itself and each
     * MessageEvent as "type:userId", in arrival order, so tests can compare the exact sequence.
     */
    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(ReloadSecretCourseEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(MessageEvent e) {
            got.add(e.getType() + ":" + e.getUserId());
        }
    }

    @Test
    public void chatGiftsHomeworkAndOnlineCount() throws Exception {
        Device td = new Device(), sd = new Device();
        SecretLiveRoomActivity t = open(td, 1, room(1));
        // The online count reads 1 with the teacher alone and 2 on both sides once the student has
        // joined.
        assertEquals("1人", ((TextView) t.findViewById(R.id.room_num)).getText().toString());
        SecretLiveRoomActivity s = open(sd, 4, room(2));
        td.use();
        idle();
        assertEquals("2人", ((TextView) t.findViewById(R.id.room_num)).getText().toString());
        assertEquals("2人", ((TextView) s.findViewById(R.id.room_num)).getText().toString());

        EditText input = s.findViewById(R.id.et_input);
        input.setText("老师好");
        // Sending from the keyboard clears the input and delivers the line to the teacher's chat,
        // prefixed with the sender's name.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals("", input.getText().toString());
        assertTrue(chat(t).contains("小明：老师好"));

        // A flower gift raises the teacher's flower count on the server to 1 once the student's
        // request lands.
        click(s, R.id.gift_btn_layout);
        click(s, R.id.gift_xh);
        idleUntil(() -> post("userV2/getUserDet?userId=1&viewerId=4").contains("\"flower\":1"));
        assertTrue(chat(t).contains("小明："));
        RecyclerView list = t.findViewById(R.id.msg_recycler_view);
        List<?> msgs = (List<?>) get(t, "mMsgList");
        // Gift messages are type 6. Each one is bound by hand to a single view holder of view type
        // 0 to check that it shows an image, so only the last of them stays bound.
        RecyclerView.ViewHolder gift = list.getAdapter().createViewHolder(list, 0);
        for (int i = 0; i < msgs.size(); i++) {
            if (((ChannelMessageModel) msgs.get(i)).getType() == 6) list.getAdapter().bindViewHolder(gift, i);
        }
        assertEquals(View.VISIBLE, gift.itemView.findViewById(R.id.item_msg_img).getVisibility());
        idleFor(1000);
        assertTrue(post("userV2/getUserDet?userId=1&viewerId=4").contains("\"flower\":1")); // the teacher's copy records nothing

        // For homework the picked image is uploaded, and the message that arrives last carries
        // JSON with a "url" field; its first character is dropped so the path is requested
        // relative to the server.
        click(s, R.id.sub_work_layout);
        pickImage(s, 1003);
        idleUntil(() -> chat(t).contains("小明：提交了课堂作业"));
        String data = ((ChannelMessageModel) msgs.get(msgs.size() - 1)).getMsg();
        String url = new Gson().fromJson(data, JsonObject.class).get("url").getAsString();
        assertTrue(post(url.substring(1)).length() > 0);

        // The student closes, and his room is destroyed with the student device installed. Back on
        // the teacher device, the chat shows his leave message and the count drops to 1.
        click(s, R.id.close_room);
        sd.use();
        ((ActivityController<?>) opened.get(1)[1]).pause().stop().destroy();
        td.use();
        idle();
        assertTrue(chat(t).contains("小明：离开房间"));
        assertEquals("1人", ((TextView) t.findViewById(R.id.room_num)).getText().toString());
    }

    @Test
    public void countdownWarnsAndClosesTheRoomAtTheEnd() throws Exception {
        // Creates a 12-minute course starting at the current minute, then finds its id in teacher
        // 1's list by its room name, 200001.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        post("online/createSecretCourse", "userId", 1, "title", "速算", "roomName", "200001", "startTime", start, "duration", 12,
                "isFree", true, "isPublic", true);
        String mine = post("courses/secretCourse?userId=1&page=1&pageSize=10");
        int id = 0;
        for (com.google.gson.JsonElement c : new Gson().fromJson(mine, JsonObject.class).getAsJsonObject("data").getAsJsonArray("list")) {
            if ("200001".equals(c.getAsJsonObject().get("roomName").getAsString())) id = c.getAsJsonObject().get("id").getAsInt();
        }
        Device td = new Device();
        SecretLiveRoomActivity t = open(td, 1, room(1).putExtra("ecHANEL_ID", id).putExtra("ecHANEL", "200001"));
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The timer reads label, then HH:MM:SS, so splitting on spaces and colons gives hours,
        // minutes and seconds in indexes 1 to 3. Idling minutes × 60 + seconds − 600 seconds
        // brings it to ten minutes left; for example, 11:42 gives 702 − 600 = 102 seconds.
        String[] left = ((TextView) t.findViewById(R.id.secret_live_time)).getText().toString().split("[ :]");
        assertEquals("00", left[1]);
        idleFor((Integer.parseInt(left[2]) * 60 + Integer.parseInt(left[3]) - 600) * 1000L);
        assertEquals("距课程结束 00:10:00", ((TextView) t.findViewById(R.id.secret_live_time)).getText().toString());
        // At ten minutes left a warning toast appears. 570 s later, with 30 s left, the closing
        // warning follows, and 31 s after that the end dialog shows and the RTC engine is
        // disconnected.
        assertEquals("距离课程结束还有10分钟", ShadowToast.getTextOfLatestToast());
        idleFor(570_000);
        assertEquals("房间将在30秒后关闭", ShadowToast.getTextOfLatestToast());
        idleFor(31_000);
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(texts(end.getWindow().getDecorView()).contains("课程已结束"));
        assertEquals(Constants.CONNECTION_STATE_DISCONNECTED, td.worker.getRtcEngine().getConnectionState());
        // The confirm button is found among the dialog's touchable views by its text.
        for (View v : end.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                v.performClick();
                break;
            }
        }
        // A short idle lets the confirm click finish the activity; exactly one event was captured
        // from registration to the end.
        idleFor(240);
        assertTrue(t.isFinishing());
        assertEquals(events.got.toString(), 1, events.got.size());
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void teacherReconnectsAndClosesTheRoom() throws Exception {
        Device td = new Device();
        SecretLiveRoomActivity t = open(td, 1, room(1));
        idleUntil(() -> get(t, "whiteRoom") != null);
        Object oldRoom = get(t, "whiteRoom");
        // The whiteboard callbacks are driven by hand. Reconnecting shows a dialog; a disconnect
        // followed by the RTC engine reporting a connection shows the restore toast and builds a
        // new whiteboard room, and that room reporting connected dismisses the dialog.
        RoomCallbacks board = (RoomCallbacks) get(oldRoom, "callbacks");
        board.onPhaseChanged(RoomPhase.reconnecting);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        board.onPhaseChanged(RoomPhase.disconnected);
        td.worker.eventHandler().mRtcEventHandler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 0);
        idle();
        assertEquals("网络已恢复，尝试重新连接！", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> get(t, "whiteRoom") != oldRoom);
        ((RoomCallbacks) get(get(t, "whiteRoom"), "callbacks")).onPhaseChanged(RoomPhase.connected);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        td.worker.eventHandler().mRtcEventHandler.onConnectionLost(); // the push is started again
        idleFor(1000);
        // Splitting with limit −1 keeps trailing empty parts, so the piece count minus one counts
        // every join announcement; two means one announcement after the restart.
        assertEquals(2, chat(t).split("王老师：加入房间", -1).length - 1);

        Events events = new Events();
        EventBus.getDefault().register(events);
        // Closing posts exactly one event and finishes the activity; destroying it disconnects the
        // RTC engine.
        click(t, R.id.close_room);
        EventBus.getDefault().unregister(events);
        assertEquals(1, events.got.size());
        assertTrue(t.isFinishing());
        ((ActivityController<?>) opened.get(0)[1]).pause().stop().destroy();
        assertEquals(Constants.CONNECTION_STATE_DISCONNECTED, td.worker.getRtcEngine().getConnectionState());
    }

    @Test
    public void leavingEarlyOrFailingLeavesTheRoomUsable() throws Exception {
        Device td = new Device(), sd = new Device();
        td.use();
        login(1);
        BaseService.BaseUrl = "http://127.0.0.1:1/"; // the profile can't arrive before the teacher leaves
        ActivityController<SecretLiveRoomActivity> c = Robolectric.buildActivity(SecretLiveRoomActivity.class, room(1)).setup();
        final SecretLiveRoomActivity early = c.get();
        // The wait for mTitle ensures the room exists before it is closed and destroyed.
        idleUntil(() -> get(early, "mTitle") != null);
        early.findViewById(R.id.close_room).performClick();
        c.pause().stop().destroy();
        // The real server is restored after the destroy, and the room still finishes its late
        // profile load; the student's count of one then shows the closed room kept no member in
        // the channel.
        BaseService.BaseUrl = server.url();
        idleUntil(() -> get(early, "stuModel") != null);
        idle();
        SecretLiveRoomActivity s = open(sd, 4, room(2));
        assertEquals("1人", ((TextView) s.findViewById(R.id.room_num)).getText().toString()); // nobody left behind

        click(s, R.id.sub_work_layout);
        BaseService.BaseUrl = "http://127.0.0.1:1/"; // the upload can't reach the server
        pickImage(s, 1003);
        // A failed upload shows an error toast and sends no homework message.
        awaitToast("图片上传错误，请稍后再试!");
        assertFalse(chat(s).contains("提交了课堂作业"));
        BaseService.BaseUrl = server.url();

        // Toasts are reset so that only the next room can produce the network error toast.
        ShadowToast.reset();
        Device other = new Device().use();
        // An unknown course id, 99, makes the room show the network error and never create its
        // timer; the room is recorded so teardown destroys it.
        ActivityController<SecretLiveRoomActivity> u = Robolectric.buildActivity(SecretLiveRoomActivity.class, room(2).putExtra("ecHANEL_ID", 99)).setup();
        opened.add(new Object[]{other, u});
        idleUntil(() -> ShadowToast.showedToast(u.get().getString(R.string.net_error)));
        assertNull(get(u.get(), "timer"));
    }

    @Test
    public void videoGridGivesTheTeacherControlsOnEachTile() throws Exception {
        // Static state sets the grid up for role 1 with uid 7 already holding the pencil; the map
        // is cleared first so earlier entries don't count.
        SCRInteractRoomActivity.cRole = 1;
        SCRInteractRoomActivity.mUidsPencil.clear();
        SCRInteractRoomActivity.mUidsPencil.put(7, true);
        Activity host = start(Activity.class);
        GridVideoViewContainer grid = new GridVideoViewContainer(host);
        host.setContentView(grid);
        HashMap<Integer, SurfaceView> uids = new HashMap<>();
        for (int uid : new int[]{3, 5, 7, 9, 20}) uids.put(uid, new SurfaceView(host));
        // Five surfaces with local uid 20 yield four tiles, the local user first. Measuring and
        // laying out at 400 by 1200 creates the tile views so they can be clicked.
        grid.initViewContainer(host, 20, uids, 400, 300, 20);
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 1200);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(20, grid.getItem(0).mUid); // the local user comes first
        Events events = new Events();
        EventBus.getDefault().register(events);
        View teacher = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("老师", ((TextView) teacher.findViewById(R.id.tv_identity)).getText().toString());
        // Enlarging the first tile posts type 4 for uid 20. Each write click posts 3 for uid 7,
        // which already holds the pencil, and 2 for the others, and closing uid 7's tile adds 1:7
        // right after. The tile order is read from the grid, so the expected list follows it.
        teacher.findViewById(R.id.view_btn_to_big).performClick();
        for (int i = 1; i < 4; i++) {
            View tile = grid.getLayoutManager().findViewByPosition(i);
            assertEquals(View.VISIBLE, tile.findViewById(R.id.video_btn_view).getVisibility());
            tile.findViewById(R.id.view_btn_write).performClick();
            if (grid.getItem(i).mUid == 7) tile.findViewById(R.id.view_btn_close).performClick();
        }
        EventBus.getDefault().unregister(events);
        List<Object> expected = new ArrayList<>();
        expected.add("4:20");
        for (int i = 1; i < 4; i++) {
            int uid = grid.getItem(i).mUid;
            expected.add((uid == 7 ? 3 : 2) + ":" + uid); // a speaking student's pen goes off, others' on
            if (uid == 7) expected.add("1:7");
        }
        assertEquals(expected, events.got);

        // Rebuilding without uid 7 still gives four tiles, none of them for uid 7.
        uids.remove(7);
        grid.initViewContainer(host, 20, uids, 400, 300, 20);
        assertEquals(4, grid.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) assertTrue(grid.getItem(i).mUid != 7);
    }
}
