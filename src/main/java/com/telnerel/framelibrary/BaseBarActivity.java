/*
 * Gives refresh screens the same white status-bar tint and back-button wiring. leftClickLayout is
 * looked up through the inherited viewById, and a layout without that view gets no click handler.
 */
package com.telnerel.framelibrary;

import android.os.Bundle;
import android.view.View;

import com.telnerel.framelibrary.refresh.RefreshBaseActivity;
import com.telnerel.framelibrary.util.StatusBarUtil;

public abstract class BaseBarActivity extends RefreshBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.statusBarTintColor(BaseBarActivity.this, getResources().getColor(R.color.dialog_white));
        super.onCreate(savedInstanceState);
        View mLeftClickLayout = viewById(R.id.leftClickLayout);
        if(null!=mLeftClickLayout) {
            mLeftClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backFinish();
                }
            });
        }
    }

    /**
     * The default back action only finishes the activity. Override it to do work first or to block
     * closing.
     */
    protected void backFinish() {
        finish();
    }
}
