/*
 * Base fragment that keeps the attached Context and lets the subclass build its layout. It binds
 * @ViewById fields and @OnClick methods on that layout through ViewUtils, then runs initHeader and
 * activityCreated once the host activity exists.
 */
package com.telnerel.baselibrary.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnerel.baselibrary.ico.ViewUtils;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // Injection searches only the returned view, so annotated ids must be inside the
        // fragment's own layout; a null view binds nothing.
        ViewUtils.inject(view, this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeader();
        activityCreated();
    }

    /**
     * 创建并返回布局
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initHeader();

    /**
     * 所在 Activity 创建完成后调用
     */
    public abstract void activityCreated();
}
