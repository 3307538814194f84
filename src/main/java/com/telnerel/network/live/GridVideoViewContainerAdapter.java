/*
 * Backs a RecyclerView of live video tiles with a list of VideoStatusData built from a
 * uid-to-SurfaceView map. init merges that map into the list, inserting the local user at the
 * front and dropping users the map no longer holds, and fixes the tile size on its first call or
 * when forced. onBindViewHolder moves each user's SurfaceView into its tile, chooses the visible
 * label and buttons from the teacher id and the static SCRInteractRoomActivity.cRole, and posts
 * MessageEvents on the default EventBus when buttons are tapped. Pencil state lives in the static
 * SCRInteractRoomActivity.mUidsPencil map, and at most four tiles are shown.
 */
package com.telnerel.network.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.network.R;
import com.telnerel.network.activity.mine.scr.SCRInteractRoomActivity;
import com.telnerel.network.event.MessageEvent;
import com.telnerel.network.live.model.VideoStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridVideoViewContainerAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tile size in pixels, shared by every created tile; zero until init first sets it, after
     * which only a forced init changes it.
     */
    protected int mItemWidth;
    protected int mItemHeight;
    

    protected final Context mContext;

    private static final Logger log = LoggerFactory.getLogger(com.telnerel.network.live.GridVideoViewContainerAdapter.class);

    protected final LayoutInflater mInflater;

    /**
     * Adapter positions index straight into this list, and the local user is inserted at index 0.
     */
    private ArrayList<VideoStatusData> mUsers;
    protected final VideoViewEventListener mListener;

    private int mLocalUid;
    private int mTeacherId = 0;

    public GridVideoViewContainerAdapter(Context context, int localUid, HashMap<Integer, SurfaceView> uids,
                                         VideoViewEventListener listener, int localWidth, int localHeight, int teacherId) {
        this.mContext = context;
        // The context must be an Activity, because its inflater is taken through a cast.
        this.mInflater = ((Activity) mContext).getLayoutInflater();
        this.mListener = listener;
        this.mUsers = new ArrayList<>();

        // Set before init because init compares map keys with this field, not with its localUid
        // argument.
        this.mLocalUid = localUid;
        init(uids, localUid, false, localWidth, localHeight, teacherId);

    }

    /**
     * Only updates the field; the list is rewritten to the new uid on the next init call, and
     * tiles read it on their next bind.
     */
    public void setLocalUid(int uid){
        this.mLocalUid = uid;
    }

    public int getLocalUid(){
        return mLocalUid;
    }

    public void init(HashMap<Integer, SurfaceView> uids, int localUid, boolean force, int localWidth, int localHeight, int teacherId) {
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            // Key 0 and the local uid both stand for the local user, whose entry ends up stored
            // under mLocalUid.
            if (entry.getKey() == 0 || entry.getKey() == mLocalUid) {
                boolean found = false;

                for (VideoStatusData user : mUsers) {
                    if (user.mUid == entry.getKey() && user.mUid == 0 || user.mUid == mLocalUid) { // [exception][0]->[localUid]
                        user.mUid = mLocalUid;
                        found = true;
                        break;
                    }
                }

                // Inserted at the front so the local user takes position 0 and is always among the
                // four tiles shown.
                if (!found)
                    mUsers.add(0, new VideoStatusData(mLocalUid, entry.getValue(),
                            0,
                            0));

            } else {
                boolean found = false;

                for (VideoStatusData user : mUsers) {
                    if (user.mUid == entry.getKey()) {
                        found = true;
                        break;
                    }
                }

                // Remote users are appended in HashMap iteration order, which is unspecified; a
                // user already in the list keeps its old SurfaceView even if the map now holds a
                // different one.
                if (!found)
                    mUsers.add(new VideoStatusData(entry.getKey(), entry.getValue(),
                            0,
                            0));
            }
        }
        // Drops users no longer in the map; an entry rewritten to mLocalUid survives if the
        // map has that key or key 0.
        Iterator<VideoStatusData> it = mUsers.iterator();
        while (it.hasNext()) {
            VideoStatusData user = it.next();

            final int uid = user.mUid;
            if (uids.get(uid) == null && !(uid == mLocalUid && uids.get(0) != null)) {
                // Masking prints the uid as unsigned, so -1 is logged as 4294967295.
                log.warn("after_changed move not exited members " + (uid & 0xFFFFFFFFL) + " " + user.mView);

                it.remove();
            }
        }
        // Width is localWidth and height is 56% of it, truncated: 1080 gives 1080 by 604. Later
        // calls without force keep the first size.
        if (force || mItemWidth == 0 || mItemHeight == 0) {
            final int N = uids.size();
            this.mItemWidth = localWidth / 1;
            this.mItemHeight = (int)(mItemWidth*0.56);
        }
        // Unlike the size, the teacher id is replaced on every call.
        this.mTeacherId = teacherId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = mInflater.inflate(R.layout.video_view_container, viewGroup, false);
        // Layout params are overwritten after inflation so each tile gets the stored size; tiles
        // already created keep the size they were given.
        convertView.getLayoutParams().width = mItemWidth;
        convertView.getLayoutParams().height = mItemHeight;

        return new VideoUserStatusHolder(convertView);
    }

    /**
     * A view can have only one parent and addView throws if it already has one, so the SurfaceView
     * is detached first; its parent is expected to be a FrameLayout.
     */
    protected final void stripSurfaceView(SurfaceView view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((FrameLayout) parent).removeView(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final VideoUserStatusHolder myHolder = (VideoUserStatusHolder) viewHolder;
        final VideoStatusData user = getItem(i);
        log.debug("onBindViewHolder " + i + " " + user + " " + myHolder + " " + myHolder.itemView);

        final FrameLayout holder = (FrameLayout) myHolder.itemView;

        final SurfaceView target = user.mView;
        // The same SurfaceView may still sit in another tile from an earlier bind; detaching it
        // lets it move to this one.
        stripSurfaceView(target);

        FrameLayout videoContainer = (FrameLayout) holder.findViewById(R.id.video_view_container);
        videoContainer.addView(target, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Set again on each bind so that a recycled tile reports the user it now shows.
        holder.setOnTouchListener(new OnDoubleTapListener(mContext) {
            @Override
            public void onDoubleTap(View view, MotionEvent e) {
                mListener.onItemDoubleClick(view, user);
            }
        });

        RelativeLayout viewBtn = (RelativeLayout) holder.findViewById(R.id.video_btn_view);

        RelativeLayout switchView = (RelativeLayout) holder.findViewById(R.id.video_switch_view);
        TextView tvIdentity = (TextView) holder.findViewById(R.id.tv_identity);
        // The label and switch button appear only on the teacher's tile and only when cRole is 1;
        // on other tiles the close and pencil buttons show only if the local user is the teacher.
        if (user.mUid == mTeacherId && SCRInteractRoomActivity.cRole == 1){
            tvIdentity.setText("老师");
            tvIdentity.setBackgroundColor(Color.parseColor("#EE3554"));
            tvIdentity.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.VISIBLE);
            viewBtn.setVisibility(View.GONE);
        }else {
            tvIdentity.setVisibility(View.GONE);
            switchView.setVisibility(View.GONE);
            if (mLocalUid == mTeacherId)
                viewBtn.setVisibility(View.VISIBLE);
            else
                viewBtn.setVisibility(View.GONE);
        }

        ImageView ivClose = (ImageView) viewBtn.findViewById(R.id.view_btn_close);

        final ImageView ivWrite = (ImageView) viewBtn.findViewById(R.id.view_btn_write);
        // With no map entry for this uid, the icon is not set here and keeps the image from the
        // layout or from an earlier bind.
        if (SCRInteractRoomActivity.mUidsPencil.get(user.mUid) != null)
        if (SCRInteractRoomActivity.mUidsPencil.get(user.mUid)){
            ivWrite.setImageResource(R.mipmap.zb_b1);
        }else {
            ivWrite.setImageResource(R.mipmap.zb_b);
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//移除互动区
                // Posts code 1 with this tile's uid; the adapter itself does not change its list
                // here.
                EventBus.getDefault().post(new MessageEvent(1, user.mUid));
            }
        });

        ivWrite.setOnClickListener(new View.OnClickListener() {//切换画笔
            @Override
            public void onClick(View v) {
                // A missing entry counts as false: the first tap gives true, posts code 2, shows
                // zb_b1 and stores true; the next tap posts code 3, shows zb_b and stores false.
                boolean isClosePencil = !Boolean.TRUE.equals(SCRInteractRoomActivity.mUidsPencil.get(user.mUid));
                Log.e("LiveRoomActivity", "isClosePencil:" + isClosePencil);
                if (isClosePencil){
                    EventBus.getDefault().post(new MessageEvent(2, user.mUid));
                    ivWrite.setImageResource(R.mipmap.zb_b1);
                }else {
                    EventBus.getDefault().post(new MessageEvent(3, user.mUid));
                    ivWrite.setImageResource(R.mipmap.zb_b);
                }
                SCRInteractRoomActivity.mUidsPencil.put(user.mUid,isClosePencil);
            }
        });

        ImageView ivToBig = (ImageView) switchView.findViewById(R.id.view_btn_to_big);
        ivToBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only on the teacher tile, where switchView is visible; posts code 4
                // with that uid.
                EventBus.getDefault().post(new MessageEvent(4, user.mUid));
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = mUsers.size();
        // With six users only positions 0 to 3 are bound, and the rest stay in the list without a
        // tile.
        if (size >= 4)
            size = 4;
        return size;
    }

    public VideoStatusData getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        VideoStatusData data = mUsers.get(position);
        SurfaceView target = data.mView;

        // Throws when the user's SurfaceView is null instead of returning an id.
        if (target == null)
            throw new NullPointerException("SurfaceView destroyed for user " + data.mUid + " " + data.mStatus + " " + data.mVolume);
        // Joins the uid's decimal text with the view's identity hash and hashes the string: uid 7
        // and identity hash 12345 give "712345".hashCode(), so a new SurfaceView for the same uid
        // gets a new id.
        return (String.valueOf(data.mUid)+System.identityHashCode(target)).hashCode();
    }

}
