/*
 * Hosts the real-time location screen. onCreate sets the layout first so the container and toolbar
 * views exist, then places a new RealTimeLocationFragment in the container, then sets up the
 * toolbar and its back icon.
 */
package com.zalvodex.app.Feature.RealTimeLocation;

import android.os.Bundle;

import com.zalvodex.app.R;
import com.oreooo.library.MvpBase.BaseActivity;

public class RealTimeLocationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_location);
        // Creates a fresh fragment for this activity instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_real_time_location, new RealTimeLocationFragment()).commit();
        initToolBar(R.id.toolbar_real_time_location, 0);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
    }

}
