/*
 * Plays the teacher's or a student's side of a shared classroom's interactive room and checks the
 * video grid, screen sharing, whiteboard, speaking rights, typed messages and the countdown. Each
 * test opens SCRInteractRoomActivity as TEACHER or as student 1; as the countdown test shows, the
 * last argument is the remaining class time in milliseconds. Other participants are Peer objects
 * that join the RTC channel or the message channel and record each event they receive in got.
 * Assertions compare got entries such as "rtc joined <uid>" or "peer <code> from <uid>" with the
 * room's views. They poll with idleUntil or await because delivery is asynchronous.
 */
package com.telnerel.network.classroom;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerel.network.R;
import com.telnerel.network.activity.mine.scr.SCRInteractRoomActivity;

import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.network.activity.mine.scr.ShareService;

import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interactive room of a shared classroom, with the other devices played by peers on the stand-ins. */
public class InteractRoomTest extends RoomTest {
    @Test
    public void videoGridFollowsTheChannel() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        // At first only the local video has a tile.
        assertEquals(1, tiles(a));
        // Student 1 joins the RTC channel, which adds a second tile and tells the student that the
        // teacher has joined.
        Peer student = peer(1).rtc(channel, 1);
        idleUntil(() -> tiles(a) == 2);
        assertTrue(student.got.contains("rtc joined " + TEACHER));
        RecyclerView grid = a.findViewById(R.id.grid_video_view_container);
        // A double tap on a grid tile moves it to the dock, leaving one tile in each.
        doubleTap(grid.getChildAt(0));
        RecyclerView dock = a.findViewById(R.id.small_video_view_container);
        idle();
        assertEquals(1, tiles(a));
        assertEquals(1, dock.getAdapter().getItemCount());
        // A double tap on the docked tile moves it back and hides the dock's container.
        doubleTap(dock.getChildAt(0));
        idle();
        assertEquals(View.GONE, ((View) dock.getParent()).getVisibility());
        assertEquals(2, tiles(a));
        student.leave();
        idleUntil(() -> tiles(a) == 1);
        assertEquals("《互动课堂》", ((TextView) a.findViewById(R.id.secret_live_title)).getText().toString());
    }

    /**
     * Sends down, up, down and up at (1,1), 60 ms apart and sharing one down time t, so the second
     * down comes 120 ms after the first, well inside the platform's double-tap timeout; each event
     * is recycled after it is dispatched.
     */
    private static void doubleTap(View tile) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 60 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0);
            tile.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void screenShareJoinsTheChannelAsTeacherPlusMillion() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        grant();
        Peer student = peer(1).rtc(channel, 1);
        a.findViewById(R.id.btn_share).performClick();
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(ShareService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a service start, so the test builds ShareService from the
        // recorded intent and starts it itself.
        ServiceController<ShareService> share = Robolectric.buildService(ShareService.class, start).create().startCommand(0, 1);
        // The shared screen joins under its own uid, TEACHER + 1000000 = 1000004, so the student
        // sees a separate participant.
        idleUntil(() -> student.got.contains("rtc joined " + (TEACHER + 1000000)));
        assertEquals("已开启屏幕共享", toast());
        a.findViewById(R.id.btn_share).performClick();
        assertEquals(ShareService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The second click only records a stop, so destroying the controller is what makes the
        // share uid leave the channel.
        share.destroy();
        idleUntil(() -> student.got.contains("rtc left " + (TEACHER + 1000000)));
    }

    @Test
    public void studentsSeeTheSharedScreenFullSize() throws Exception {
        // On the student side, a participant with the share uid fills fl_root; when it leaves,
        // fl_root is hidden again.
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, 1, 2, 3600000);
        Peer screen = peer(TEACHER + 1000000).rtc(channel, TEACHER + 1000000);
        idleUntil(() -> a.findViewById(R.id.fl_root).getVisibility() == View.VISIBLE);
        screen.leave();
        idleUntil(() -> a.findViewById(R.id.fl_root).getVisibility() == View.GONE);
    }

    @Test
    public void sharedWhiteboardWithToolsAndPptPages() throws Exception {
        // Makes the room's whiteboard hold a two-slide PPT, and three scenes are expected with it.
        slides = 2;
        SCRInteractRoomActivity b = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        TextView counts2 = b.findViewById(R.id.room_scene_counts), current2 = b.findViewById(R.id.room_scene_current);
        idleUntil(() -> "3".equals(counts2.getText().toString()));
        b.findViewById(R.id.next).performClick();
        idle();
        assertEquals("2", current2.getText().toString());
        b.findViewById(R.id.delete_ppt).performClick();
        idle();
        // Deleting the PPT page drops the scene count from 3 to 2.
        assertEquals("2", counts2.getText().toString());
        b.findViewById(R.id.iv_pencil_icon).performClick();
        // The palette slides in by animation, so the clock runs 700 ms before its offset is
        // checked.
        idleFor(700);
        assertTrue(b.findViewById(R.id.ll_palette).getTranslationX() > 0);
        ((RadioButton) b.findViewById(R.id.rb_blue)).setChecked(true);
        b.findViewById(R.id.iv_text_icon).performClick();
        b.findViewById(R.id.iv_eraser_icon).performClick();
        b.findViewById(R.id.iv_clear_icon).performClick();
        b.findViewById(R.id.iv_picture_icon).performClick();
        Intent picker = shadowOf(b).getNextStartedActivity();
        ArrayList<ImageEntity> images = new ArrayList<>();
        images.add(new ImageEntity("图片.png", image().getPath(), 0));
        // Answers the picker with one ImageEntity under the EXTRA_RESULT key, as the picker
        // activity would return it.
        shadowOf(b).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", images));
        idleUntil(() -> "开始上传图片！".equals(toast()));
        idleFor(2000);
        // After two more seconds the upload toast is still the latest, so no later toast replaced
        // it.
        assertEquals("开始上传图片！", toast());
    }

    @Test
    public void teacherCameraMicSwitchHideAndEnlarge() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        // The student joins only the message channel, so it receives the teacher's layout messages
        // but no video.
        Peer student = peer(1).channel(channel);
        roomSettles();
        a.findViewById(R.id.btn_1).performClick();
        // btn_1 has no tag after the click, while btn_3 is tagged TRUE.
        assertEquals(null, a.findViewById(R.id.btn_1).getTag());
        a.findViewById(R.id.btn_3).performClick();
        assertEquals(Boolean.TRUE, a.findViewById(R.id.btn_3).getTag());
        a.findViewById(R.id.btn_2).performClick();
        a.findViewById(R.id.btn_hide).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.iv_pencil_icon).getVisibility());
        // btn_hide toggles the whiteboard tools: the first click hides the pencil and the second
        // shows it.
        a.findViewById(R.id.btn_hide).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_pencil_icon).getVisibility());
        tileButton(a, 0, R.id.view_btn_to_big);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.big_video_view_layout).getVisibility());
        a.findViewById(R.id.video_to_small_view).performClick();
        idleUntil(() -> student.got.size() == 3);
        // The student receives the camera switch, the enlarge and the return to the normal layout,
        // in the order they were clicked.
        assertEquals("[channel 10 后置摄像头, channel 7 放大视频, channel 8 默认视频]", student.got.toString());
        assertEquals(View.GONE, a.findViewById(R.id.big_video_view_layout).getVisibility());
    }

    @Test
    public void raisedHandsInboxStudentListAndOneSpeaker() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        Peer one = peer(1), two = peer(2);
        roomSettles();
        one.toPeer(TEACHER, 1, "举手");
        idleUntil(() -> "学生1举手了！".equals(toast()));
        a.showRightView(a.findViewById(R.id.my_msg));
        DrawerLayout drawer = a.findViewById(R.id.live_room_dl);
        View navi = a.findViewById(R.id.navi_right_view);
        // Opening without animation leaves the drawer fully open at once.
        drawer.openDrawer(navi, false); // Robolectric draws no frames, so the slide is finished here
        RecyclerView inbox = a.findViewById(R.id.right_view_msg_recycler_view);
        // Measuring and laying out the list makes it create view holders; without this
        // findViewHolderForAdapterPosition finds none.
        inbox.measure(0, 0);
        inbox.layout(0, 0, 1080, 2000);
        // Picking the raised hand sends student 1 code 7, and closing the drawer is followed by
        // code 10.
        inbox.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_pick_him_speak).performClick();
        await(() -> one.got.contains("peer 7 from " + TEACHER));
        drawer.closeDrawer(navi, false);
        await(() -> one.got.contains("peer 10 from " + TEACHER));
        one.rtc(channel, 1);
        a.showRightView(a.findViewById(R.id.my_student));
        TextView title = a.findViewById(R.id.right_view_title);
        idleUntil(() -> "学生 人数：2".equals(title.getText().toString()));
        RecyclerView list = a.findViewById(R.id.right_view_stu_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // A second speaker is refused with a toast while student 1 speaks, and student 2 receives
        // nothing.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_pick_him_speak).performClick();
        assertEquals("最多只能同时邀请1个学生发言哦", toast());
        assertTrue(two.got.isEmpty());
    }

    @Test
    public void teacherModeratesTheSpeaker() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        Peer one = peer(1).rtc(channel, 1);
        idleUntil(() -> tiles(a) == 2);
        // Marks student 1 in the static pen map as already holding the pen before the write button
        // is pressed.
        SCRInteractRoomActivity.mUidsPencil.put(1, true);
        tileButton(a, tileOf(a, 1), R.id.view_btn_write);
        tileButton(a, tileOf(a, 1), R.id.view_btn_write);
        tileButton(a, tileOf(a, 1), R.id.view_btn_close);
        await(() -> one.got.size() >= 4);
        // The two write clicks send 4 and then 5, and the close click sends 8, all after the RTC
        // join event.
        assertEquals("[rtc joined 4, peer 4 from 4, peer 5 from 4, peer 8 from 4]", one.got.toString());
        idleFor(1000);
        // One second after the close, the student's tile is gone.
        assertEquals(1, tiles(a));
    }

    @Test
    public void studentObeysTheTeacherAndRaisesAHand() throws Exception {
        // Opened as student 1, so the whiteboard pencil starts hidden.
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, 1, 2, 3600000);
        Peer teacher = peer(TEACHER).rtc(channel, TEACHER);
        roomSettles();
        assertEquals(View.GONE, a.findViewById(R.id.iv_pencil_icon).getVisibility());
        a.onRaiseHands(a.findViewById(R.id.iv_raise_hands));
        // A second raise-hand call right after the first must not reach the teacher again; the
        // last line checks for exactly one.
        a.onRaiseHands(a.findViewById(R.id.iv_raise_hands));
        idleUntil(() -> teacher.got.contains("peer 1 from 1"));
        // Code 7 from student 3 rather than from the teacher is ignored, so the pencil stays
        // hidden.
        peer(3).toPeer(1, 7, "邀请发言");
        idleFor(1100);
        assertEquals(View.GONE, a.findViewById(R.id.iv_pencil_icon).getVisibility());
        teacher.toPeer(1, 7, "邀请发言");
        idleFor(1100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_pencil_icon).getVisibility());
        // Once allowed to speak, the student joins the RTC channel, and code 8 later makes it
        // leave.
        idleUntil(() -> teacher.got.contains("rtc joined 1"));
        teacher.toPeer(1, 4, "关闭手写笔");
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.white_tool_layout).getVisibility());
        teacher.toPeer(1, 5, "打开手写笔");
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.white_tool_layout).getVisibility());
        teacher.toPeer(1, 8, "关闭发言");
        idleFor(1100);
        assertEquals(View.GONE, a.findViewById(R.id.iv_pencil_icon).getVisibility());
        idleUntil(() -> teacher.got.contains("rtc left 1"));
        assertEquals(1, java.util.Collections.frequency(teacher.got, "peer 1 from 1"));
    }

    @Test
    public void lateJoinerGetsTheTeachersLayoutAndCamera() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        roomSettles();
        a.findViewById(R.id.btn_2).performClick();
        // The teacher switches the camera and enlarges a tile before the late peer joins the
        // message channel.
        tileButton(a, 0, R.id.view_btn_to_big);
        Peer late = peer(2).channel(channel);
        idle();
        late.toChannel(1, "加入房间");
        idleUntil(() -> late.got.size() == 2);
        // After the late peer announces itself with code 1, it gets the enlarged layout first and
        // then the camera state, the reverse of the order in the live-change test.
        assertEquals("[channel 7 放大视频, channel 10 后置摄像头]", late.got.toString());
    }

    @Test
    public void typedTextGoesToTheTeacher() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        roomSettles();
        EditText input = a.findViewById(R.id.et_input);
        input.setText("第三题");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // Typed text is shown back as a toast with a custom TextView, and the tools stay visible.
        assertEquals("第三题", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.white_tool_layout).getVisibility());
    }

    @Test
    public void countdownWarnsAndClosesTheRoom() throws Exception {
        // The 601000 ms class length is 10 minutes and 1 second.
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 601000);
        idleFor(1000);
        // After one second 600000 ms remain, which gives the ten-minute warning; the label may
        // read 10:00 or 09:5x.
        assertEquals("距离课程结束还有10分钟", toast());
        assertTrue(((TextView) a.findViewById(R.id.secret_live_time)).getText().toString().matches("距课程结束 00:(10:00|09:5\\d)"));
        // Another 570000 ms leaves about 30 seconds, which brings the closing notice.
        idleFor(570000);
        assertEquals("房间将在30秒后关闭", toast());
        idleFor(31000);
        // When the time runs out a dialog appears, and confirming it finishes the activity.
        click(dialog(), "确定");
        idleFor(300);
        assertTrue(a.isFinishing());
    }
}
