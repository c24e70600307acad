/*
 * Shows a Baidu MapView with a two-tab bar and date and user buttons. onCreateView inflates the
 * layout, then initMap configures the map and creates a BMapUtil, then initView adds the tabs and
 * attaches a date picker to the start button; each step toasts its own failures, prefixed with the
 * fragment tag. The resume, pause, state-saving and destroy overrides forward to the MapView, each
 * behind a null check because onDestroyView clears mMapView. getTAG reads the tag string once and
 * caches it in a static field shared by all instances.
 */
package com.zalvodex.app.Feature.LocationTrail;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;
import com.zalvodex.app.Feature.View.DataPicker;
import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AMapUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BMapUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationTrailFragment extends Fragment {

    private TabLayout mTabLayout;
    private Button mDateBtnStart;
    private Button mDateBtnEnd;
    private Button mUserBtn;
    /**
     * Created in initMap around the map view; onDestroyView stops its location updates before the
     * map is destroyed.
     */
    private BMapUtil mBMapUtil;
    private MapView mMapView;
    private AMapUtil mAMapUtil;
    /**
     * Static, so the value cached by getTAG is shared by every instance and survives the view
     * being recreated.
     */
    private static String TAG;
    private LinearLayout controlLayout;

    /**
     * Holder idiom: the JVM loads this nested class, and so creates Instance, only on the first
     * getInstance call, which gives lazy, thread-safe creation of one shared fragment.
     */
    private static class LocationTrailFragmentHolder{
        private static LocationTrailFragment Instance = new LocationTrailFragment();
    }

    /**
     * Returns the same fragment object on every call, whereas LocationTrailActivity builds a new
     * fragment with the constructor.
     */
    public static LocationTrailFragment getInstance(){
        return LocationTrailFragmentHolder.Instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_location_trail,container,false);
            initMap(view);
            initView(view);
        }catch(Exception ex){
            AppUtil.Toast(getContext(),getTAG() + getString(R.string.OnCreateView),ex);
            view = null;
        }
        return view;

    }

    private void initMap(View view) {
        try {
            mMapView = (MapView) view.findViewById(R.id.mapView);
            mMapView.showZoomControls(false);
            mMapView.showScaleControl(false);
            // Hide the map's built-in control at child index 1
            View child = mMapView.getChildAt(1);
            // The type check makes sure only an image or zoom control at that index is hidden;
            // INVISIBLE still keeps its layout space.
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
            // Built only after the map view is found and configured; if an earlier call throws,
            // mBMapUtil stays null, which onDestroyView checks for.
            mBMapUtil = new BMapUtil(getContext(), mMapView);
        }catch(Exception ex){
            AppUtil.Toast(getContext(),getTAG() + getString(R.string.InitMapFailure),ex);
        }
    }

    private void initView(View view) {
        try {
            mTabLayout = (TabLayout)view.findViewById(R.id.tab_location_trail);
            controlLayout = (LinearLayout) view.findViewById(R.id.control_layout);

            mDateBtnStart = (Button) view.findViewById(R.id.btn_date_start);
            mDateBtnEnd = (Button) view.findViewById(R.id.btn_date_end);
            mUserBtn = (Button) view.findViewById(R.id.btn_user_choose);
            // Tabs are added in this order, so position 0 is the location view and position 1 is
            // the trail view.
            mTabLayout.addTab(mTabLayout.newTab().setText("查看位置"));
            mTabLayout.addTab(mTabLayout.newTab().setText("查看轨迹"));

            mDateBtnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Created per click and captured by the callback, so the picker's starting
                    // value and the button text use the same yyyy-MM-dd pattern.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    DataPicker picker = new DataPicker(getActivity(), "123", new DataPicker.ResultHandler() {
                        @Override
                        public void handle(Date time) { // 回调接口，获得选中的时间

                            mDateBtnStart.setText(sdf.format(time));
                        }
                    }, "1990-01-01", "2110-12-30"); // 日期范围
                    picker.showSpecificTime(false); // 不显示时和分
                    picker.setIsLoop(true); // 允许循环滚动
                    picker.setCancelable(true);
                    picker.setYear_cut("年");
                    picker.setMonth_cut("月");
                    picker.setDay_cut("日");
                    // The picker opens on today's date; each selection replaces the start button's
                    // text with the chosen day as year-month-day digits.
                    picker.show(sdf.format(new Date()));
                }
            });

        } catch(Exception ex){
            AppUtil.Toast(getContext(),getTAG() + getString(R.string.InitViewFailure),ex);
        }
    }

    /**
     * Removes every child of the control layout; initView must have set controlLayout first, or
     * the null dereference is caught and toasted.
     */
    private void initControl() {
        try {
            controlLayout.removeAllViews();
        }catch(Exception ex){
            AppUtil.Toast(getContext(),getTAG() + getString(R.string.InitControlFailure),ex);
        }
    }

    @Override
    public void onDestroyView(){
        // Location updates stop before the map is destroyed, and the field is then nulled so the
        // later lifecycle callbacks skip the map.
        if(mMapView!=null) {
            if (mBMapUtil != null) {
                mBMapUtil.stopLocation();
            }
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        if(mMapView!=null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        if(mMapView!=null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时必须调用mMapView. onSaveInstanceState (outState)
        if(mMapView!=null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    private void getSearchParameter(){

    }

    private void searchData(){

    }

    /**
     * Reads the string resource only while the cached tag is empty, so later calls return the
     * static value; getString needs the fragment attached to a context.
     */
    public String getTAG() {
        if(StringUtil.isEmpty(TAG)){
            TAG = getString(R.string.LocationTrailFragment);
        }
        return TAG;
    }
}
