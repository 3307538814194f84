/*
 * RecyclerView that shows video tiles in a single column. On its first call, initViewContainer
 * creates the adapter and layout manager and binds them. Later calls only reset the adapter's data
 * and redraw. getItem reads back tile data.
 */
package com.telnerel.network.live;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.telnerel.network.live.model.VideoStatusData;

import java.util.HashMap;

/**
 * 视频格子列表，由 GridVideoViewContainerAdapter 显示（最多四格，一列）
 */
public class GridVideoViewContainer extends RecyclerView {

    private GridVideoViewContainerAdapter mAdapter;
    private VideoViewEventListener mEventListener;

    public GridVideoViewContainer(Context context) {
        super(context);
    }

    public GridVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 首次调用创建适配器，之后按 uids 刷新格子；适配器需要所在的 Activity
     */
    public void initViewContainer(Context context, int localUid, HashMap<Integer, SurfaceView> uids, int width, int height, int teacherId) {
        if (mAdapter == null) {
            mAdapter = new GridVideoViewContainerAdapter(activity(), localUid, uids, mEventListener, width, height, teacherId);
            // Stable ids let RecyclerView match tiles by adapter id across notifyDataSetChanged.
            mAdapter.setHasStableIds(true);
            setLayoutManager(new GridLayoutManager(context, 1));
            setAdapter(mAdapter);
        }
        mAdapter.setLocalUid(localUid);
        mAdapter.init(uids, localUid, true, width, height, teacherId);
        // A full refresh rebinds every visible tile after the data reset.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 格子双击的回调，须在首次 initViewContainer 之前设置
     */
    public void setItemEventHandler(VideoViewEventListener listener) {
        mEventListener = listener;
    }

    public VideoStatusData getItem(int position) {
        // Valid only after the first initViewContainer; before that, the adapter is null.
        return mAdapter.getItem(position);
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity is reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
