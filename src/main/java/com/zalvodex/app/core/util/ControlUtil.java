/*
 * Builds the rows of a bill form from inflated layouts and wires their touch, key and editor
 * events to the BillControl objects behind them. Those handlers open a combo list, a date picker
 * or a selection screen, or move focus to the next editable control. CreateItemView binds each
 * row's sub-views to its control. A select control opens a selection screen through openMessage
 * and startActivityForResult. onActivityResult then matches the request code, applies the returned
 * JSON to the control at the returned index and advances focus. Callers register the static
 * listeners beforehand; an unset listener means the matching end-of-list or search result is
 * dropped silently.
 */
package com.zalvodex.app.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.SelectListView.IOnSelectItemListenter;
import com.zalvodex.app.controls.SelectListView.IOnSlideToBottomListener;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SelectListView.SelectListDialog;
import com.zalvodex.app.controls.SerializableControlList;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.datepicker.CustomDatePicker;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.core.BillControl;
import com.zalvodex.app.core.OnInfoDataListener;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.select.ControlSelectActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member except the TAG field and newcontrolKey is static, so each listener field holds one
 * process-wide callback that the last caller to set it owns.
 */
public class ControlUtil {

    /**
     * Called by goNextFocus for BillControl lists when focus would move past the last control, or
     * when the starting control is not in the list.
     */
    private static OnViewItemListener onViewItemListener;
    /**
     * Counterpart of onViewItemListener, used only by the goNextFocus overload that works on
     * Control lists.
     */
    private static OnViewItemListenerControl onViewItemListenerControl;
    private String TAG;

    /**
     * 是否有监听事件
     */
    public static boolean hasListener() {
        return onViewItemListener != null;
    }

    /**
     * 获取监听事件
     */
    public static OnViewItemListener getOnViewItemListener() {
        return onViewItemListener;
    }

    /**
     * 设置监听事件
     */
    public static void setOnViewItemListener(OnViewItemListener _onViewItemListener) {
        // Replaces any earlier listener; passing null turns off the end-of-list callback for
        // BillControl lists.
        onViewItemListener = _onViewItemListener;
    }

    /**
     * Request codes are passed to startActivityForResult. The switch in onActivityResult handles
     * only SCAN, QUERY, GOOD, MASTER and DETAILEDER; a result carrying any other code has no
     * effect there.
     */
    public static final int REQUEST_CODE_SCAN = 0;

    public static final int REQUEST_CODE_QUERY = 1;

    public static final int REQUEST_CODE_QUOTE = 2;

    /**
     * 查询%主资料%时带入%SQL%滤镜查找,并返回%选择值%给%控件%
     */
    public static final int REQUEST_CODE_MASTER = 3;

    /**
     * 查询%明细资料%时带入%SQL%滤镜查找,并返回%选择值%给%控件%
     */
    public static final int REQUEST_CODE_DETAILEDER = 4;
    public static final int REQUEST_CODE_GOOD = 5;
    public static final int REQUEST_CODE_CHECK = 6;
    public static final int NEW_REQUEST_CODE_GOOD = 7;
    public static final int MANAGER_CODE = 8;
    public static final int REPORT_SETTING_CODE = 9;
    public static final int MANAGER_MASTER_SELECT = 10;
    public static final int BARCODEEDIT_SELECT = 11;
    public static final int SEARCH_RESULT_GOOD = 12;
    public static final int BILL_DETAILED = 13;
    public static final int TAKE_PHOTO = 14;
    public static final int MANAGE_SETTING_CODE = 15;
    public static final int REQUEST_CODE_COLLECT = 12;
    /**
     * Minimum row height in dp. Smaller or null heights are raised to it before dipToPx converts
     * to pixels; for example, 30 becomes 48 dp, while 60 stays 60.
     */
    public static final int DEFAULT_HEIGHT = 48;
    /**
     * Minimum width in dp, applied by setViewWidth and setViewSize in the same way as
     * DEFAULT_HEIGHT.
     */
    public static final int DEFAULT_WIDTH = 65;
    //region item_layout 视图

    private static OnSearchGoodListener onSearchGoodListener;
    /**
     * Receives the parsed selection map when a REQUEST_CODE_QUERY result arrives; if it is unset,
     * that result is discarded.
     */
    private static OnSearchBillListener onSearchBillListener;

