/*
 * Runs a visit check-in screen: it locates the device on a map, builds a form of controls from
 * cached definitions for the visit id passed in the intent, lists today's visit records fetched
 * from the server and sends a sign-in or sign-out record. onCreate runs initMap, initView,
 * initControl and initRecord in that order, so the views, listeners and control lists exist before
 * records are requested. The field visitType drives the sign button: SignLoad while locating,
 * SignAllow once a fix arrives, Signing while a request is in flight, and back to SignAllow on any
 * reply. signType, taken from the newest record, decides whether the next tap signs in or out, and
 * an accepted record is put at the top of the list before any form images are uploaded.
 */
package com.zalvodex.app.Feature.Sign.Visit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.zalvodex.app.Feature.Sign.BLocationListener;
import com.zalvodex.app.Feature.Sign.SignControl;
import com.zalvodex.app.Feature.Sign.SignMode;
import com.zalvodex.app.Feature.Sign.SignParameter;
import com.zalvodex.app.Feature.Sign.SignRecord;
import com.zalvodex.app.Feature.Sign.SignType;
import com.zalvodex.app.Feature.Sign.VisitRecord.VisitRecordActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlFun;
import com.zalvodex.app.controls.Control.ControlImageEdit;
import com.zalvodex.app.controls.Control.ControlMemoImages;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BMapUtil;
import com.zalvodex.app.core.util.BitmapUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitActivity extends AppCompatActivity {
    /**
     * Label used as a prefix in failure toasts; it is static, so all instances share it, and
     * getTAG fills it on first use.
     */
    private static String TAG;

    //定位地图
    private MapView mMapView;
    /**
     * Wraps the map view and location client; it is created in initMap and is used by
     * startLocation, stopLocation and onDestroy.
     */
    private BMapUtil mBMapUtil;
    private com.zalvodex.app.core.util.AMapUtil AMapUtil;

    //打卡数据
    private String visitId;
    private String visitName;
    /**
     * Today's records, treated as newest first: index 0 decides the next sign type in
     * refreshRecord, and new records are inserted at index 0. It stays null until the first
     * successful query or accepted sign.
     */
    private List<SignRecord> visitRecordList;
    private LinearLayout controlLayout;
    private RelativeLayout signBtn;
    private Button foldButton;
    private TextClock signClock;
    private TextView signText;
    private AVLoadingIndicatorView signLoading;
    private ScrollView signScroll;
    private LinearLayout signRecord;
    private TextView title;

    /**
     * One list handed to every built control through setControls; required-field checks and record
     * building read it, and the ControlIndex extras in onActivityResult are positions in it.
     */
    private List<Control> signControls = new ArrayList<>();
    /**
     * Image controls, cleared after each refresh so their photos are not attached to the next
     * record, and scanned in getVisitRecord for file names and upload paths.
     */
    private List<Control> imageControls = new ArrayList<>();
    /**
     * Controls whose definition is flagged by getIsSelect; their values filter the query for
     * today's records.
     */
    private List<Control> searchControls = new ArrayList<>();

    //参数
    private Long signType = 0l;
    /**
     * Local files of the record being sent; getVisitRecord fills it and imageUpload uploads it
     * after the server accepts the record.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Starts as SignLoad, so tapping the button does nothing until the first location fix switches
     * it to SignAllow.
     */
    private SignType visitType = SignType.SignLoad;
    /**
     * Last accepted fix; signOver refuses to sign while the address or either coordinate is
     * missing.
     */
    private String signLocation;
    private Double longitude;
    private Double latitude;
    /**
     * Controls picked out by their mark in BindVisitMarkControl; each stays null if the form has
     * no control with that mark.
     */
    private Control signClient;
    private Control signShipper;
    private Control signDept;
    private Control signEmp;
    private Control signPicture;
    private Control signRemark;
    private Control signAddress;
    private boolean hadLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_layout);
        // visitId keys the cached form definition, the info parameters and the history screen;
        // visitName becomes the title.
        visitId = getIntent().getStringExtra("VisitId");
        visitName = getIntent().getStringExtra("VisitName");
        // Order matters: initView sets the view fields that initControl and initRecord use, and
        // initControl fills searchControls before initRecord builds its query from them.
        initMap();
        initView();
        initControl();
        initRecord();
    }

    private void initMap() {
        try {
            mMapView = findViewById(R.id.sign_map);
            mMapView.showZoomControls(false);
            mMapView.showScaleControl(false);
            //隐藏地图自带的图标或缩放控件
            View v = mMapView.getChildAt(1);
            if (v != null && (v instanceof ImageView || v instanceof ZoomControls)) {
                v.setVisibility(View.INVISIBLE);
            }
            // The listener is attached before locating starts so the first fix reaches it.
            mBMapUtil = new BMapUtil(this, mMapView);
            mBMapUtil.setMBLocationListener(bLocationListener);
            mBMapUtil.startLocation();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitMapFailure), e);
        }
    }

    /**
     * Handles location fixes. A fix that LocateSuccess rejects is ignored and locating goes on; an
     * accepted one is marked on the map, stored and ends locating.
     */
    private BLocationListener bLocationListener = new BLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (mBMapUtil.LocateSuccess(location)) {
                mBMapUtil.addBDMarker(location);
                String addrStr = location.getAddrStr();
                String country = location.getCountry();
                // Removes the first occurrence of the country name, e.g. with country Chinaland
                // the address "Chinaland East Road 5" becomes " East Road 5"; replaceFirst reads
                // the country as a regular expression.
                signLocation = addrStr.replaceFirst(country, "");
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                // The address control is optional; when present, both its shown text and its
                // submitted value become the located address.
                if (signAddress != null) {
                    signAddress.setText(signLocation);
                    signAddress.setValue(signLocation);
                }
                // Stops after the first good fix and switches the button to SignAllow; the
                // function control marked 地址 can start locating again.
                stopLocation();
            }
        }
    };

    private void initView() {
        try {
            title = findViewById(R.id.title_Content);
            controlLayout = findViewById(R.id.sign_control);
            foldButton = findViewById(R.id.sign_btn);
            signScroll = findViewById(R.id.sign_record);
            signRecord = findViewById(R.id.sign_list);
            signBtn = findViewById(R.id.sign_confirm);
            signLoading = findViewById(R.id.sign_loading);
            signText = findViewById(R.id.sign_text);
            signClock = findViewById(R.id.sign_time);

            // The record list and the button's text and clock start hidden; refreshRecord and
            // updateSignButton show them later.
            signScroll.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
            signClock.setVisibility(View.GONE);

            title.setText(visitName);

            findViewById(R.id.title_btnBack).setOnClickListener(v -> finish());

            // Opens the history screen with the same visit id and name extras this activity
            // received.
            findViewById(R.id.title_btnHistory).setOnClickListener(v -> {
                Intent homeIntent = new Intent(this, VisitRecordActivity.class);
                homeIntent.putExtra("VisitId", visitId);
                homeIntent.putExtra("VisitName", visitName);
                startActivity(homeIntent);
            });

            // Collapses the today list if it is open, but opens it only when there are records to
            // show.
            foldButton.setOnClickListener(v -> {
                if (signScroll.getVisibility() == View.VISIBLE) {
                    signScroll.setVisibility(View.GONE);
                } else if (visitRecordList != null && visitRecordList.size() > 0) {
                    signScroll.setVisibility(View.VISIBLE);
                }
            });

            // Both checks get whether toasts may show, so reasons appear only in SignAllow; the
            // state test at the end also blocks taps while locating or while a request is out.
            // Moving to Signing first shows the spinner, so a second tap cannot send a duplicate
            // record.
            signBtn.setOnClickListener(v -> {
                if (signOver(visitType == SignType.SignAllow)
                        && controlOver(visitType == SignType.SignAllow)
                        && visitType == SignType.SignAllow) {
                    visitType = SignType.Signing;
                    updateSignButton();
                    //开始打卡
                    SignRecord visitRecord = getVisitRecord();
                    SignInOrOut(visitRecord);
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * Builds the form from the cached SignControl definitions for visitId, skipping entries with
     * no control type or a type not listed in the switch.
     */
    private void initControl() {
        try {
            controlLayout.removeAllViews();
            List<SignControl> controls = CacheUtil.getSignControl(visitId);

            if (controls != null && controls.size() > 0) {
                for (SignControl signControl : controls) {
                    BillItem<SignControl> billItem = BillItem.createBill(signControl);
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    } else {
                        Control control = null;
                        // Each case builds the control and adds its row to controlLayout; lookup
                        // controls get infoDataListener to learn this visit's ids, the select also
                        // gets "-1" and the sign-in label, and function controls get
                        // onFunListener.
                        switch (billItem.getControlType()) {
                            case "ControlText":
                                control = new ControlText(this, billItem, true);
                                control.createItemView(controlLayout);
                                break;
                            case "ControlDate":
                                control = new ControlDate(this, billItem, true);
                                control.createItemView(controlLayout);
                                break;
                            case "ControlCom":
                                control = new ControlCom(this, billItem, true);
                                ((ControlCom) control).createItemView(controlLayout, infoDataListener);
                                break;
                            case "ControlSelect":
                                control = new ControlSelect(this, billItem, true);
                                ((ControlSelect) control).createItemView(controlLayout, "-1", getString(R.string.signin), infoDataListener);
                                break;
                            case "ControlEdit":
                                control = new ControlEdit(this, billItem, true);
                                control.createItemView(controlLayout);
                                break;
                            case "ControlComEdit":
                                control = new ControlComEdit(this, billItem, true);
                                ((ControlComEdit) control).createItemView(controlLayout, infoDataListener);
                                break;
                            case "ControlFun":
                                control = new ControlFun(this, billItem, true);
                                ((ControlFun) control).createItemView(controlLayout, onFunListener);
                                break;
                            case "ControlImageEdit":
                                control = new ControlImageEdit(this, billItem, true);
                                control.createItemView(controlLayout);
                                break;
                            case "ControlMemoImages":
                                control = new ControlMemoImages(this, billItem, true);
                                control.createItemView(controlLayout);
                                break;
                        }

                        //跳过不支持的控件类型
                        if (control == null) {
                            continue;
                        }
                        control.setControls(signControls);
                        // Image controls are tracked apart so their values go into the picture
                        // list instead of the content map and can be cleared after each refresh.
                        if (control instanceof ControlImageEdit || control instanceof ControlMemoImages) {
                            imageControls.add(control);
                        }
                        // Definitions flagged as select become filters for the today query.
                        if (signControl.getIsSelect()) {
                            searchControls.add(control);
                        }
                        // The control's mark may bind it to one of the named fields such as
                        // signClient or signAddress.
                        BindVisitMarkControl(control);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), e);
        }
    }

    /**
     * Queries today's records only when controlOver(false) finds no required control left empty,
     * with no toast; otherwise the list stays empty until a client selection or an accepted sign
     * fills it.
     */
    private void initRecord() {
        try {
            signRecord.removeAllViews();
            if (controlOver(false)) {
                List<SignParameter> parameters = getSignParameter();
                getVisitRecord(parameters);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitRecordFailure), e);
        }
    }

    /**
     * Restarts locating: the button goes back to the spinner in SignLoad, so signing is blocked
     * until the listener's next accepted fix calls stopLocation.
     */
    private void startLocation() {
        try {
            AppUtil.setUI(this, context -> {
                visitType = SignType.SignLoad;
                updateSignButton();
            });
            mBMapUtil.startLocation();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.StartLocationFailure), e);
        }
    }

    /**
     * Ends locating and enables signing; the location listener calls it after an accepted fix.
     */
    private void stopLocation() {
        try {
            AppUtil.setUI(this, context -> {
                visitType = SignType.SignAllow;
                updateSignButton();
            });
            mBMapUtil.stopLocation();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.StopLocationFailure), e);
        }
    }

    /**
     * Shows the text and clock only in SignAllow; SignLoad and Signing both show the spinner, and
     * signOver treats a visible spinner as not ready.
     */
    private void updateSignButton() {
        try {
            if (visitType == SignType.SignAllow) {
                signText.setVisibility(View.VISIBLE);
                signClock.setVisibility(View.VISIBLE);
                signLoading.setVisibility(View.GONE);
            } else {
                signText.setVisibility(View.GONE);
                signClock.setVisibility(View.GONE);
                signLoading.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.UpdateSignButtonFailure), e);
        }
    }

    /**
     * Redraws the today list from visitRecordList, clears the image controls and then derives
     * signType from the record at index 0.
     */
    private void refreshRecord() {
        try {
            signRecord.removeAllViews();
            //清除上传图片
            for (Control control : imageControls) {
                control.clear();
            }
            if (visitRecordList != null && visitRecordList.size() > 0) {
                View view = null;
                for (SignRecord record : visitRecordList) {
                    view = LayoutInflater.from(this).inflate(R.layout.sign_list_item, null);
                    signRecord.addView(view);
                    TextView title = view.findViewById(R.id.sign_list_item_title);
                    TextView time = view.findViewById(R.id.sign_list_item_time);
                    TextView area = view.findViewById(R.id.sign_list_item_Area);
                    // Records of any other sign type still get a row, but keep the layout's
                    // default title and background.
                    if (record.getSignType().equals(SignType.SignOn.getValue())) {
                        title.setText(getString(R.string.signin));
                        title.setBackground(getResources().getDrawable(R.drawable.sign_list_item_on));
                    } else if (record.getSignType().equals(SignType.SignOFF.getValue())) {
                        title.setText(getString(R.string.signout));
                        title.setBackground(getResources().getDrawable(R.drawable.sign_list_item_out));
                    }
                    time.setText(record.getTime());
                    area.setText(record.getLocation());
                }
                // Index 0 is the newest record: after a SignOn the next action is sign-out,
                // signType 1; after a SignOFF it is sign-in, signType 0. Any other type leaves
                // signType as it was.
                Long tempSignType = visitRecordList.get(0).getSignType();

                if (tempSignType.equals(SignType.SignOn.getValue())) {
                    signType = 1L;
                } else if (tempSignType.equals(SignType.SignOFF.getValue())) {
                    signType = 0L;
                }

                signScroll.setVisibility(View.VISIBLE);
            } else {
                // No records today means the next action is a sign-in.
                signType = 0L;
                signScroll.setVisibility(View.GONE);
            }
            // refreshSign must come after signType is set, since it styles the button from it.
            refreshSign();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshRecordFailure), e);
        }
    }

    /**
     * Styles the button from signType: blue with the sign-in label for 0, orange with the sign-out
     * label for 1; any other value keeps the previous style.
     */
    private void refreshSign() {
        try {
            if (signType == 0) {
                signBtn.setBackground(getResources().getDrawable(R.drawable.sign_on_background));
                signBtn.setOutlineAmbientShadowColor(getColor(R.color.colorBlue));
                signBtn.setOutlineSpotShadowColor(getColor(R.color.colorBlue));
                signText.setText(getString(R.string.signin));
            } else if (signType == 1) {
                signBtn.setBackground(getResources().getDrawable(R.drawable.sign_out_background));
                signBtn.setOutlineAmbientShadowColor(getColor(R.color.colorOrange));
                signBtn.setOutlineSpotShadowColor(getColor(R.color.colorOrange));
                signText.setText(getString(R.string.signout));
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshSignFailure), e);
        }
    }

    /**
     * Lookup controls call this to learn which bill and control they belong to.
     */
    OnInfoDataListener infoDataListener = (context, control) -> {
        return getInfo(control);
    };

    /**
     * Bill and info ids and names are both this visit; control id, mark and type are added only
     * when a control is given. On failure the partly filled parameter is still returned.
     */
    private BillParameter getInfo(Control control) {
        BillParameter parameter = new BillParameter();
        try {
            parameter.setBillId(visitId);
            parameter.setBillName(visitName);
            parameter.setInfoId(visitId);
            parameter.setInfoName(visitName);
            if (control != null) {
                parameter.setControlId(control.getControlId());
                parameter.setControlMark(control.getMark());
                parameter.setControlType(control.getControlType());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return parameter;
    }

    /**
     * Ready when an address and both coordinates exist and the spinner is hidden; the toast shows
     * only when isShow is set. An exception during the check is reported and the method returns
     * true.
     */
    private boolean signOver(boolean isShow) {
        try {
            if (StringUtil.isEmpty(signLocation)
                    || longitude == null
                    || latitude == null
                    || signLoading.getVisibility() == View.VISIBLE) {
                if (isShow) {
                    AppUtil.Toast(this, "定位中!!！");
                }
                return false;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SignOverFailure), e);
        }
        return true;
    }

    /**
     * Returns false at the first control that isNotNull marks as required and whose value is null,
     * naming its label when isShow is set; an empty list passes, and an exception is reported and
     * also returns true.
     */
    private boolean controlOver(boolean isShow) {
        try {
            for (Control control : signControls) {
                if (control.isNotNull()) {
                    if (control.getValue() == null) {
                        if (isShow) {
                            AppUtil.Toast(this, "未填写" + control.getLabel() + "!!!");
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ControlOverFailure), e);
        }
        return true;
    }

    /**
     * Builds one top-level "and" group with a condition per search control that has a value: Edit
     * and Text controls match with "like", every other type with "=". E.g. a filled text filter
     * and a filled select give one group holding a "like" and an "=" condition. The group is
     * wrapped in a one-element list, and null is returned on failure.
     */
    private List<SignParameter> getSignParameter() {
        try {
            SignParameter parameters = new SignParameter();
            parameters.setSymbol("and");
            for (Control control : searchControls) {
                if (control.getValue() != null) {
                    SignParameter parameter = new SignParameter();
                    parameter.setValue(control.getValue().toString());
                    parameter.setDateType(control.getDataType());
                    parameter.setName(control.getName());
                    switch (control.getItem().getControlType()) {
                        case "ControlEdit":
                        case "ControlText":
                            parameter.setSymbol("like");
                            break;
                        default:
                            parameter.setSymbol("=");
                            break;
                    }
                    parameters.addItem(parameter);
                }
            }
            List<SignParameter> parameterss = new ArrayList<>();
            parameterss.add(parameters);
            return parameterss;
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSignParameterFailure), e);
        }
        return null;
    }

    /**
     * Builds the outgoing record from the form values, the last fix and signType; null is returned
     * on failure.
     */
    private SignRecord getVisitRecord() {
        try {
            SignRecord visitRecord = new SignRecord();
            Map<String, Object> storingContents = new HashMap<>();
            for (Control control : signControls) {
                if (control.getValue() != null) {
                    // Image control types are left out of the content map; their files are
                    // collected in the next loop.
                    switch (control.getItem().getControlType()) {
                        case "ControlImageEdit":
                        case "ControlMemoImages":
                        case "ControlImage":
                            break;
                        default:
                            // Each value is stored under the camel-case form of the control's
                            // name, and its display text under the column text key when that is
                            // set.
                            storingContents.put(StringUtil.underlineToCamel(control.getName(), "_"), control.getValue());
                            if (StringUtil.isNotEmpty(control.getColumnText())) {
                                storingContents.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), control.getText());
                            }
                            break;
                    }
                }
            }

            // Comma-joined file names of all chosen images in control order, while imagePaths
            // collects the full paths for upload.
            StringBuffer Picture = new StringBuffer();
            imagePaths.clear();
            for (Control control : imageControls) {
                if (control.getValue() != null) {
                    // This switch uses the runtime class name, not the item's control type used
                    // above.
                    switch (control.getClass().getSimpleName()) {
                        case "ControlImageEdit":
                            if (StringUtil.isNotEmpty(((ControlImageEdit) control).getImagePath())) {
                                // A comma goes in only before the second and later names, so the
                                // list never starts with one.
                                if (!Picture.toString().equals("")) {
                                    Picture.append(",");
                                }
                                Picture.append(((ControlImageEdit) control).getImageName());
                                imagePaths.add(((ControlImageEdit) control).getImagePath());
                            }
                            break;
                        case "ControlMemoImages":
                            List<String> paths = (((ControlMemoImages) control).getImagePathList());
                            if (paths != null) {
                                for (String path : paths) {
                                    if (!Picture.toString().equals("")) {
                                        Picture.append(",");
                                    }
                                    // Keeps only the part after the last separator, e.g.
                                    // /photos/a/b.jpg gives b.jpg.
                                    Picture.append(path.substring(path.lastIndexOf(File.separator) + 1));
                                }
                                imagePaths.addAll(paths);
                            }
                            break;
                    }
                }
            }
            visitRecord.setSignPicture(Picture.toString());

            if (signClient != null && signClient.getValue() != null) {
                visitRecord.setClientId(signClient.getValue().toString());
                visitRecord.setClientName(signClient.getText());
            }
            // Without a chosen employee, the record is signed as the logged-in user held in
            // AppUtil.
            if (signEmp != null && signEmp.getValue() != null) {
                visitRecord.setUserId(signEmp.getValue().toString());
                visitRecord.setUserName(signEmp.getText());
            } else {
                visitRecord.setUserName(AppUtil.UserName);
                visitRecord.setUserId(AppUtil.UserId);
            }
            // The remark comes from the text view of the image control marked 备注图片, not from the
            // control marked 备注.
            if (signPicture != null && (signPicture instanceof ControlMemoImages || signPicture instanceof ControlImageEdit)) {
                visitRecord.setRemark(signPicture.getContentView().getText().toString());
            }
            // Content stays unset when no non-image control has a value.
            if (storingContents.size() > 0) {
                visitRecord.setContent(JsonUtil.toJson(storingContents));
            }

            visitRecord.setSignType(signType);
            visitRecord.setLongitude(longitude);
            visitRecord.setLatitude(latitude);
            visitRecord.setLocation(signLocation);
            visitRecord.setType(SignMode.Visit.getValue());
            return visitRecord;
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSignParameterFailure), e);
        }
        return null;
    }

    /**
     * Asks the server for today's visit records matching the filters. Only a reply with code 1
     * replaces visitRecordList and redraws through AppUtil.setUI; any other reply is ignored and
     * the old list stays.
     */
    private void getVisitRecord(List<SignParameter> parameterList) {
        try {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity entity) {
                    try {
                        if (entity != null && entity.getCode() == 1) {
                            visitRecordList = JsonUtil.toObject(entity.getContent().toString(), new TypeToken<List<SignRecord>>() {
                            });
                            AppUtil.setUI(VisitActivity.this, context -> {
                                VisitActivity.this.refreshRecord();
                            });
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(VisitActivity.this, VisitActivity.this.getTAG() + VisitActivity.this.getString(R.string.GetSignRecordFailure), e);
                    }
                }
            }, this);
            api.setContent(parameterList);
            api.setUrl("sign/getToDayVisitRecord");
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSignRecordFailure), e);
        }
    }

    /**
     * Runs after the server accepts a record; subjects is the saved record as JSON. It re-enables
     * the button, puts the record at index 0 and redraws, which also flips signType for the next
     * tap. If no record can be read, only a generic success toast shows and the list is left
     * alone.
     */
    private void imageUpload(String subjects) {
        try {
            visitType = SignType.SignAllow;
            AppUtil.setUI(this, context -> {
                updateSignButton();
            });
            SignRecord visitRecord = JsonUtil.toObject(subjects, new TypeToken<SignRecord>() {
            });
            if (visitRecord != null) {
                Integer signText = null;
                if (visitRecord.getSignType().equals(SignType.SignOn.getValue())) {
                    signText = R.string.signin;
                } else if (visitRecord.getSignType().equals(SignType.SignOFF.getValue())) {
                    signText = R.string.signout;
                }
                AppUtil.Toast(this, getString(signText) + "成功");
                if (visitRecordList == null) {
                    visitRecordList = new ArrayList<>();
                }
                visitRecordList.add(0, visitRecord);
                AppUtil.setUI(this, context -> {
                    VisitActivity.this.refreshRecord();
                });
            } else {
                AppUtil.Toast(this, "打卡成功");
            }

            // Uploads start only after the record is saved; their result only shows a toast, so a
            // failed upload does not undo the record.
            if (imagePaths != null && imagePaths.size() > 0) {
                AppUtil.Toast(this, "开始上传图片");
                BitmapUtil.imagesUpLoad(this, imagePaths, "/file/visitImagesUpload", new BitmapUtil.UploadResultListener() {
                    @Override
                    public void result(boolean isSuccess) {
                        if (isSuccess) {
                            AppUtil.Toast(VisitActivity.this, "上传图片成功");
                        } else {
                            AppUtil.Toast(VisitActivity.this, "上传图片失败！");
                        }
                    }
                });
                // The path list is emptied once the upload has been started, ready for the next
                // record.
                imagePaths.clear();
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ImageUploadFailure), e);
        }
    }

    /**
     * Sends one record to the server. Code 1 goes on to imageUpload; any other code, an exception
     * while handling the reply or a network error resets visitType to SignAllow so the user can
     * try again.
     */
    private void SignInOrOut(SignRecord visitRecord) {
        try {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity entity) {
                    try {
                        if (entity != null && entity.getCode() == 1) {
                            VisitActivity.this.imageUpload(entity.getContent().toString());
                        } else {
                            AppUtil.Toast(VisitActivity.this, "签到失败，请退出重试！");
                            visitType = SignType.SignAllow;
                            AppUtil.setUI(VisitActivity.this, context -> {
                                VisitActivity.this.updateSignButton();
                            });
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(VisitActivity.this, VisitActivity.this.getTAG() + VisitActivity.this.getString(R.string.SignInFailure), e);
                        visitType = SignType.SignAllow;
                        AppUtil.setUI(VisitActivity.this, context -> {
                            VisitActivity.this.updateSignButton();
                        });
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The listener's default error handling runs before the button is reset.
                    super.onError(e);
                    visitType = SignType.SignAllow;
                    AppUtil.setUI(VisitActivity.this, context -> {
                        VisitActivity.this.updateSignButton();
                    });
                }
            }, this);
            api.setContent(visitRecord);
            api.setUrl("sign/signInOrOut");
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SignInFailure), e);
        }
    }

    /**
     * Binds a control to a named field by its mark; a later control with the same mark replaces
     * the earlier one, and other marks are ignored.
     */
    private void BindVisitMarkControl(Control control) {
        try {
            switch (control.getMark()) {
                case "客户": {
                    signClient = control;
                    // Choosing a client reloads today's records with the current filters, so the
                    // list and signType follow the selected client.
                    signClient.setOnSelectDataListener((c, properties, data) -> {
                        getVisitRecord(getSignParameter());
                        isHadLocation();
                    });
                    break;
                }
                case "供应商": {
                    signShipper = control;
                    break;
                }
                case "部门": {
                    signDept = control;
                    break;
                }
                case "业务员": {
                    signEmp = control;
                    break;
                }
                case "备注图片": {
                    signPicture = control;
                    break;
                }
                case "备注": {
                    signRemark = control;
                    break;
                }
                case "地址": {
                    signAddress = control;
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindSignMarkControlFailure), e);
        }
    }

    private void isHadLocation() {
    }

    /**
     * Function controls call back here; only the one marked 地址 acts, by restarting location to
     * refresh the address.
     */
    Control.OnFunListener onFunListener = new Control.OnFunListener() {
        @Override
        public void onFun(Control control) {
            if (control.getMark().equals("地址")) {
                startLocation();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                // Request 3 returns a selection: selectJSON holds the chosen key-value map and
                // ControlIndex its position in signControls; -1 means no target and the result is
                // dropped.
                if (requestCode == 3) {
                    if (signControls == null) {
                        return;
                    }
                    String extra = data.getStringExtra("selectJSON");
                    Integer controlIndex = data.getIntExtra("ControlIndex", -1);

                    LinkedTreeMap selectKeyValues = JsonUtil.toObject(extra, new TypeToken<LinkedTreeMap>() {
                    });
                    if (controlIndex > -1) {
                        Control control = signControls.get(controlIndex);
                        // After the selection is applied, focus moves on to the next control in
                        // signControls.
                        control.set(selectKeyValues, true);
                        ControlUtil.goNextFocus(this, signControls, control);
                    }
                } else if (requestCode == ControlUtil.TAKE_PHOTO) {
                    if (signControls == null) {
                        return;
                    }
                    // For photos the index is read from this activity's own intent, not from the
                    // result data, and the matching image control processes the taken picture.
                    Integer controlIndex = getIntent().getIntExtra("ControlIndex", -1);
                    if (controlIndex > -1) {
                        Control control = signControls.get(controlIndex);
                        if (control instanceof ControlImageEdit) {
                            ((ControlImageEdit) control).handleTake();
                        } else {
                            if (control instanceof ControlMemoImages) {
                                ((ControlMemoImages) control).handleTake();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), e);
            }
        }
    }

    /**
     * The map follows the activity's lifecycle: locating stops before the view is destroyed, and
     * the field is set to null so the guards in onResume, onPause and onSaveInstanceState skip it
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            if (mBMapUtil != null) {
                mBMapUtil.stopLocation();
            }
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState) ，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Loads the label from resources on first use and returns the cached copy afterwards.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.VisitActivity);
        }
        return TAG;
    }
}
