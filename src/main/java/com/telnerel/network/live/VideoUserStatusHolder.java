/*
 * Plain view holder for one video tile; its subviews are looked up through itemView.
 */
package com.telnerel.network.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoUserStatusHolder extends RecyclerView.ViewHolder {

    public VideoUserStatusHolder(View itemView) {
        super(itemView);
    }
}
