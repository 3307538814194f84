/*
 * Callback that receives the double-tapped tile view and its bound item.
 */
package com.telnerel.network.live;

import android.view.View;

public interface VideoViewEventListener {
    void onItemDoubleClick(View v, Object item);
}
