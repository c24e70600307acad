/*
 * Shows a salesperson's visit sign-in records on a Baidu map, either as plain location pins or as
 * a numbered route joined by a line, chosen by tab. Startup maps the view, builds filter controls
 * from the cached sign controls for trailId, and runs a first query for the current day. Each
 * filter change rebuilds the parameters from the shared searchControls list and posts them to the
 * sign-record endpoint. The response is turned into BDLocation points in trailList, and setMapView
 * redraws from that list. A tab switch redraws from the same list without querying again.
 */
package com.zalvodex.app.Feature.Sign.Trail;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.zalvodex.app.Feature.Sign.SignControl;
import com.zalvodex.app.Feature.Sign.SignMode;
import com.zalvodex.app.Feature.Sign.SignParameter;
import com.zalvodex.app.Feature.Sign.SignRecord;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BMapUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.MvpBase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The map view's lifecycle calls are forwarded from the matching activity callbacks further down.
 */
public class LocationTrailActivity extends BaseActivity {
    private MapView mMapView;
    private BMapUtil mBMapUtil;
    private String trailId;
    private String trailName;
    /**
     * Receives one BillItem for every cached sign control, including those later skipped for
     * having no control type.
     */
    private List<BillItem> apiConfig = new ArrayList<>();
    /**
     * Shared list handed to every filter control through setControls. getSearchParameter reads its
     * controls back when it builds the query.
     */
    private List<Control> searchControls = new ArrayList<>();
    private LinearLayout controlLayout;
    private TabLayout mTabLayout;
    private Button mDateBtnStart;
    private Button mDateBtnEnd;
    private Button mUserBtn;
    /**
     * apiStartDate and apiEndDate are both built from the single attendance-date item and become
     * the two ends of one between filter. userControl is the control whose mark is 用户.
     */
    private Control apiStartDate, apiEndDate, userControl;
    /**
     * Formats the date range sent to the server and the button captions. Both ends are sent as
     * yyyy-MM-dd plus a fixed time part.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Points of the last successful query, in response order. setMapView draws from it, and the
     * tab listener reuses it.
     */
    private List<BDLocation> trailList = new ArrayList<>();
    /**
     * Static, so it is filled once from a string resource by getTAG and then shared by every
     * instance.
     */
    private static String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_location_trail);
            trailId = getIntent().getStringExtra("TrailId");
            trailName = getIntent().getStringExtra("TrailName");
            //初始化控件
            initMap();
            // Order matters. initMap creates mBMapUtil, which searchData clears at once. init
            // looks up controlLayout, which initControl fills. The first query needs the controls,
            // and the date controls are set to today.
            init();
            initControl();
            searchData(getSearchParameter());
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     * Each step that fails is reported in a toast instead of being thrown, so onCreate carries on
     * with the later steps.
     */
    private void initMap() {
        try {
            //获取地图控件引用
            mMapView = (MapView) findViewById(R.id.mapView);
            mMapView.showZoomControls(false);// 设置是否显示缩放控件
            mMapView.showScaleControl(false);// 设置是否显示比例尺控件
            // Beyond the zoom and scale controls turned off above, the map's second child view is
            // hidden when it is an ImageView or ZoomControls.
            View child = mMapView.getChildAt(1);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            } //初始化地图工具类
            mBMapUtil = new BMapUtil(this, mMapView);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitMapFailure), e);
        }
    }

    /**
     * The date and user buttons only show captions (today, today, current user name). The
     * filtering itself is done by the controls that initControl adds to controlLayout.
     */
    private void init() {
        try {
            TextView title = (TextView) findViewById(R.id.title_Title);
            ImageView back = (ImageView) findViewById(R.id.title_btnBack);
            mTabLayout = (TabLayout) findViewById(R.id.tab_location_trail);
            controlLayout = (LinearLayout) findViewById(R.id.control_layout);
            mDateBtnStart = (Button) findViewById(R.id.btn_date_start);
            mDateBtnEnd = (Button) findViewById(R.id.btn_date_end);
            mUserBtn = (Button) findViewById(R.id.btn_user_choose);

            title.setText(trailName);


            //返回按钮事件，关闭当前页面
            back.setOnClickListener(v -> finish());

            //初始化tab
            mTabLayout.addTab(mTabLayout.newTab().setText("查看位置"));
            // Tab positions drive setMapView: position 0 draws plain location pins, and position 1
            // draws numbered markers plus a route line.
            mTabLayout.addTab(mTabLayout.newTab().setText("查看轨迹"));
            mDateBtnStart.setText("起：" + dateFormat.format(new Date()));
            mDateBtnEnd.setText("终：" + dateFormat.format(new Date()));
            mUserBtn.setText("业务员：" + CacheUtil.getCurrentErpUser().getUserName());

            // Only a new selection redraws. It reuses trailList as it is and does not query again.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setMapView();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    /**
     * Clears controlLayout first, then builds one view per cached control for trailId. If the
     * cache returns null, no filter controls exist and the query carries only the date and
     * visit-mode conditions.
     */
    private void initControl() {
        try {
            //初始化控件
            controlLayout.removeAllViews();
            List<SignControl> signControl = CacheUtil.getSignControl(trailId);
            if (signControl != null) {
                for (SignControl control : signControl) {
                    BillItem<SignControl> item = BillItem.createBill(control);
                    apiConfig.add(item);
                    // The attendance-date item gets two date controls, labelled 起 and 终, both set
                    // to today. Neither is passed to BindTrailControl, so their own listeners
                    // below decide when to query.
                    if (item.getMarkName().equals("考勤日期")) {
                        apiStartDate = new ControlDate(LocationTrailActivity.this, item, true);
                        apiStartDate.setSticker(true);
                        apiStartDate.setLabel("起");
                        apiStartDate.setReadOnly(false);
                        apiStartDate.createItemView(controlLayout);
                        apiStartDate.setDate(new Date());
                        ((LinearLayout.LayoutParams) apiStartDate.getView().getLayoutParams()).setMargins(0, DensityUtil.dipToPx(LocationTrailActivity.this, 5), 0, DensityUtil.dipToPx(LocationTrailActivity.this, 2));
                        apiStartDate.setControls(searchControls);

                        apiEndDate = new ControlDate(LocationTrailActivity.this, item, true);
                        apiEndDate.setSticker(true);
                        apiEndDate.setLabel("终");
                        apiEndDate.setReadOnly(false);
                        apiEndDate.createItemView(controlLayout);
                        apiEndDate.setDate(new Date());
                        ((LinearLayout.LayoutParams) apiEndDate.getView().getLayoutParams()).setMargins(0, DensityUtil.dipToPx(LocationTrailActivity.this, 5), 0, DensityUtil.dipToPx(LocationTrailActivity.this, 2));
                        apiEndDate.setControls(searchControls);

                        // Before querying, the new start date is compared with the current end
                        // date. A start later than the end shows a toast and sends no request,
                        // even though the control keeps the new value.
                        apiStartDate.setOnValueChangeCodeListener(control1 -> {
                            if(apiEndDate.getValue() != null&&((Date)apiEndDate.getValue()).compareTo((Date)control1.getValue())<0){
                                AppUtil.Toast(LocationTrailActivity.this,"起始日期不能小于结束日期！");
                            }else{
                                searchData(getSearchParameter());
                            }
                        });
                        // Mirror check for the end control: an end earlier than the current start
                        // shows a toast instead of querying.
                        apiEndDate.setOnValueChangeCodeListener(control1 -> {
                            if(apiStartDate.getValue() != null&&((Date)apiStartDate.getValue()).compareTo((Date)control1.getValue())>0){
                                AppUtil.Toast(LocationTrailActivity.this,"结束日期不能大于起始日期！");
                            }else{
                                searchData(getSearchParameter());
                            }

                        });
                    } else {
                        // Items without a control type get no view and no listener, but they stay
                        // in apiConfig.
                        if (StringUtil.isEmpty(item.getControlType())) {
                            continue;
                        }
                        item.setVisible(true);
                        // Only the four listed type names get a real control. Select and Com
                        // controls also get infoDataListener, which supplies their bill context
                        // through getInfo.
                        Control viewControl = new Control();
                        switch (item.getControlType()) {
                            case "ControlDate":
                                viewControl = new ControlDate(LocationTrailActivity.this, item, true);
                                viewControl.setSticker(true);
                                viewControl.createItemView(controlLayout);
                                break;
                            case "ControlText":
                                viewControl = new ControlEdit(LocationTrailActivity.this, item, true);
                                viewControl.setSticker(true);
                                viewControl.createItemView(controlLayout);
                                break;
                            case "ControlSelect":
                                viewControl = new ControlSelect(LocationTrailActivity.this, item, true);
                                viewControl.setSticker(true);
                                ((ControlSelect) viewControl).createItemView(controlLayout, trailId, trailName, infoDataListener);
                                break;
                            case "ControlCom":
                                viewControl = new ControlCom(LocationTrailActivity.this, item, true);
                                viewControl.setSticker(true);
                                ((ControlCom) viewControl).createItemView(controlLayout, infoDataListener);
                                break;
                        }
                        ((LinearLayout.LayoutParams) viewControl.getView().getLayoutParams()).setMargins(0, DensityUtil.dipToPx(LocationTrailActivity.this, 5), 0, DensityUtil.dipToPx(LocationTrailActivity.this, 2));
                        viewControl.setControls(searchControls);
                        // Connects the new control's value-change listener so that edits start a
                        // new query, and presets the user filter.
                        BindTrailControl(viewControl);
                    }
                }

            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), e);
        }
    }

    /**
     * Lets select and com controls get their context: the trail id and name, plus the identity of
     * the asking control.
     */
    OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);

    /**
     * Redraws everything from trailList: clears the map, fits a bounding box, optionally draws the
     * route, places one marker per point, then centres the map.
     */
    private void setMapView() {
        try {
            //清除地图上标记
            mBMapUtil.clear();
            BDLocation center = new BDLocation();
            Float zoom = 14f;
            // minL and maxL hold longitudes, and minB and maxB hold latitudes.
            Double minL = 0.0, maxL = 0.0, maxB = 0.0, minB = 0.0;
            for (BDLocation l : trailList) {
                // The first point seeds the box; it is recognised by both longitude bounds still
                // being zero. With an empty list all four stay 0, so the centre is (0, 0) and the
                // span is 0.
                if (minL == 0 && maxL == 0) {
                    minL = l.getLongitude();
                    maxL = l.getLongitude();
                    maxB = l.getLatitude();
                    minB = l.getLatitude();
                } else {
                    if (l.getLongitude() < minL) {
                        minL = l.getLongitude();
                    }
                    if (l.getLongitude() > maxL) {
                        maxL = l.getLongitude();
                    }
                    if (l.getLatitude() > maxB) {
                        maxB = l.getLatitude();
                    }
                    if (l.getLatitude() < minB) {
                        minB = l.getLatitude();
                    }
                }
            }

            // The names are swapped: centerLat is the longitude midpoint and centerLng is the
            // latitude midpoint, and each is stored under the matching setter below. Example:
            // points at (lng 116.30, lat 39.90) and (lng 116.40, lat 39.98) give a centre of lng
            // 116.35, lat 39.94.
            Double centerLat = (minL + maxL) / 2;
            Double centerLng = (maxB + minB) / 2;

            Double maxLatlng = maxL - minL;
            Double maxLnglat = maxB - minB;

            // The larger span in degrees picks the zoom. In the example the spans are 0.10 and
            // 0.08, so 0.10 goes to getZoomByLength and replaces the 14 set above.
            Double maxDistance = Math.max(maxLatlng, maxLnglat);

            zoom = mBMapUtil.getZoomByLength(maxDistance);

            center.setLatitude(centerLng);
            center.setLongitude(centerLat);

            // A route needs at least two points and the trail tab. A single point shows only its
            // marker.
            if (trailList.size() > 1 && mTabLayout.getSelectedTabPosition() == 1) {
                //添加线路
                mBMapUtil.addBDLine(trailList, 10, 0xAA3C9CFF, zoom, null);
            }

            for (BDLocation l : trailList) {
                BitmapDescriptor mBitmapDescriptor;
                // On the trail tab each marker gets its 1-based position in trailList, found with
                // indexOf. The list is searched once per point, so the cost grows with the square
                // of the point count.
                if (mTabLayout.getSelectedTabPosition() == 0) {
                    mBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark);
                } else {
                    View shopLayout = LayoutInflater.from(this).inflate(R.layout.map_mark_bg, null);
                    ((TextView) shopLayout.findViewById(R.id.mark_name)).setText((trailList.indexOf(l) + 1) + "");
                    mBitmapDescriptor = BitmapDescriptorFactory.fromView(shopLayout);
                }
                mBMapUtil.addBDMarker(l, mBitmapDescriptor, zoom, false);
            }
            //缩放指定的过程等级
            mBMapUtil.setCenter(center);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetMapViewFailure), e);
        }
    }

    /**
     * Builds one AND group of conditions: one per filled-in filter control, then the date range,
     * then the fixed visit-mode condition. The group is wrapped in a one-item list. If an
     * exception occurs, null is returned and passed on to searchData as the request content.
     */
    private List<SignParameter> getSearchParameter() {
        try {
            List<SignParameter> parameters = new ArrayList<>();
            SignParameter parameter = new SignParameter();
            // The outer parameter only carries the and symbol. The individual conditions are added
            // to it as items.
            parameter.setSymbol("and");
            for (Control control : searchControls) {
                Object defValue;
                // An empty required control falls back to its default value. Controls that still
                // have no value add no condition.
                if(control.getValue() == null && control.isNotNull() && control.getDefValue() != null){
                    defValue = control.getDefValue();
                }else
                    defValue = control.getValue();
                // The two date controls are skipped here because they are combined into the single
                // between condition after the loop.
                if (defValue == null) {
                } else if (control == apiStartDate || control == apiEndDate) {

                } else {
                    SignParameter item = new SignParameter();
                    item.setValue(defValue.toString());
                    item.setDateType(control.getDataType());
                    item.setName(control.getName());
                    // Text-type controls match with like; every other type, select and com
                    // included, matches with equals.
                    switch (control.getItem().getControlType()) {
                        case "ControlEdit":
                        case "ControlText":
                            item.setSymbol("like");
                            break;
                        default:
                            item.setSymbol("=");
                            break;
                    }
                    parameter.addItem(item);
                }
            }
            // The range covers whole days: the start day from 00:00:00.000 through the end day at
            // 23:59:59.999, typed DateTime and named after the start control's field. It is added
            // only when the attendance-date item was found.
            if (apiStartDate != null && apiEndDate != null) {
                parameter.addItem(new SignParameter(
                        apiStartDate.getName(),
                        "between",
                        dateFormat.format(apiStartDate.getValue()) + " 00:00:00.000",
                        dateFormat.format(apiEndDate.getValue()) + " 23:59:59.999",
                        "DateTime"));
            }

            // Every query is limited to records of the Visit sign mode, whatever the other filters
            // are.
            parameter.addItem(new SignParameter(SignMode.Visit.getColumn(), "=", SignMode.Visit.getValue().toString()));

            parameters.add(parameter);
            return parameters;
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), e);
            return null;
        }
    }

    /**
     * Always returns a BillParameter. On an exception it may be only partly filled. The bill id
     * and the info id are both trailId.
     */
    private BillParameter getInfo(Control control) {
        BillParameter billParameter = new BillParameter();
        try {
            //表单基础内容
            billParameter.setBillId(trailId);
            billParameter.setBillName(trailName);
            billParameter.setInfoId(trailId);
            billParameter.setInfoName(trailName);
            if (control != null) {
                billParameter.setControlId(control.getControlId());
                billParameter.setControlMark(control.getMark());
                billParameter.setControlType(control.getControlType());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return billParameter;
    }

    /**
     * Replaces trailList with a new list, not clearing the old one, converts each record's
     * longitude and latitude into a BDLocation, then redraws.
     */
    private void getGatherTrail(List<SignRecord> signRecords) {
        try {
            trailList = new ArrayList<>();
            if (signRecords != null) {
                for (SignRecord record : signRecords) {
                    //创建一个百度地图坐标对象
                    BDLocation c = new BDLocation();
                    c.setLongitude(record.getLongitude());
                    c.setLatitude(record.getLatitude());
                    trailList.add(c);
                }
            }
            setMapView();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetGatherTrailFailure), e);
        }
    }

    /**
     * Clears the map before the request is sent, so the old markers are gone while it is pending
     * and stay gone if it fails. Each filter change sends a new request, and their responses are
     * handled in the order they arrive.
     */
    private void searchData(List<SignParameter> parameter) {
        try {
            mBMapUtil.clear();
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity baseResultEntity) {
                    if (baseResultEntity != null) {
                        try {
                            // Only code 1 counts as success. The content is read as a JSON array
                            // of SignRecord.
                            if (baseResultEntity.getCode() == 1) {
                                List<SignRecord> signRecords = JsonUtil.toObject(baseResultEntity.getContent().toString(), new TypeToken<List<SignRecord>>() {
                                });
                                // An empty result shows a toast and empties trailList. The map,
                                // already cleared, is not redrawn.
                                if (signRecords == null || signRecords.size() == 0) {
                                    trailList.clear();
                                    AppUtil.Toast(LocationTrailActivity.this, "查询结果为空");
                                } else {
                                    getGatherTrail(signRecords);
                                }
                            } else {
                                // On any other code the server's two message fields are joined
                                // into one toast. A null response is ignored without a message.
                                AppUtil.Toast(LocationTrailActivity.this, baseResultEntity.getMsg() + baseResultEntity.getMessage());
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(LocationTrailActivity.this, getTAG() + getString(R.string.GetSignRecordFailure), e);
                        }
                    }
                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl("sign/getSignRecord");
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SearchDataFailure), e);
        }
    }

    /**
     * Every control that reaches here re-queries when its value changes. The 用户 control is also
     * preset to the current ERP user, with its id as the value and its name as the text.
     */
    private void BindTrailControl(Control mControl) {
        switch (mControl.getMark()) {
            case "用户":
                userControl = mControl;
                String userName = CacheUtil.getCurrentErpUser().getUserName();
                String userId = CacheUtil.getCurrentErpUser().getUserId();
                userControl.setValue(userId);
                userControl.setText(userName);
                // Only admins can switch the user filter. Everyone else is locked to their own
                // records.
                if (!CacheUtil.getCurrentErpUser().isAdmin()) {
                    userControl.setReadOnly(true);
                }
                userControl.setOnValueChangeCodeListener(control -> {
                    searchData(getSearchParameter());
                });
                break;
            default:
                mControl.setOnValueChangeCodeListener(control -> {
                    searchData(getSearchParameter());
                });
                break;
        }
    }

    /***
     * MapView 生命周期管理
     */
    @Override
    public void onDestroy() {
        // Location updates are stopped before the map is destroyed. Setting mMapView to null makes
        // any later lifecycle callback skip the map.
        if (mMapView != null) {
            if (mBMapUtil != null) {
                mBMapUtil.stopLocation();
            }
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    /**
     * onResume, onPause and onSaveInstanceState are forwarded to the map view only while it still
     * exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null)
            mMapView.onSaveInstanceState(outState);
    }

    /**
     * Prefix for every error toast here. It is loaded on first use and kept in the static field.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG))
            TAG = getString(R.string.LocationTrailFragment);
        return TAG;
    }
}
