package com.zalvodex.app.Feature.RealTimeLocation;

import android.os.Bundle;

import com.zalvodex.app.R;
import com.oreooo.library.MvpBase.BaseActivity;

public class RealTimeLocationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_location);
        // Uses the single shared fragment from getInstance, so recreating the activity reattaches
        // the same fragment object.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_real_time_location, RealTimeLocationFragment.getInstance()).commit();
        initToolBar(R.id.toolbar_real_time_location, 0);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
    }

}
