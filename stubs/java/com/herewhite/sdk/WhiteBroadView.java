// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.WhiteBroadView: the view a room is shown in.
package com.herewhite.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WhiteBroadView extends FrameLayout {
    public WhiteBroadView(Context context) {
        super(context);
    }

    public WhiteBroadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