    /**
     * 创建item模式的列表视图的item单元
     *
     * @param context      上下文
     * @param itemListView parent容器
     * @param lable        文本标签
     * @param height       控件高度
     * @param listener     行单击事件
     */
    public static View CreateItemView(final Context context, ViewGroup itemListView, String lable, Integer height, View.OnClickListener listener) {
        // Inflates a generic list row and makes both its label and its image button forward clicks
        // to the one listener. The listener always receives the whole row view, not the child that
        // was tapped, so one handler serves both targets. Exceptions thrown by the listener are
        // shown as a toast instead of propagating.
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_layout, null);
        // The row is inflated with a null root, so it has no layout params until addView assigns
        // the parent's defaults. That is why it must be added before getLayoutParams is read
        // below, or lp would be null.
        itemListView.addView(view);
        TextView tl = view.findViewById(R.id.item_lable);
        tl.setText(lable);
        ImageButton ib = view.findViewById(R.id.item_button);
        //标签
        tl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                } catch (Exception e) {
                    AppUtil.Toast(context, "ControlUtil-item_lable.setOnClickListener", e);
                }
            }
        });
        //图片
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                } catch (Exception e) {
                    AppUtil.Toast(context, "ControlUtil-ib.setOnClickListener", e);
                }
            }
        });
        // Clamps the height: null and values under 48 both become 48 dp before conversion to
        // pixels.
        if (height == null) {
            height = DEFAULT_HEIGHT;
        }
        if (height.intValue() < DEFAULT_HEIGHT) {
            height = DEFAULT_HEIGHT;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = DensityUtil.dipToPx(context, height);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 设置主资料视图
     *
     * @param context      上下文
     * @param layout       容器
     * @param billId       单据Id
     * @param billName     单据名称
     * @param control      控件信息
     * @param infoListener 接口回掉
     */
    public static View CreateItemView(final Context context, ViewGroup layout,
                                      final String billId, final String billName,
                                      final BillControl control,
                                      final OnInfoDataListener infoListener) {

        // Inflates a bill-field row and hands each sub-view to the control: label, content
        // EditText, delete view, select container and select image. Later code reaches them only
        // through the control's getters. The handlers below read the BillControl back from the
        // view's tag and do nothing when the tag is something else.
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.billcontrolitem_layout, null);
        layout.addView(view);
        control.setLabelView(view.findViewById(R.id.billcontrolitem_lable));
        EditText et = view.findViewById(R.id.billcontrolitem_content);
        control.setDelView(view.findViewById(R.id.billcontrolitem_del));
        control.setSelectView((LinearLayout) view.findViewById(R.id.billcontrolitem_select));
        control.setSelectImageView(view.findViewById(R.id.billcontrolitem_button));
        control.setContentView(et);
        control.setView(view);
        // When the control has a date, the field is prefilled with the control's date as
        // yyyy-MM-dd.
        if (control.getDate() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            et.setText(dateFormat.format(control.getDate()));
        }
        // The control's height gets the same clamp as above: null or under 48 becomes 48 dp.
        Integer h = control.getHeigth();
        if (h == null) {
            h = DEFAULT_HEIGHT;
        }
        if (h.intValue() < DEFAULT_HEIGHT) {
            h = DEFAULT_HEIGHT;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = DensityUtil.dipToPx(context, h);
        view.setLayoutParams(lp);
        // Click behaviour depends on the type string. ControlCom opens its list only when
        // editable. ControlComEdit always calls clickCombo, which checks read-only itself before
        // loading data. ControlSelect opens the selection screen with an empty search term. Types
        // with no case get no click handler. A null type throws NullPointerException, as any Java
        // string switch does.
        switch (control.getControlType()) {
            case "ControlCom":
                control.setOnClickListener(v -> {
                    try {
                        if (!control.isReadOnly()) {
                            clickCombo(context, v, infoListener);
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(context, "ControlUtil-control.setOnClickListener", e);
                    }
                });
                break;
            case "ControlComEdit":
                control.setOnClickListener(v -> {
                    try {
                        clickCombo(context, v, infoListener);
                    } catch (Exception e) {
                        AppUtil.Toast(context, "ControlUtil-control.setOnClickListener", e);
                    }
                });
                break;
            case "ControlDate":
                // Marking dates read-only here, before the isReadOnly check further down, is what
                // gives date rows a hidden cursor and TYPE_NULL input. Dates are therefore chosen
                // only through the picker.
                control.setReadOnly(true);
                control.setOnClickListener(v -> {
                    try {
                        clickCombo(context, v, infoListener);
                    } catch (Exception e) {
                        AppUtil.Toast(context, "ControlUtil-CreateItemView", e);
                    }
                });
                break;
            case "ControlSelect":
                control.setOnClickListener(v -> {
                    try {
                        if (v != null) {
                            if (!control.isReadOnly()) {
                                // The control is taken from the clicked view's tag rather than the
                                // captured control. The screen is opened with an empty search
                                // string, so the full list is requested.
                                if (v.getTag() instanceof BillControl) {
                                    BillControl control_ = (BillControl) v.getTag();
                                    openMessage(context, billId, billName,
                                            control_,
                                            control.getControlTypeId(), "");
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(context, "ControlUtil-control.setOnClickListener", e);
                    }
                });
                break;
            case "ControlText":
            case "ControlEdit":
                // Plain text and edit rows have no picker. The select area is collapsed to zero
                // width and its image hidden so the content field fills the row.
                control.getContentView().setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams lp_ = control.getSelectView().getLayoutParams();
                lp_.width = 0;
                control.getSelectView().setLayoutParams(lp_);
                control.getSelectImageView().setVisibility(View.GONE);
                break;
        }
        //设置被单击时的事件
        et.setOnTouchListener(new View.OnTouchListener() {
            boolean touchMove = false;
            long currentMS;
            float DownX, DownY;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    //按下
                    case MotionEvent.ACTION_DOWN:
                        boolean isActivity = false;
                        if (v != null) {
                            if (v.getContext() instanceof Activity) {
                                Activity activity = (Activity) v.getContext();
                                View view = activity.getCurrentFocus();
                                if (view != null) {
                                    // Only a different previously focused view is committed, so
                                    // tapping the field that already has focus does not run the
                                    // lose-focus path on itself.
                                    if (view != v) {
                                        controlFocusChange(v.getContext(), view, false);
                                    }
                                }
                                isActivity = true;
                            }
                        }
                        if (isActivity) {
                            controlFocusChange(v.getContext(), v, true);
                        }
                        DownX = e.getX();// 获取按下时的X坐标
                        DownY = e.getY();// 获取按下时的Y坐标
                        currentMS = System.currentTimeMillis();// 获取当前时间毫秒数
                        break;
                    //移动
                    case MotionEvent.ACTION_MOVE:
                        float moveX = e.getX() - DownX;// 获取移动时的X偏移量
                        float moveY = e.getY() - DownY;// 获取移动时的Y偏移量
                        long moveTime = System.currentTimeMillis();// 获取当前时间毫秒值
                        // The offsets are signed, so only a move right or down of more than 20
                        // pixels counts as a drag. A move left or up of any length still ends as a
                        // tap.
                        if (moveX > 20 || moveY > 20) {
                            touchMove = true;
                        }
                        break;
                    //弹起
                    case MotionEvent.ACTION_UP:
                        // On a tap, clickCombo opens the combo list or date picker. ControlComEdit
                        // is skipped, so tapping it just allows typing; its list comes only
                        // through the click listener registered above. For text, edit and select
                        // types, clickCombo reaches its default case and does nothing.
                        if (!touchMove) {
                            if (!control.getControlType().equalsIgnoreCase("ControlComEdit")) {
                                clickCombo(context, v, infoListener);
                            }
                        }
                        // Resetting the flag here means each new gesture starts out as a tap.
                        if (touchMove) {
                            touchMove = false;
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the EditText still handle the touch itself, so focus,
                // cursor placement and keyboard behave normally.
                return false;
            }
        });
        // Read-only rows get TYPE_NULL so no soft keyboard appears. The field can still take focus
        // and touches for the picker.
        if (control.isReadOnly()) {
            //拒绝输入事件
            et.setCursorVisible(false);            //设置输入框中的光标不可见
            et.setInputType(InputType.TYPE_NULL); // 无 键盘click事件
        } else {
            //键盘按下事件
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) || ((actionId == android.view.inputmethod.EditorInfo.IME_ACTION_NEXT))) {
                        controlKey(context, billId, billName, control.getControlTypeId(), v, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                        return true;
                    }
                    return false;
                }
            });
            et.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return controlKey(context, billId, billName, control.getControlTypeId(), v, keyCode, event);
                }
            });
            //开启软键盘事件
            switch (control.getItem().getDataType()) {
                case "Int":
                    et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "Double":
                    et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                case "Date":
                    et.setInputType(InputType.TYPE_CLASS_DATETIME);
                    break;
            }
        }
        // Hidden rows use GONE rather than INVISIBLE, so they take no space in the form.
        if (control.getItem().isVisible()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    //endregion

    public static void onActivityResult(Context context, String BillName,
                                        List<BillControl> masterControl,
                                        List<BillControl> detailControl,
                                        int requestCode,
                                        int resultCode,
                                        Intent data) {
        // Acts only on RESULT_OK; canceled screens change nothing. Any exception is caught and
        // shown as a toast, including a null data intent, a missing list extra or an index out of
        // range.
        String json;
        if (resultCode == Activity.RESULT_OK) {
            try {
                // 解析返回结果
                switch (requestCode) {
                    case ControlUtil.REQUEST_CODE_SCAN:
                        if (data != null) {
                            ArrayList<String> codedContent = data.getStringArrayListExtra("codedContent");
                            // Only the first scanned code is stored, filed under the bill name. A
                            // null list throws, which lands in the catch below.
                            if (codedContent.size() > 0) {
                                BillBarcodeUtil.addBarcode(BillName, codedContent.get(0));
                            }
                        }
                        break;
                    case ControlUtil.REQUEST_CODE_GOOD:
                        json = data.getStringExtra("selectJSON");
                        // The selection JSON is parsed only when a listener exists. Without one,
                        // the result is discarded.
                        if (hasSearchGoodListener()) {
                            LinkedTreeMap map_ = JsonUtil.toObject(json, new TypeToken<LinkedTreeMap>() {
                            });
                            getOnSearchGoodListener().onCompleteNext(context, map_);
                        }
                        break;
                    case ControlUtil.REQUEST_CODE_QUERY:
                        json = data.getStringExtra("selectJSON");
                        if (hasSearchBillListener()) {
                            LinkedTreeMap map_ = JsonUtil.toObject(json, new TypeToken<LinkedTreeMap>() {
                            });
                            getOnSearchBillListener().onCompleteNext(context, map_);
                        }
                        break;
                    // The ControlIndex extra has to come back in the result intent. openMessage
                    // sends it out, and the selection screen must return it. A missing extra
                    // defaults to -1 and leaves all controls unchanged.
                    case ControlUtil.REQUEST_CODE_MASTER:
                        if (masterControl != null) {
                            json = data.getStringExtra("selectJSON");
                            Integer index_ = data.getIntExtra("ControlIndex", -1);
                            LinkedTreeMap map_ = JsonUtil.toObject(json, new TypeToken<LinkedTreeMap>() {
                            });
                            if (index_ > -1) {
                                // The index refers to masterControl here because openMessage chose
                                // REQUEST_CODE_MASTER only for master controls. For example, a
                                // master control at position 2 launched with code 3 returns index
                                // 2, and masterControl.get(2) receives the map.
                                BillControl control_ = masterControl.get(index_);
                                control_.set(map_, true);
                                control_.selectData(map_);
                                // After the selection is applied, focus moves to the next editable
                                // control, as pressing Enter would.
                                goNextFocus(context, masterControl, control_);
                            }
                        }
                        break;
                    case ControlUtil.REQUEST_CODE_DETAILEDER:
                        if (detailControl != null) {
                            json = data.getStringExtra("selectJSON");
                            Integer index_ = data.getIntExtra("ControlIndex", -1);
                            LinkedTreeMap map_ = JsonUtil.toObject(json, new TypeToken<LinkedTreeMap>() {
                            });
                            if (index_ > -1) {
                                // Detail controls use the same flow as master ones, but index into
                                // detailControl because openMessage used REQUEST_CODE_DETAILEDER
                                // for them.
                                BillControl control_ = detailControl.get(index_);
                                control_.set(map_, true);
                                control_.selectData(map_);
                                goNextFocus(context, detailControl, control_);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                AppUtil.Toast(context, "ControlUtil-onActivityResult", e);
            }
        }
    }

    //region 控件事件

    /**
     * 控件焦点转移事件
     *
     * @param context    上下文
     * @param v          视图
     * @param hasFoucous 是否获得焦点
     */
    private static void controlFocusChange(Context context, View v, boolean hasFoucous) {
        // Runs when a field gains or loses focus. Gaining focus hides the keyboard for read-only
        // controls and selects the existing text so that typing replaces it. Losing focus hides
        // the delete view and copies typed text into an editable control. Views that are not an
        // EditText tagged with a BillControl are ignored.
        BillControl con;
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            if (et.getTag() instanceof BillControl) {
                con = (BillControl) et.getTag();
                if (hasFoucous) {
                    synchronized (ControlUtil.class) {
                        if (con.isReadOnly()) {
                            InputMethodManager manager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                            if (manager.isActive()) {
                                manager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                    // With text present, a read-only ControlText only hides its delete view. Every
                    // other control selects all of its text and lets showOrHideDel decide whether
                    // the delete view appears.
                    if (et.getText().length() > 0) {
                        if (con.getControlType().equalsIgnoreCase("ControlText")
                                && con.isReadOnly()) {
                            con.getDelView().setVisibility(View.INVISIBLE);
                        } else {
                            con.getContentView().setSelectAllOnFocus(true);        //全选输入框中的内容
                            con.getContentView().setCursorVisible(true);            //设置输入框中的光标可见
                            con.getContentView().setSelection(0, et.getText().length());
                            con.showOrHideDel();
                        }
                    }
                } else {
                    // When an editable field loses focus, typed text is written back to the
                    // control. Read-only controls keep whatever they hold.
                    String text = et.getText().toString();
                    con.getDelView().setVisibility(View.GONE);
                    if (!con.isReadOnly()) {
                        switch (con.getControlType()) {
                            // For pickers, the control's stored text is reapplied rather than the
                            // typed text, and setValue is not called. Typing alone therefore never
                            // changes a picker's value; the value changes only through a
                            // selection.
                            case "ControlCom":
                            case "ControlSelect":
                                if (!con.getText().equalsIgnoreCase(text)) {
                                    con.setText(con.getText());
                                }
                                break;
                            case "ControlEdit":
                            default:
                                // Edit fields take the typed text as both text and value when it
                                // differs from the stored text or when the control was empty. The
                                // comparison ignores case, so "ABC" to "abc" is not saved.
                                // Clearing the field does not clear the control: with stored "ABC"
                                // and field "", neither branch runs.
                                if (StringUtil.isNotEmpty(con.getText())
                                        && StringUtil.isNotEmpty(text)) {
                                    if (!con.getText().equalsIgnoreCase(text)) {
                                        con.setText(text);
                                        con.setValue(text);
                                    }
                                } else if (StringUtil.isEmpty(con.getText())
                                        && StringUtil.isNotEmpty(text)) {
                                    con.setText(text);
                                    con.setValue(text);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 键盘按下事件
     */
    private static boolean controlKey(Context context, String billId, String BillName, Long billControlId, View view, int keyCode, KeyEvent event) {
        // Only key-up of Enter or AppUtil.ScanEndCode is handled. A non-select control moves focus
        // to the next editable control. A select control with text opens the selection screen
        // using that text as the search term. A select control with no text returns false so the
        // key passes on.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if ((keyCode == AppUtil.ScanEndCode) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (view.getTag() instanceof BillControl) {
                    BillControl con = (BillControl) view.getTag();
                    if (!con.getControlType().equalsIgnoreCase("ControlSelect")) {
                        //进到下一条
                        goNextFocus(context, con.getControls(), con);
                        return true;
                    }
                    if (StringUtil.isNotEmpty(con.getContentView().getText().toString())) {
                        // This toggles the soft keyboard state rather than forcing it hidden,
                        // before the selection screen is launched.
                        ControlUtil.showOrHide(context);
                        openMessage(context, billId, BillName, con, billControlId, con.getContentView().getText().toString());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Instance-method version of controlKey for Control objects. A key-up with no flags set, such
     * as the synthetic Enter built in CreateItemView, always advances focus, even on a select
     * control. Events with any flag set follow the controlKey rules. The select branch casts to
     * ControlSelect, so a control whose type string is "ControlSelect" must actually be that
     * class.
     */
    public boolean newcontrolKey(Context context, String billId, String BillName, Long billControlId, View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if ((keyCode == AppUtil.ScanEndCode) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (event.getFlags() == 0) {
                    if (view.getTag() instanceof Control) {
                        Control con = (Control) view.getTag();
                        //进到下一条
                        goNextFocus(context, con.getControls(), con);
                        return true;
                    }
                } else {
                    if (view.getTag() instanceof Control) {
                        Control con = (Control) view.getTag();
                        if (!con.getItem().getControlType().equalsIgnoreCase("ControlSelect")) {
                            //进到下一条
                            goNextFocus(context, con.getControls(), con);
                            return true;
                        }
                        if (StringUtil.isNotEmpty(con.getContentView().getText().toString())) {
                            ControlUtil.showOrHide(context);
                            ((ControlSelect) con).openMessage(context, billId, BillName, billControlId, con.getContentView().getText().toString());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取下一个焦点
     */
    public static void goNextFocus(Context context, List<BillControl> controls, BillControl control) {
        if (controls != null) {
            int index = 0;
            if (control != null) {
                // A control outside the list is handled as the end of the form, not searched for.
                if (!controls.contains(control)) {
                    if (hasListener()) {
                        getOnViewItemListener().onLastNext(context, control);
                    }
                    return;
                }
                index = controls.indexOf(control) + 1;
            }
            // If every remaining control is read-only, recursion reaches this point with the last
            // read-only control. onLastNext receives that control, not the one focus started from.
            // An empty list with a null control also ends here, and the listener receives null.
            if (index == controls.size()) {
                if (hasListener()) {
                    getOnViewItemListener().onLastNext(context, control);
                }
                return;
            }
            if (index > -1 && index < controls.size()) {
                BillControl conControl = controls.get(index);
                if (!conControl.isReadOnly()) {
                    ControlUtil.goFocus(context, conControl);
                } else {
                    goNextFocus(context, controls, conControl);
                }
            }
        }
    }

    /**
     * Same walk as the BillControl version, but it reports the end through
     * OnViewItemListenerControl. Any exception is caught and shown with the localized failure
     * message.
     */
    public static void goNextFocus(Context context, List<Control> controls, Control control) {
        if (controls != null) {
            try {
                int index = 0;
                if (control != null) {
                    if (!controls.contains(control)) {
                        if (hasListenerControl()) {
                            getOnViewItemListenerControl().onLastNext(context, control);
                        }
                        return;
                    }
                    index = controls.indexOf(control) + 1;
                }
                if (index == controls.size()) {
                    if (hasListenerControl()) {
                        getOnViewItemListenerControl().onLastNext(context, control);
                    }
                    return;
                }
                if (index > -1 && index < controls.size()) {
                    Control conControl = controls.get(index);
                    if (!conControl.isReadOnly()) {
                        ControlUtil.goFocus(context, conControl);
                    } else {
                        goNextFocus(context, controls, conControl);
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(context, context.getString(R.string.ControlUtil) + context.getString(R.string.GoNextFocusFailure), e);
            }
        }
    }

    /**
     * Null-safe wrapper around the control's own Focus; the context is not consulted.
     */
    public static void goFocus(Context context, BillControl control) {
        if (control != null) {
            control.Focus();
        }
    }

    public static void goFocus(Context context, Control control) {
        if (control != null) {
            control.Focus();
        }
    }

    /**
     * Shows a single-choice list dialog over given items. hideValue is the key column and value
     * the text column. Without explicit columns, one column pairing the two is shown. All spaces
     * are removed from the title, and selectValue is the item preselected when the dialog opens.
     */
    public static void showSelectComboDialog(Context context, String Title, List<SelectItem> dataSource, String value, final String hideValue, final String helpCode, List<BillGoodSubItem> columns, SelectItem selectValue, IOnSelectItemListenter listener, IOnSlideToBottomListener onSlideToBottomListener) {
        SelectListDialog dialog = new SelectListDialog(context, dataSource);
        dialog.setKeyColumn(hideValue);
        dialog.setTextColumn(value);
        dialog.setTitle(Title.replace(" ", ""));
        dialog.setMultiple(false);
        if (columns != null && columns.size() > 0) {
            dialog.setColumns(columns);
        } else {
            List<BillGoodSubItem> temp = new ArrayList<>();
            temp.add(new BillGoodSubItem(hideValue, value));
            dialog.setColumns(temp);
        }
        dialog.setOnSelectItemListener(listener, null);
        // An item matches when the search text appears, ignoring case, in any semicolon-separated
        // helpCode field, in its text or in getPyCode. For example, with helpCode "code;spec" and
        // a search for "ab", an item whose code is "XAB1" matches on the first field.
        dialog.setOnFilterListener((item, sf) -> {
            if (StringUtil.isNotEmpty(helpCode)) {
                String[] vs = helpCode.split(";");
                for (String v : vs) {
                    String msg = item.getString(v);
                    if (StringUtil.isNotEmpty(msg) && msg.toLowerCase().contains(sf.toLowerCase())) {
                        return true;
                    }
                }
            }
            if (item.getText().toLowerCase().contains(sf.toLowerCase())) {
                return true;
            }
            return item.getPyCode().toLowerCase().contains(sf.toLowerCase());
        });
        dialog.setOnSlideToBottomListener(onSlideToBottomListener);
        dialog.show(selectValue);
    }

    /**
     * 获取下拉控件的数据源
     *
     * @param context 上下文
     * @param control 控件
     */
    public static void getCombo(Context context, Control control, BillParameter billParameter, boolean isCreate, boolean isDefault, OnReadListener listener, int index, Map m, Control store) throws Exception {
        // Loads a control's list data from its WebApi and sends billParameter along with the
        // control's item. The data arrives through the callback, not the return. On code 1, the
        // control builds its combo map and listener.onNext gets the control and the caller's
        // index. Other codes show a toast, and a null response does nothing.
        if (control != null) {
            String webApi = control.getWebApi();
            // With no API configured, nothing is sent; the exception message includes the
            // control's label.
            if (StringUtil.isEmpty(webApi)) {
                throw new Exception(ResUtil.getString("txt_control") + "【" + control.getLabel() + "】" + ResUtil.getString("no_set_api"));
            }
            WebApi webApiCombo = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        if (subjects.getCode() == 1) {
                            control.getComboMap(subjects, isCreate, isDefault, m, store);
                            if (listener != null) {
                                listener.onNext(control, index, null);
                            }
                        } else {
                            AppUtil.Toast(context, "", "控件" + control.getLabel() + "获取数据失败");
                        }
                    }
                }
            }, context);
            webApiCombo.setContent(billParameter);
            webApiCombo.setUrl(webApi);
            ApiManager.getInstance().sendMsg(control.getItem(), billParameter, webApiCombo);
        }
    }

    /**
     * 下拉列表点击事件
     *
     * @param context        上下文
     * @param v              视图
     * @param infoListener   信息监听器
     */
    public static void clickCombo(final Context context, View v, final OnInfoDataListener infoListener) {
        // Opens the picker that matches the tagged control's type. ControlCom and ControlComEdit
        // lazily load their list: the first click with no data source fetches it, caches it with
        // setDataSource and shows the dialog. Later clicks reuse the cache without a network call.
        // Every other type except ControlDate does nothing.
        if (v != null) {
            if (v.getTag() instanceof BillControl) {
                final BillControl control = (BillControl) v.getTag();
                WebApi call;
                switch (control.getControlType()) {
                    case "ControlDate":
                        // The picker starts at the control's Date value, or today if the value is
                        // not a Date. It offers dates from 1990-01-01 to 2110-12-30, with hours
                        // and minutes hidden. The chosen date is passed to control.setDate.
                        Date dateTime = new Date();
                        if ((control.getValue() instanceof Date)) {
                            dateTime = ((Date) control.getValue());
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        CustomDatePicker mTimerPicker = new CustomDatePicker(context, "请选择" + control.getLabel(), new CustomDatePicker.ResultHandler() {
                            @Override
                            public void handle(Date time) {
                                control.setDate(time);
                            }
                        }, "1990-01-01", "2110-12-30");
                        mTimerPicker.showSpecificTime(false);// 不显示时和分
                        mTimerPicker.setIsLoop(true);
                        mTimerPicker.setCancelable(true);
                        mTimerPicker.setYear_cut("年");
                        mTimerPicker.setMonth_cut("月");
                        mTimerPicker.setDay_cut("日");
                        mTimerPicker.show(dateFormat.format(dateTime));
                        break;
                    case "ControlComEdit":
                        // The fetch happens only when there is no cached data source, the control
                        // is editable and getWebApi is non-empty. getWebApi must not return null
                        // because length() is called on it. The WebApi constructor casts the
                        // context, so it must be an Activity.
                        if (control.getDataSource() == null && !((BillControl) v.getTag()).isReadOnly()) {
                            if (control.getWebApi().length() > 0) {
                                call = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                    @Override
                                    public void onNext(BaseResultEntity subjects) {
                                        try {
                                            if (subjects != null) {
                                                if (subjects.getCode() == 1) {
                                                    // The response content is parsed as a list of maps
                                                    // and converted to SelectItems keyed by the
                                                    // control's value and text columns. The dialog is
                                                    // then opened through AppUtil.setUI.
                                                    List<LinkedTreeMap> data = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                                    });
                                                    List<SelectItem> selectItems = AppUtil.ConvertToItem(data, control.getValueColumn(), control.getTextColumn());
                                                    control.setDataSource(selectItems);
                                                    AppUtil.setUI(context, context1 -> ControlUtil.showSelectComboDialog(context1, control));
                                                }
                                            }
                                        } catch (Exception e) {
                                            AppUtil.Toast(context, "ControlUtil-clickCombo", e);
                                        }
                                    }
                                }, (Activity) context);
                                BillParameter parameter = new BillParameter();
                                // The request body comes from infoListener. Without one, an empty
                                // BillParameter is sent.
                                if (infoListener != null) {
                                    parameter = infoListener.onGetInfoData(context, control);
                                }
                                call.setUrl(control.getWebApi());
                                call.setContent(parameter);
                                ApiManager.getInstance().sendMsg(call);
                            }
                        } else {
                            try {
                                showSelectComboDialog(context, control);
                            } catch (Exception e) {
                                AppUtil.Toast(context, "ControlUtil-clickCombo", e);
                            }
                        }
                        break;
                    case "ControlCom":
                        // Identical flow to ControlComEdit; the two differ only in how
                        // CreateItemView wires their clicks.
                        if (control.getDataSource() == null && !((BillControl) v.getTag()).isReadOnly()) {
                            if (control.getWebApi().length() > 0) {
                                call = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                    @Override
                                    public void onNext(BaseResultEntity subjects) {
                                        try {
                                            if (subjects != null) {
                                                if (subjects.getCode() == 1) {
                                                    List<LinkedTreeMap> data = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                                    });
                                                    List<SelectItem> selectItems = AppUtil.ConvertToItem(data, control.getValueColumn(), control.getTextColumn());
                                                    control.setDataSource(selectItems);
                                                    AppUtil.setUI(context, context1 -> ControlUtil.showSelectComboDialog(context1, control));
                                                }
                                            }
                                        } catch (Exception e) {
                                            AppUtil.Toast(context, "ControlUtil-clickCombo", e);
                                        }
                                    }
                                }, (Activity) context);
                                BillParameter parameter = new BillParameter();
                                if (infoListener != null) {
                                    parameter = infoListener.onGetInfoData(context, control);
                                }
                                call.setUrl(control.getWebApi());
                                call.setContent(parameter);
                                ApiManager.getInstance().sendMsg(call);
                            }
                        } else {
                            try {
                                showSelectComboDialog(context, control);
                            } catch (Exception e) {
                                AppUtil.Toast(context, "ControlUtil-clickCombo", e);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the control's cached data source as a single-choice list. The key column is taken from
     * getTextColumn and the text column from getValueColumn, and the fallback single column keeps
     * that order. The item preselected is getSelectData's result. Any failure, including a data
     * source of another type, is shown as a toast.
     */
    public static void showSelectComboDialog(Context context, BillControl control) {
        try {
            SelectListDialog dialog = new SelectListDialog(context, (List<SelectItem>) control.getDataSource());
            dialog.setKeyColumn(control.getTextColumn());
            dialog.setTextColumn(control.getValueColumn());
            if (control.getColumns() != null && control.getColumns().size() > 0) {
                dialog.setColumns(control.getColumns());
            } else {
                List<BillGoodSubItem> temp = new ArrayList<>();
                temp.add(new BillGoodSubItem(control.getTextColumn(), control.getValueColumn()));
                dialog.setColumns(temp);
            }
            dialog.setTitle(control.getLabel().replace(" ", ""));
            dialog.setMultiple(false);
            dialog.setOnSelectItemListener(new IOnSelectItemListenter<SelectItem>() {
                @Override
                public void selectItem(SelectItem data) {
                    // A pick updates the control through set and then selectData with the item's
                    // map. A null pick passes null, so the control's selection data is cleared as
                    // well.
                    control.set(data, true);
                    if (data != null) {
                        control.selectData(data.getDataMap());
                    } else {
                        control.selectData(null);
                    }
                }

                @Override
                public void cancel() {

                }
            }, control.getText());
            // Same matching rules as the generic dialog. Help-code fields are read from the
            // control each time the filter runs.
            dialog.setOnFilterListener((item, sf) -> {
                String helpCode = control.getHelpCodeColumn();
                if (StringUtil.isNotEmpty(helpCode)) {
                    String[] vs = helpCode.split(";");
                    for (String v : vs) {
                        String msg = item.getString(v);
                        if (StringUtil.isNotEmpty(msg) && msg.toLowerCase().contains(sf.toLowerCase())) {
                            return true;
                        }
                    }
                }
                if (item.getText().toLowerCase().contains(sf.toLowerCase())) {
                    return true;
                }
                return item.getPyCode().toLowerCase().contains(sf.toLowerCase());
            });
            dialog.show(control.getSelectData());
        } catch (Exception e) {
            AppUtil.Toast(context, "ControlUtil-showSelectComboDialog", e);
        }
    }

    //endregion

    //region  打开子界面

    /**
     * 打开下一步界面
     */
    public static void openMessage(Context context,
                                   String billId,
                                   String BillName,
                                   BillControl billControl,
                                   Long billControlId) {
        // Uses the control's current text as the search term; a null control opens nothing.
        if (billControl != null) {
            openMessage(context, billId, BillName, billControl, billControlId, billControl.getText());
        }
    }

    /**
     * 打开下一步界面
     */
    public static void openMessage(Context context,
                                   String billId,
                                   String BillName,
                                   BillControl billControl,
                                   Long billControlId,
                                   String findContent) {
        if (billControl != null) {
            // The request code tells onActivityResult which list to index. Master controls use
            // REQUEST_CODE_MASTER (3) and all others use REQUEST_CODE_DETAILEDER (4). The index
            // from Index() travels as ControlIndex.
            Integer index = billControl.Index();
            Integer openCode = REQUEST_CODE_DETAILEDER;
            if (billControl.isMasterControl()) {
                openCode = REQUEST_CODE_MASTER;
            }
            openMessage(context,
                    billId,
                    BillName,
                    billControl.getId(),
                    billControl.getMark(),
                    billControlId,
                    openCode,
                    index,
                    billControl.getLabel(),
                    billControl.getApiId(),
                    billControl.getWebApi(),
                    billControl.getSelectSQL(),
                    billControl.getHelpCodeColumn(),
                    findContent,
                    billControl.getColumnsJson());
        }
    }

    /**
     * 打开下一步界面
     *
     * @param billId          单据Id
     * @param BillName        单据名称
     * @param controlType     控件模式
     * @param requestCode     请求Code
     * @param selectControlId 字段ID
     */
    public static void openMessage(Context context,
                                   String billId,
                                   String BillName,
                                   Long selectControlId,
                                   String selectControlMark,
                                   Long controlType,
                                   int requestCode,
                                   int index,
                                   String selectControlLabel,
                                   Long apiId,
                                   String webApi,
                                   String selectSQL,
                                   String helpCodeColumn,
                                   String findContent,
                                   String columns) {
        // Defaults the target screen to ControlSelectActivity.
        openMessage(context, billId, BillName, selectControlId, selectControlMark,
                controlType, requestCode, index, selectControlLabel, apiId, webApi,
                selectSQL, helpCodeColumn, findContent, columns,
                ControlSelectActivity.class);
    }

    /**
     * 打开下一步界面
     *
     * @param billId          单据Id
     * @param BillName        单据名称
     * @param controlType     控件模式
     * @param requestCode     请求Code
     * @param selectControlId 字段ID
     */
    public static void openMessage(Context context,
                                   String billId,
                                   String BillName,
                                   Long selectControlId,
                                   String selectControlMark,
                                   Long controlType,
                                   int requestCode,
                                   int index,
                                   String selectControlLabel,
                                   Long apiId,
                                   String webApi,
                                   String selectSQL,
                                   String helpCodeColumn,
                                   String findContent,
                                   String columns,
                                   Class<?> cls) {
        // Packs the lookup parameters into extras under fixed keys the target screen reads, then
        // starts it for a result. The context must be an Activity. Long arguments are unboxed by
        // putLong, so a null apiId, control id or type throws. The catch then shows a toast and no
        // screen opens.
        try {
            Intent intent;
            Bundle bundle = new Bundle();
            bundle.putInt("ControlIndex", index);
            bundle.putString("Label", selectControlLabel);
            bundle.putString("BillId", billId);
            bundle.putString("BillName", BillName);
            bundle.putLong("ControlId", selectControlId);
            bundle.putString("ControlMark", selectControlMark);
            bundle.putLong("ControlType", controlType);
            bundle.putLong("ApiId", apiId);
            bundle.putString("WebApi", webApi);
            bundle.putString("SelectSQL", selectSQL);
            bundle.putString("HelpCodeColumn", helpCodeColumn);
            bundle.putString("FindContent", findContent);
            bundle.putString("Columns", columns);
            intent = new Intent(context, cls);
            intent.putExtras(bundle);          //把bundle传递给动作
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppUtil.Toast(context, "ControlUtil-openMessage", e);
        }
    }

    public static void openMessage(Context context,
                                   List<Control> masterControls,
                                   String billId,
                                   String BillName,
                                   Long selectControlId,
                                   String selectControlMark,
                                   Long controlType,
                                   int requestCode,
                                   int index,
                                   String selectControlLabel,
                                   Long apiId,
                                   String webApi,
                                   String selectSQL,
                                   String helpCodeColumn,
                                   String findContent,
                                   String columns,
                                   Integer changePrice,
                                   Class<?> cls) {
        // Same as the overload above, plus the master controls wrapped in SerializableControlList
        // and a DiscChangePrice int. A null changePrice fails on unboxing and is reported by the
        // catch.
        try {
            Intent intent;
            Bundle bundle = new Bundle();
            SerializableControlList controlList = new SerializableControlList();
            controlList.setControls(masterControls);
            bundle.putSerializable("MasterControls", controlList);
            bundle.putInt("ControlIndex", index);
            bundle.putString("Label", selectControlLabel);
            bundle.putString("BillId", billId);
            bundle.putString("BillName", BillName);
            bundle.putLong("ControlId", selectControlId);
            bundle.putString("ControlMark", selectControlMark);
            bundle.putLong("ControlType", controlType);
            bundle.putLong("ApiId", apiId);
            bundle.putString("WebApi", webApi);
            bundle.putString("SelectSQL", selectSQL);
            bundle.putString("HelpCodeColumn", helpCodeColumn);
            bundle.putString("FindContent", findContent);
            bundle.putString("Columns", columns);
            bundle.putInt("DiscChangePrice", changePrice);
            intent = new Intent(context, cls);
            intent.putExtras(bundle);          //把bundle传递给动作
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppUtil.Toast(context, "ControlUtil-openMessage", e);
        }
    }

    //endregion

    //region  设置显示屏

    /**
     * 设置View的高度
     */
    public static void setViewHeight(Context context, ViewGroup v, Integer height) {
        // Null or under 48 becomes 48 dp; for example, 40 becomes 48 and is then converted to
        // pixels. The view must already have layout params, meaning it is attached to a parent or
        // inflated with one.
        if (height == null) {
            height = DEFAULT_HEIGHT;
        }
        if (height < DEFAULT_HEIGHT) {
            height = DEFAULT_HEIGHT;
        }
        ViewGroup.LayoutParams pams = v.getLayoutParams();
        pams.height = DensityUtil.dipToPx(context, height);
        v.setLayoutParams(pams);
    }

    /**
     * 设置View的高度
     */
    public static void setViewHeight(Context context, ViewGroup v) {
        setViewHeight(context, v, DEFAULT_HEIGHT);
    }

    /**
     * 设置View的高度
     */
    public static void setViewHeight(Context context, int viewId) {
        // Looks the id up in the Activity, so the context must be an Activity and the id must
        // resolve to a ViewGroup.
        setViewHeight(context, (ViewGroup) ((Activity) context).findViewById(viewId), DEFAULT_HEIGHT);
    }

    /**
     * 设置View的高度
     */
    public static void setViewHeight(Context context, int viewId, Integer height) {
        setViewHeight(context, (ViewGroup) ((Activity) context).findViewById(viewId), height);
    }

    /**
     * 设置View的宽度
     */
    public static void setViewWidth(Context context, ViewGroup v) {
        setViewWidth(context, v, DEFAULT_WIDTH);
    }

    /**
     * 设置View的宽度
     */
    public static void setViewWidth(Context context, int viewId) {
        setViewWidth(context, (ViewGroup) ((Activity) context).findViewById(viewId), DEFAULT_WIDTH);
    }

    /**
     * 设置View的宽度
     */
    public static void setViewWidth(Context context, ViewGroup v, Integer width) {
        // Null or under 65 becomes 65 dp; for example, 50 becomes 65.
        if (width == null) {
            width = DEFAULT_WIDTH;
        }
        if (width < DEFAULT_WIDTH) {
            width = DEFAULT_WIDTH;
        }
        ViewGroup.LayoutParams pams = v.getLayoutParams();
        pams.width = DensityUtil.dipToPx(context, width);
        v.setLayoutParams(pams);
    }

    /**
     * 设置View的宽度
     */
    public static void setViewWidth(Context context, int viewId, Integer width) {
        setViewWidth(context, (ViewGroup) ((Activity) context).findViewById(viewId), width);
    }

    /**
     * 设置View的大小
     */
    public static void setViewSize(Context context, ViewGroup v) {
        setViewSize(context, v, DEFAULT_HEIGHT, DEFAULT_WIDTH);
    }

    /**
     * 设置View的大小
     */
    public static void setViewSize(Context context, int viewId) {
        setViewSize(context, (ViewGroup) ((Activity) context).findViewById(viewId), DEFAULT_HEIGHT, DEFAULT_WIDTH);
    }

    /**
     * 设置View的大小
     */
    public static void setViewSize(Context context, ViewGroup v, Integer height, Integer width) {
        // Both clamps apply independently: a width of 30 and height of 100 become 65 and 100 dp.
        if (width == null) {
            width = DEFAULT_WIDTH;
        }
        if (height == null) {
            height = DEFAULT_HEIGHT;
        }
        if (width < DEFAULT_WIDTH) {
            width = DEFAULT_WIDTH;
        }
        if (height < DEFAULT_HEIGHT) {
            height = DEFAULT_HEIGHT;
        }
        ViewGroup.LayoutParams pams = v.getLayoutParams();
        pams.width = DensityUtil.dipToPx(context, width);
        pams.height = DensityUtil.dipToPx(context, height);
        v.setLayoutParams(pams);
    }

    /**
     * 设置View的大小
     */
    public static void setViewSize(Context context, int viewId, Integer height, Integer width) {
        setViewSize(context, (ViewGroup) ((Activity) context).findViewById(viewId), height, width);
    }

    /**
     * 是否显示键盘
     */
    public static boolean isShowing(Context context) {
        // InputMethodManager.isActive() reports whether any view is active for input. That is not
        // the same as whether the keyboard is visible.
        InputMethodManager manager = ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE));
        return manager.isActive();
    }

    /**
     * 隐藏键盘
     */
    public static void showOrHide(Context context, View v) {
        // Hides the keyboard using the given view's window token, with no flags.
        InputMethodManager manager = ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 显示或者隐藏键盘
     */
    public static void showOrHide(Context context) {
        ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏键盘
     */
    public static void showOrHide(Context context, Activity activity) {
        // Uses the activity's currently focused view; with no focused view, getCurrentFocus
        // returns null and this throws.
        InputMethodManager manager = ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 查询货品Callback
     */
    public interface OnSearchGoodListener {
        /**
         * Called by onActivityResult for REQUEST_CODE_GOOD with the parsed selection. Exceptions
         * it throws are caught there and shown as a toast.
         */
        void onCompleteNext(Context context, LinkedTreeMap json) throws Exception;
    }


    /**
     * 是否有查询货品Callback
     */
    public static boolean hasSearchGoodListener() {
        return onSearchGoodListener != null;
    }

    /**
     * 获取查询货品Callback
     */
    public static OnSearchGoodListener getOnSearchGoodListener() {
        return onSearchGoodListener;
    }

    /**
     * 设置查询货品Callback
     */
    public static void setOnSearchGoodListener(OnSearchGoodListener _onSearchGoodListener) {
        onSearchGoodListener = _onSearchGoodListener;
    }

    /**
     * 查询单据主/明细数据Callback
     */
    public interface OnSearchBillListener {
        /**
         * Called by onActivityResult for REQUEST_CODE_QUERY. It throws under the same rules as
         * OnSearchGoodListener.
         */
        void onCompleteNext(Context context, LinkedTreeMap m) throws Exception;
    }

    /**
     * 是否有查询单据主/明细数据Callback
     */
    public static boolean hasSearchBillListener() {
        return onSearchBillListener != null;
    }

    /**
     * 获取查询单据主/明细数据Callback
     */
    public static OnSearchBillListener getOnSearchBillListener() {
        return onSearchBillListener;
    }

    //endregion

    //region 方法
    /**
     * 设置查询单据主/明细数据Callback
     */
    public static void setOnSearchBillListener(OnSearchBillListener _onSearchBillListener) {
        onSearchBillListener = _onSearchBillListener;
    }

    /**
     * 是否有监听事件
     */
    public static boolean hasListenerControl() {
        return onViewItemListenerControl != null;
    }

    /**
     * 获取监听事件
     */
    public static OnViewItemListenerControl getOnViewItemListenerControl() {
        return onViewItemListenerControl;
    }

    /**
     * 设置监听事件
     */
    public static void setOnViewItemListenerControl(OnViewItemListenerControl _onViewItemListener) {
        onViewItemListenerControl = _onViewItemListener;
    }

    /**
     * 绑定原价事件
     *
     * @param context      上下文
     * @param control      原价控件
     * @param dialog       对象句柄
     * @param valueChangeListener 接口回调
     */
    public static void BindOriginalPriceEvent(Context context,
                                              Control control,
                                              Dialog dialog,
                                              ChangeValueListener valueChangeListener) {
        // Keeps the price control's text and numeric value in step with what is typed. Text equal
        // to the control's text is ignored. An empty field counts as "0", so clearing "12.5" sets
        // the value to 0.0. The listener runs only while this field holds focus in the dialog, so
        // changes made elsewhere do not trigger it.
        control.getContentView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!s.toString().equals(control.getText())) {
                        String value = s.toString();
                        if (StringUtil.isEmpty(s.toString())) {
                            value = "0";
                        }
                        control.setText(value, false);
                        // Text that is not a number, such as ".", throws here after the text has
                        // already been stored. The toast reports it and the previous value stays.
                        control.setValue(Double.valueOf(value));
                        if (dialog != null
                                && dialog.getCurrentFocus() == control.getContentView()) {
                            if (valueChangeListener != null) {
                                valueChangeListener.ChangeValue(control, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtil.Toast(context, "BindOriginalPriceEvent-onTextChanged", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * BindOriginalPriceEvent always passes null for the item map.
     */
    public interface ChangeValueListener {
        //endregion
        void ChangeValue(Control control, Map item);
    }

    /**
     * Receives the control focus stopped at, which may be a read-only one skipped to, or null for
     * an empty list.
     */
    public interface OnViewItemListener {
        void onLastNext(Context context, BillControl control);
    }

    /**
     * Same end-of-list callback for the Control-based goNextFocus.
     */
    public interface OnViewItemListenerControl {
        void onLastNext(Context context, Control control);
    }
}
