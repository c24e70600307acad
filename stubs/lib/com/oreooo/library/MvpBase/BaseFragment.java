// Stand-in for com.oreooo.library (an MVP base library no registry serves): only what the app calls.
package com.oreooo.library.MvpBase;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Fragment 基类：按 setContentView() 的布局建视图，再交给 init() */
public abstract class BaseFragment extends Fragment {
    /** @return 布局 id，0 为没有视图 */
    public abstract int setContentView();

    public abstract void init(View view, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView() == 0 ? null : inflater.inflate(setContentView(), container, false);
        init(view, savedInstanceState);
        return view;
    }

    public Context getMyContext() {
        return getActivity();
    }
}
