/*
 * Tints the status bar white, then finds the view with id leftClickLayout and, if the layout has
 * one, makes a click on it close the screen through backFinish. Subclasses can override backFinish
 * to change what back does.
 */
package com.telnerel.framelibrary;

import android.os.Bundle;
import android.view.View;

import com.telnerel.baselibrary.base.BaseFragmentActivity;
import com.telnerel.framelibrary.util.StatusBarUtil;

public abstract class BaseBackActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the tint is set ahead of anything the superclass
        // does.
        StatusBarUtil.statusBarTintColor(BaseBackActivity.this, getResources().getColor(R.color.dialog_white));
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

    @Override
    protected <T extends View> T viewById(int id) {
        return findViewById(id);
    }

    protected void backFinish() {
        finish();
    }
}
