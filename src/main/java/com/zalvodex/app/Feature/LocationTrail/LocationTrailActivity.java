/*
 * Hosts the location-trail screen. It inflates the activity layout and places a new
 * LocationTrailFragment in the container view. It then sets the shared title bar's text and makes
 * its back button close the activity.
 */
package com.zalvodex.app.Feature.LocationTrail;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.oreooo.library.MvpBase.BaseActivity;

public class LocationTrailActivity extends BaseActivity {

    private TextView title;
    private ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_trail);
        // Each launch of this activity creates its own LocationTrailFragment object.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_location_trail,new LocationTrailFragment()).commit();

        // These lookups come after setContentView, so the title-bar views from
        // activity_location_trail exist; called earlier, findViewById would return null.
        this.title = (TextView) findViewById(R.id.title_Title);
        this.title.setText("查看定位轨迹");
        this.backBtn = (ImageView) findViewById(R.id.title_btnBack);
        this.backBtn.setOnClickListener(v -> {
           finish();
        });
    }
}
