/*
 * RecyclerView adapter for the small video tiles. It rebuilds its user list from a
 * uid-to-SurfaceView map, leaving out exceptedUid, and overlays optional status and volume maps.
 * Each bind moves the user's SurfaceView into the tile's frame and installs a double-tap listener
 * that reports that user.
 */
package com.telnerel.network.live;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telnerel.network.live.model.VideoStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 小窗视频列表：显示除 exceptedUid（大窗）以外的用户，双击任一小窗回调监听者
 */
public class SmallVideoViewAdapter extends RecyclerView.Adapter<VideoUserStatusHolder> {

    private final Activity mActivity;
    private final VideoViewEventListener mListener;
    private final ArrayList<VideoStatusData> mUsers = new ArrayList<>();
    private int mExceptedUid;

    public SmallVideoViewAdapter(Activity activity, int exceptedUid, HashMap<Integer, SurfaceView> uids, VideoViewEventListener listener) {
        mActivity = activity;
        mListener = listener;
        init(uids, exceptedUid);
    }

    /**
     * Rebuilds from scratch in the map's iteration order, so tile order follows HashMap order, not
     * join order.
     */
    private void init(HashMap<Integer, SurfaceView> uids, int exceptedUid) {
        mExceptedUid = exceptedUid;
        mUsers.clear();
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            // The Integer key is unboxed against the int, so this compares values, not references.
            if (entry.getKey() != exceptedUid) {
                // Status and volume start at 0 until notifyUiChanged overlays them.
                mUsers.add(new VideoStatusData(entry.getKey(), entry.getValue(), 0, 0));
            }
        }
    }

    public int getExceptedUid() {
        return mExceptedUid;
    }

    public void notifyUiChanged(HashMap<Integer, SurfaceView> uids, int exceptedUid, HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume) {
        init(uids, exceptedUid);
        for (VideoStatusData user : mUsers) {
            // Either map may be null; users missing from a map keep 0.
            if (status != null && status.containsKey(user.mUid)) {
                user.mStatus = status.get(user.mUid);
            }
            if (volume != null && volume.containsKey(user.mUid)) {
                user.mVolume = volume.get(user.mUid);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public VideoUserStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout view = new FrameLayout(mActivity);
        int width = parent.getMeasuredWidth();
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                width > 0 ? (int) (width * 0.56) : ViewGroup.LayoutParams.WRAP_CONTENT));
        return new VideoUserStatusHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoUserStatusHolder holder, int position) {
        final VideoStatusData user = mUsers.get(position);
        FrameLayout container = (FrameLayout) holder.itemView;
        SurfaceView target = user.mView;
        // A SurfaceView can have only one parent, so it is detached from its previous tile before
        // being added here.
        if (target.getParent() != null) {
            ((ViewGroup) target.getParent()).removeView(target);
        }
        // Clears whatever a recycled holder still showed from its last position.
        container.removeAllViews();
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each bind creates a new listener that captures this position's user, replacing the
        // recycled holder's old one.
        container.setOnTouchListener(new OnDoubleTapListener(mActivity) {
            @Override
            public void onDoubleTap(View view, MotionEvent e) {
                mListener.onItemDoubleClick(view, user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public long getItemId(int position) {
        VideoStatusData user = mUsers.get(position);
        // Mixes the uid with the view's identity hash, so a user whose SurfaceView is replaced
        // gets a new id.
        return (String.valueOf(user.mUid) + System.identityHashCode(user.mView)).hashCode();
    }
}
