/*
 * Implements a form control that shows an editable table of detail rows under a header that opens
 * and closes. createItemView inflates the layout, stores the sub-view references and wires the
 * buttons. Tapping the header calls initDetailList: on its first run it builds the column headers
 * from the cached detail configuration and may fetch initial rows from the control's web API
 * before showDetailView expands the panel. Each ControlListItem builds one row of typed child
 * controls, adds a matching selection indicator and appends itself to vector, which getValue, the
 * delete button and the scan flow read. createItemView must run before clear, the button handlers
 * and the row constructor, because they use the views it looks up.
 */
package com.zalvodex.app.controls.Control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.TipDialog.TipConfirmListener;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlListDetail;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Keeps one detail row per ControlListItem in vector; the rows and the outer methods share
 * selectList, detailConfig and dataList, and clear resets all of them.
 */
public class  ControlList extends Control {

    /**
     * 扩展构造函数
     */
    public ControlList() {
    }

    /**
     * Passes straight through to Control; the view references stay null until createItemView runs.
     */
    public ControlList(Context context, BillItem billItem, boolean isDetail) {
        super(context, billItem, isDetail);
    }

    /**
     * 功能ID
     */
    private String funId;
    /**
     * 功能名称
     */
    private String funName;

    public String getFunId() {
        return funId;
    }

    public void setFunId(String funId) {
        this.funId = funId;
    }

    public String getFunName() {
        return funName;
    }

    public void setFunName(String funName) {
        this.funName = funName;
    }

    /**
     * 布局
     */
    private View scrollView;

    /**
     * scrollView is the outer scrolling container, set from outside; showDetailView uses it to
     * scroll the opened panel into sight and skips that step while it is null.
     */
    public View getScrollView() {
        return scrollView;
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * 值集合
     */
    private List<Map> dataList = new ArrayList<>();

    /**
     * 单据项配置存储
     */
    private List<BillItem> detailConfig = new ArrayList<>();

    /**
     * ControlListItem集合
     */
    List<ControlListItem> vector;

    /**
     * 是否自动获取数据
     */
    private boolean needOriginData;

    /**
     * createItemView sets needOriginData to the opposite of its isView flag; when true, the first
     * opening of the panel requests rows from the web API instead of showing an empty table.
     */
    public boolean isNeedOriginData() {
        return needOriginData;
    }

    public void setNeedOriginData(boolean needOriginData) {
        this.needOriginData = needOriginData;
    }

    /**
     * 明细指示图片集合
     */
    private List<ImageView> indicatorList = new ArrayList<>();

    /**
     * 选中明细集合
     */
    List<ControlListItem> selectList = new ArrayList<>();

    /**
     * 控件整体布局
     */
    private RelativeLayout showLayout;

    public RelativeLayout getShowLayout() {
        return showLayout;
    }

    public void setShowLayout(RelativeLayout showLayout) {
        this.showLayout = showLayout;
    }

    /**
     * 明细指示布局
     */
    LinearLayout detailIndicator;

    /**
     * detailIndicator is a column beside detailList that holds one selection image per row, in the
     * same order as the rows.
     */
    public LinearLayout getDetailIndicator() {
        return detailIndicator;
    }

    public void setDetailIndicator(LinearLayout detailIndicator) {
        this.detailIndicator = detailIndicator;
    }

    /**
     * 明细布局
     */
    private HorizontalScrollView detailLayout;

    public void setDetailLayout(HorizontalScrollView detailLayout) {
        this.detailLayout = detailLayout;
    }

    public HorizontalScrollView getDetailLayout() {
        return detailLayout;
    }

    /**
     * 明细标签布局
     */
    private LinearLayout detailTab;

    /**
     * detailTab holds the header TextViews, one per entry of detailConfig, which initDetailList
     * builds once.
     */
    public LinearLayout getDetailTab() {
        return detailTab;
    }

    public void setDetailTab(LinearLayout detailTab) {
        this.detailTab = detailTab;
    }

    /**
     * 明细列表布局
     */
    LinearLayout detailList;

    /**
     * detailList receives one inflated row view per ControlListItem.
     */
    public LinearLayout getDetailList() {
        return detailList;
    }

    public void setDetailList(LinearLayout detailList) {
        this.detailList = detailList;
    }

    /**
     * 明细外层布局
     */
    private ScrollView detailScroll;

    public ScrollView getDetailScroll() {
        return detailScroll;
    }

    public void setDetailScroll(ScrollView detailScroll) {
        this.detailScroll = detailScroll;
    }

    /**
     * btnLayout holds the add and delete buttons and is shown and hidden together with
     * detailLayout.
     */
    private LinearLayout btnLayout;

    public LinearLayout getBtnLayout() {
        return btnLayout;
    }

    public void setBtnLayout(LinearLayout btnLayout) {
        this.btnLayout = btnLayout;
    }

    /**
     * 添加按钮
     */
    private TextView addBtn;

    /**
     * 删除按钮
     */
    private TextView delBtn;

    /**
     * Rebuilds dataList from the rows in vector, mapping each child control's column to its
     * non-null value. A row is left out when any required control is null or when every control is
     * null: with a required qty and an optional note, {qty=5, note=null} gives {qty=5}, while
     * {qty=null, note=x} is dropped. A null vector, before any row or after clear, gives null; an
     * empty vector gives an empty list.
     */
    @Override
    public Object getValue() {
        if (vector != null && vector.size() > 0) {
            // dataList is cleared first so repeated calls don't pile up rows; initDetailList also
            // reads its size to decide whether to fetch data.
            dataList.clear();

            for (ControlListItem item : vector) {
                List<Control> list = item.getControlList();
                Map result = new HashMap();
                boolean hasNullValue = false;
                boolean isAllNullValue = true;
                for (Control control : list) {
                    Object obj = control.getValue();
                    if (obj != null) {
                        isAllNullValue = false;
                    }
                    // A required control with no value marks the whole row as incomplete; the
                    // row's other values are still put into the map, but the map is not added
                    // below.
                    if (obj == null && control.isNotNull()) {
                        hasNullValue = true;
                    } else {
                        if (obj != null) {
                            result.put(control.getColumn(), obj);
                        }
                    }
                }

                if (!hasNullValue && !isAllNullValue) {
                    this.dataList.add(result);
                }
            }
            // value refers to the same dataList object, so a later getValue call changes the list
            // that an earlier caller holds.
            this.value = this.dataList;
        } else {
            if (vector != null && vector.size() == 0) {
                this.value = new ArrayList<>();
            } else {
                this.value = null;
            }
        }
        return this.value;
    }

    /**
     * Besides the base reset, drops every row and the column configuration, so the next opening of
     * the panel rebuilds the headers and may fetch data again. AppUtil.setUI resets the arrow icon
     * and the panel visibility, while the three layouts are emptied directly; all of them must
     * already exist, so clear only works after createItemView.
     */
    @Override
    public void clear() {
        super.clear();
        // Setting vector to null rather than emptying it makes getValue return null instead of an
        // empty list until a new row is added.
        vector = null;
        dataList.clear();
        detailConfig.clear();
        indicatorList.clear();
        selectList.clear();
        AppUtil.setUI(context, context1 -> {
            getSelectImageView().setBackground(ContextCompat.getDrawable(context, R.drawable.icon_choose));
            getDetailLayout().setVisibility(View.GONE);
            getBtnLayout().setVisibility(View.GONE);
        });
        detailTab.removeAllViews();
        detailList.removeAllViews();
        detailIndicator.removeAllViews();
    }

    /**
     * Inflates the control's layout into controlLayout, records every sub-view for the other
     * methods, sizes the header and wires the header, add, delete and scroll listeners. isView
     * decides needOriginData: an editable control fetches initial rows, a view-only one does not.
     * Any exception shows a toast, and the current view field is still returned.
     */
    public View createItemView(ViewGroup controlLayout, String funId, String funName, OnInfoDataListener listener, boolean isView) {
        //inflate()方法使用LayoutInflater就可以填充一个来自于XML的定义的布局,返回一个被填充的View对象
        try {
            this.setFunId(funId);
            this.setFunName(funName);
            this.setNeedOriginData(!isView);

            //设置接口
            setOnInfoDataListener(listener);

            //使用该方法填充至框架中
            View view = LayoutInflater.from(context).inflate(R.layout.billcontrollist_layout, null);
            //将配置好的控件加载到我们的层中
            controlLayout.addView(view);

            this.setShowLayout(view.findViewById(R.id.show_layout));
            this.setIconView(view.findViewById(R.id.billcontrolitem_image));
            this.setLabelView(view.findViewById(R.id.billcontrolitem_lable));
            this.setDelView(view.findViewById(R.id.billcontrolitem_del));
            this.setSelectView(view.findViewById(R.id.billcontrolitem_select));
            this.setSelectImageView(view.findViewById(R.id.billcontrolitem_button));
            this.setSelectTextView(view.findViewById(R.id.billcontrolitem_text));
            this.setContentView(view.findViewById(R.id.billcontrolitem_content));
            this.setDetailLayout(view.findViewById(R.id.detail_layout));
            this.setDetailIndicator(view.findViewById(R.id.detail_indicator));
            this.setDetailTab(view.findViewById(R.id.detail_tab));
            this.setDetailList(view.findViewById(R.id.detail_list));
            this.setDetailScroll(view.findViewById(R.id.detail_scroll));
            this.setBtnLayout(view.findViewById(R.id.btn_layout));

            addBtn = view.findViewById(R.id.add_btn);
            delBtn = view.findViewById(R.id.delete_btn);

            // The view field is what this method returns and what showDetailView measures on
            // screen.
            this.setView(view);

            this.initViewSet(funId, funName);


            // The header height comes from the item configuration with a floor of 48 dp: null or
            // 30 becomes 48, while 60 stays 60. getRealHeight applies the same rule for scrolling.
            Integer height = this.getHeigth();
            if (height == null) {
                height = 48;
            } else if (height < 48) {
                height = 48;
            }
            ViewGroup.LayoutParams rllyayoutParams = this.showLayout.getLayoutParams();
            rllyayoutParams.height = DensityUtil.dipToPx(context, height);
            this.showLayout.setLayoutParams(rllyayoutParams);

            // controlLayout.addView gave the root view default layout params, so getLayoutParams
            // is non-null here; the height is set to wrap content so the opened detail panel can
            // make the control taller.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (!this.isVisible()) {
                this.showLayout.setVisibility(View.GONE);
            } else {
                this.showLayout.setVisibility(View.VISIBLE);
            }
            // The background colour goes through Color.parseColor, so it must be a colour string
            // that method accepts; a parse failure lands in the outer catch and skips the listener
            // setup below.
            if (StringUtil.isNotEmpty(this.getItem().getBackColor())) {
                this.showLayout.setBackgroundColor(Color.parseColor(this.getItem().getBackColor()));
            }

            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);

            // The header toggles the panel: when it is open it collapses and the arrow icon is
            // reset, otherwise initDetailList loads what is needed and expands it.
            this.getSelectView().setOnClickListener(v -> {
                if (getDetailLayout().getVisibility() == View.VISIBLE) {
                    getSelectImageView().setBackground(ContextCompat.getDrawable(context, R.drawable.icon_choose));
                    getDetailLayout().setVisibility(View.GONE);
                    getBtnLayout().setVisibility(View.GONE);
                } else {
                    initDetailList();
                }
            });

            // Each press builds an empty row (null data) that adds itself to detailList and vector
            // in the ControlListItem constructor, so nothing needs to keep the new object; its
            // cells come from detailConfig as it stands.
            addBtn.setOnClickListener(v -> {
                new ControlListItem(detailList, detailConfig, listener, null);
            });

            // Deletion asks for confirmation and does nothing when no row is selected. On confirm,
            // each selected row's view, its indicator and its entry in vector are removed, then
            // the selection is emptied so removed rows can't be removed a second time.
            delBtn.setOnClickListener(v -> {
                try {
                    if (selectList != null && selectList.size() > 0) {
                        TipDialog dialog = new TipDialog(this.context, context.getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_confirm", "txt_del"}) + "？");
                        dialog.SetTipConfirmListener(new TipConfirmListener() {
                            @Override
                            public void Confirm(boolean confirm) {
                                if (confirm) {
                                    dialog.dismiss();
                                    for (ControlListItem item : selectList) {
                                        detailList.removeView(item.getView());
                                        detailIndicator.removeView(item.getIndicator());
                                        vector.remove(item);
                                    }
                                    selectList.clear();
                                }
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this.context, getTAG() + context.getString(R.string.OnClickListenerFailure), e);
                }
            });

            // The detail scroll asks its parent not to intercept touches, so vertical drags scroll
            // the rows rather than the outer form; returning false lets the ScrollView still
            // handle the event.
            detailScroll.setOnTouchListener((v, event) -> {
                detailScroll.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
        } catch (Exception e) {
            AppUtil.Toast(this.context, getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }
        return this.view;
    }

    /**
     * 获取真实高度
     */
    public int getRealHeight() {
        // Same 48 dp floor as createItemView, in dp; showDetailView turns it into pixels to find
        // the header's bottom edge.
        Integer height = this.getHeigth();
        if (height == null) {
            height = 48;
        } else if (height < 48) {
            height = 48;
        }
        return height;
    }

    /**
     * 显示明细
     */
    private void showDetailView() {
        // Expands the panel and, when scrollView is set, makes sure the header plus 125 dp of
        // panel end above the scroll view's bottom edge.
        try {
            this.getSelectImageView().setBackground(ContextCompat.getDrawable(context, R.drawable.icon_zhankai));
            this.getDetailLayout().setVisibility(View.VISIBLE);
            this.getBtnLayout().setVisibility(View.VISIBLE);

            if (this.scrollView != null) {
                int scrollHeight = scrollView.getMeasuredHeight();
                int[] location = new int[2];
                int[] scrollLocation = new int[2];
                this.view.getLocationOnScreen(location);
                this.scrollView.getLocationOnScreen(scrollLocation);
                // Worked example in pixels at density 3: a scroll view at top 200 with height 1600
                // ends at 1800; a header at y 1600 with the 48 dp floor ends at 1744, and adding
                // 375 for 125 dp gives 2119, so the form scrolls up by 319.
                int scrollBottom = scrollLocation[1] + scrollHeight;
                int heigth = location[1] + DensityUtil.dipToPx(context, this.getRealHeight());
                int deHeight = DensityUtil.dipToPx(context, 125.0F);

                if (heigth + deHeight > scrollBottom) {
                    AppUtil.setUI(context, context1 -> {
                        scrollView.scrollBy(0, heigth + deHeight - scrollBottom);
                    });
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this.context, getTAG() + context.getString(R.string.ShowDetailViewFailure), e);
        }
    }

    /**
     * 初始化明细集合
     */
    private void initDetailList() {
        // An empty detailConfig means the columns were never built or clear has run, so this
        // branch loads the column definitions from CacheUtil by the item's id and control type. A
        // definition whose BillItem has no control type is skipped completely, both as a header
        // and in the weight sum.
        try {
            if (detailConfig.size() == 0) {
                List<ControlListDetail> controlListDetail = CacheUtil.getControlListDetail(this.getItem().getId().toString(), this.getItem().getControlTypeId().toString());
                if (controlListDetail != null && controlListDetail.size() > 0) {
                    // allWeight adds up only the weights of kept columns; a column without a
                    // weight adds nothing and keeps its own width or wraps its content.
                    int allWeight = 0;
                    for (ControlListDetail item : controlListDetail) {
                        BillItem<ControlListDetail> billItem = BillItem.createBill(item);
                        if (StringUtil.isEmpty(billItem.getControlType())) {
                            continue;
                        }
                        detailConfig.add(billItem);
                        if (item.getWeight() != null) {
                            allWeight += item.getWeight();
                        }
                    }

                    for (BillItem item : detailConfig) {
                        TextView tv = new TextView(context);
                        // A column with a weight but no fixed width gets a share of the header
                        // width minus detailLayout's side margins. The division runs before the
                        // multiplication, so with 1000 px and weights 1 and 2 (sum 3) the widths
                        // are 333 and 666 px. The result is written back into the BillItem in dp,
                        // so rows built later from detailConfig use the same width.
                        if (item.getWidth() == null && item.getWeight() != null) {
                            RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) detailLayout.getLayoutParams();
                            int margin = itemParams.leftMargin + itemParams.rightMargin;
                            int maxWidth = showLayout.getMeasuredWidth() - margin;
                            int width = (maxWidth / allWeight) * item.getWeight();
                            item.setWidth(DensityUtil.pxToDip(context, width));
                        }

                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                item.getWidth() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(context, item.getWidth()),
                                item.getHeigth() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(context, item.getHeigth())
                        );
                        tv.setGravity(Gravity.CENTER);
                        tv.setLayoutParams(layoutParams);
                        tv.setSingleLine();
                        // A required column gets a red asterisk after its label through
                        // Html.fromHtml; any other column shows the plain text.
                        if (item.isNotNull()) {
                            tv.setText(Html.fromHtml(item.getText() + " <font color=\"#FF0000\">*</font>"));
                        } else {
                            tv.setText(item.getText());
                        }

                        detailTab.addView(tv);
                    }
                }

                // Initial rows are fetched only when the control is editable and getValue has not
                // yet collected any rows; otherwise the panel opens with the rows that exist. The
                // fetch path calls showDetailView itself, after rows arrive or at once when no web
                // API is set.
                if (this.needOriginData && dataList.size() == 0) {
                    getOriginData();
                } else {
                    showDetailView();
                }
            } else {
                // Once the columns exist, reopening only expands the panel; nothing is fetched
                // again until clear empties detailConfig.
                showDetailView();
            }
        } catch (Exception e) {
            AppUtil.Toast(this.context, getTAG() + context.getString(R.string.InitDetailListFailure), e);
        }
    }

    /**
     * 添加数据
     */
    private void addList(List<LinkedTreeMap> datas) {
        // Inside AppUtil.setUI, builds one row per returned map, each filled from its map through
        // control.set, then expands the panel once all rows are in place.
        try {
            AppUtil.setUI(context, context1 -> {
                for (LinkedTreeMap item : datas) {
                    new ControlListItem(detailList, detailConfig, this.getOnInfoDataListener(), item);
                }
                showDetailView();
            });
        } catch (Exception e) {
            AppUtil.Toast(this.context, getTAG() + context.getString(R.string.AddListFailure), e);
        }
    }

    /**
     * 获取原始数据
     */
    private void getOriginData() {
        // Requests the initial rows from the control's web API, or only opens the panel when no
        // web API is set. The request parameter comes from the OnInfoDataListener when one is set;
        // otherwise an empty BillParameter is sent. onNext handles the reply and passes a list of
        // maps to addList.
        try {
            if (StringUtil.isNotEmpty(this.getWebApi())) {
                BillParameter parameter = new BillParameter();

                if (getOnInfoDataListener() != null) {
                    parameter = getOnInfoDataListener().onGetInfoData(getContext(), ControlList.this);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity data) {
                        if (data != null) {
                            try {
                                // Only code 1 counts as success; any other code shows the returned
                                // message and adds no rows.
                                if (data.getCode() != 1) {
                                    AppUtil.Toast(ControlList.this.getContext(), "", data.getMessage());
                                } else {
                                    List<LinkedTreeMap> dataSource;
                                    // The content can arrive as a JSON string or as a list that is
                                    // already parsed, so both shapes end up as
                                    // List<LinkedTreeMap>.
                                    if (data.getContent() instanceof String) {
                                        dataSource = JsonUtil.toObject(data.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                        });
                                    } else {
                                        dataSource = (List<LinkedTreeMap>) data.getContent();
                                    }
                                    // A null or empty list adds no rows.
                                    if (dataSource != null && dataSource.size() > 0) {
                                        ControlList.this.addList(dataSource);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(ControlList.this.getContext(), ControlList.this.getTAG() + ControlList.this.getContext().getString(R.string.GetDataFailure), e);
                            }
                        }
                    }
                });
                webApi.setContent(parameter);
                webApi.setUrl(this.getWebApi());
                // ApiManager sends the request with the item and the parameter; the listener given
                // to webApi above receives the reply.
                ApiManager.getInstance().sendMsg(this.getItem(), parameter, webApi);
            } else {
                showDetailView();
            }
        } catch (Exception e) {
            AppUtil.Toast(this.context, getTAG() + context.getString(R.string.GetDataFailure), e);
        }
    }

    /**
     * 更新明细字段
     */
    public void updateScanResult(String value, int list, int detail) {
        // Writes a scanned value into one cell: list indexes vector and detail indexes that row's
        // control list, the same positions openMessage stores as ListIndex and DetailIndex. A
        // detail index past the end is ignored. The value is set as both value and text and pushed
        // into the edit view and the display view, so the cell shows it whether or not it is being
        // edited.
        List<Control> controls = vector.get(list).getControlList();
        if (controls != null && controls.size() > detail) {
            Control control = controls.get(detail);
            control.setValue(value);
            control.setText(value);
            control.getContentView().setText(value);
            control.getShowView().setText(value);
        }
    }

    /**
     * 扫描跳转
     */
    public void openMessage(Context context, ControlListItem listItem, Control control, String funId, String funName, Long controlType, Class<?> activity) {
        // Gathers this control's position, the row's position in vector (-1 if the row is not in
        // it) and the cell's position, then passes them with this control's configuration to the
        // full overload. Only the Capture activity gets the Control_List_Scan request code; any
        // other activity is started with 0.
        try {
            Integer controlIndex = this.Index();
            Integer listIndex = vector.indexOf(listItem);
            Integer detailIndex = control.Index();

            int requestCode = 0;
            if (activity.equals(Capture.class)) {
                requestCode = ActivityFunCode.Control_List_Scan.getCode();
            }

            openMessage(context,
                    funId,
                    funName,
                    this.getControlId(),
                    this.getMark(),
                    controlType,
                    requestCode,
                    controlIndex,
                    listIndex,
                    detailIndex,
                    this.getLabel(),
                    this.getApiId(),
                    this.getWebApi(),
                    this.getSelectSQL(),
                    this.getHelpCodeColumn(),
                    this.getContent(),
                    this.getColumn(),
                    this.getTextColumn(),
                    this.getValueColumn(),
                    activity
            );
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OpenMessageFailure), e);
        }
    }

    /**
     * 扫描跳转
     */
    public void openMessage(Context context, String funId, String funName, Long controlId, String controlMark, Long controlType, int requestCode, int controlIndex, int listIndex, int detailIndex,
                            String label, Long apiId, String webApi, String selectSQL, String helpCodeColumn, Object content, String controlColumn, String textColumn, String valueColumn, Class<?> activity) {
        // Packs every argument into a Bundle under fixed keys, marks the launch as scan only and
        // starts the activity for a result. context must be an Activity because
        // startActivityForResult is called on it; any failure, including the cast, is reported
        // with a toast.
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("ControlIndex", controlIndex);
            bundle.putInt("ListIndex", listIndex);
            bundle.putInt("DetailIndex", detailIndex);
            bundle.putString("Label", label);
            bundle.putString("BillId", funId);
            bundle.putString("BillName", funName);
            bundle.putLong("ControlId", controlId);
            bundle.putString("ControlMark", controlMark);
            bundle.putLong("ControlType", controlType);
            bundle.putLong("ApiId", apiId);
            bundle.putString("WebApi", webApi);
            bundle.putString("SelectSQL", selectSQL);
            bundle.putString("HelpCodeColumn", helpCodeColumn);
            // content is turned into JSON text through JsonUtil so an object of any type fits in
            // the Bundle as a string.
            bundle.putString("Content", JsonUtil.toJson(content));
            bundle.putString("ControlColumn", controlColumn);
            bundle.putString("TextColumn", textColumn);
            bundle.putString("ValueColumn", valueColumn);
            bundle.putBoolean("OnlyScan", true);
            Intent intent = new Intent(context, activity);
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OpenMessageFailure), e);
        }
    }

    @Override
    public String getTAG() {
        // Fills the tag from the ControlList string resource the first time it is read while
        // empty, so toasts get a readable prefix; without a context the base tag is returned as it
        // is.
        if (StringUtil.isEmpty(super.getTAG()) && this.getContext() != null) {
            this.setTAG(this.getContext().getString(R.string.ControlList));
        }
        return super.getTAG();
    }

    @Data
    public class ControlListItem {
        private List<Control> controlList = new ArrayList<>();
        private List<EditText> editTextList = new ArrayList<>();
        private List<TextView> textViewList = new ArrayList<>();
        private View view;
        private ImageView indicator;
        private boolean isSelect;
        private LinkedTreeMap dataSource;

        /**
         * Building a row works through side effects: the row view goes into detailList, its
         * indicator into detailIndicator and the row itself into vector, so callers can drop the
         * new object. item is null for a blank row from the add button and a server map for
         * addList, which fills every control through set.
         */
        public ControlListItem(LinearLayout detailList, List<BillItem> billItems, OnInfoDataListener listener, LinkedTreeMap item) {
            View view = LayoutInflater.from(context).inflate(R.layout.control_list_detail_layout, detailList, false);
            LinearLayout itemLayout = view.findViewById(R.id.item_layout);
            detailList.addView(view);
            this.setView(view);

            // The indicators sit in a separate column, so each row stays paired with its indicator
            // only because every constructor adds one of each and the delete button removes both.
            ImageView indicator = new ImageView(context);
            indicator.setImageResource(R.drawable.icon_weixuan);
            detailIndicator.addView(indicator);
            this.setIndicator(indicator);

            // Tapping the indicator toggles the row's membership in selectList and swaps the icon;
            // isSelect flips after the branch, so the branch reads the state from before the tap.
            indicator.setOnClickListener(v -> {
                if (this.isSelect) {
                    selectList.remove(this);
                    indicator.setImageResource(R.drawable.icon_weixuan);
                } else {
                    indicator.setImageResource(R.drawable.icon_danxuan);
                    selectList.add(this);
                }
                this.isSelect = !this.isSelect;
            });
            indicator.setTag(this);

            // Builds one child cell per column of detailConfig, in the same order as the header
            // TextViews, so cell widths match the header widths set in initDetailList.
            for (BillItem bill : billItems) {
                // Inflating against itemLayout without attaching gives the child layout params of
                // itemLayout's kind, which are resized just below.
                View child = LayoutInflater.from(context).inflate(R.layout.control_list_detail_item_layout, itemLayout, false);
                itemLayout.addView(child);

                EditText editView = child.findViewById(R.id.edit_view);
                TextView textView = child.findViewById(R.id.text_view);
                ImageView imageView = child.findViewById(R.id.image_view);
                // The edit view's text size is taken from the display view's pixel size converted
                // to dp, so the editor follows the display view instead of its own default.
                editView.setTextSize(DensityUtil.pxToDip(context, textView.getTextSize()));

                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                layoutParams.height = (bill.getHeigth() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(context, bill.getHeigth()));
                layoutParams.width = (bill.getWidth() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(context, bill.getWidth()));
                child.setLayoutParams(layoutParams);

                // The indicator takes each cell's height in turn, so it ends with the last
                // column's height and matches a row whose cells share one height.
                ViewGroup.LayoutParams indicatorParams = indicator.getLayoutParams();
                indicatorParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                indicatorParams.height = layoutParams.height;
                indicator.setLayoutParams(indicatorParams);

                // Touching a cell stops both the vertical row scroll and the horizontal header
                // scroll from being taken by their parents; returning false lets the cell still
                // get the event.
                child.setOnTouchListener((v, event) -> {
                    detailScroll.getParent().requestDisallowInterceptTouchEvent(true);
                    detailTab.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                });

                editTextList.add(editView);
                textViewList.add(textView);

                // A control type not listed below keeps this plain Control, which still gets the
                // views and parent set after the switch.
                Control control = new Control();
                switch (bill.getControlType()) {
                    case "ControlGoodText":
                    case "ControlText":
                        control = new ControlText(context, bill, true);
                        break;
                    // Plain edit cells show the display view until tapped; on losing focus the
                    // cell switches back and copies the control's text into both views.
                    case "ControlEdit":
                    case "ControlPrice":
                        control = new ControlEdit(context, bill, true);
                        final Control control1 = control;
                        editView.setOnFocusChangeListener((v, hasFocus) -> {
                            control1.controlFocusChange(getContext(), v, hasFocus);
                            if (!hasFocus) {
                                control1.getContentView().setVisibility(View.GONE);
                                control1.getShowView().setVisibility(View.VISIBLE);
                                control1.getContentView().setText(control1.getText());
                                control1.getShowView().setText(control1.getText());
                            }
                        });

                        // The click first clears focus from the control that has it, found as the
                        // Control stored in the focused view's tag, so that control's blur
                        // handling runs before this cell opens its editor.
                        child.setOnClickListener((View v) -> {
                            View focusView = ((Activity) context).getCurrentFocus();
                            if (focusView != null) {
                                Control controlObj = (Control) focusView.getTag();
                                if (controlObj != null) {
                                    controlObj.getContentView().clearFocus();
                                }
                            }
                            control1.getShowView().setVisibility(View.GONE);
                            control1.getContentView().setVisibility(View.VISIBLE);
                            editView.requestFocus();
                        });
                        break;
                    case "ControlCheck":
                        control = new ControlCheck(context, bill, true);
                        break;
                    // Date cells open the control's picker instead of an editor.
                    case "ControlDate":
                        control = new ControlDate(context, bill, true);
                        final Control control2 = control;
                        child.setOnClickListener((View v) -> {
                            View focusView = ((Activity) context).getCurrentFocus();
                            if (focusView != null) {
                                Control controlObj = (Control) focusView.getTag();
                                if (controlObj != null) {
                                    controlObj.getContentView().clearFocus();
                                }
                            }
                            ((ControlDate) control2).showPicker();
                        });
                        break;
                    case "ControlSelect":
                        control = new ControlSelect(context, bill, true);
                        break;
                    // Combo cells get the row's listener for their lookups and rewrite the display
                    // text from the control's text whenever the control calls its control-list
                    // listener.
                    case "ControlCom":
                        control = new ControlCom(context, bill, true);
                        control.setOnInfoDataListener(listener);
                        final Control control3 = control;
                        control.setControlListListener(value -> {
                            textView.setText(control3.getText());
                        });
                        child.setOnClickListener((View v) -> {
                            View focusView = ((Activity) context).getCurrentFocus();
                            if (focusView != null) {
                                Control controlObj = (Control) focusView.getTag();
                                if (controlObj != null) {
                                    controlObj.getContentView().clearFocus();
                                }
                            }
                            ((ControlCom) control3).showDialog();
                        });
                        break;
                    // Unlike the plain edit case, this focus handler also switches to the editor
                    // when focus arrives, so the click only needs to request focus.
                    case "ControlComPrice":
                    case "ControlComEdit":
                        control = new ControlComEdit(context, bill, true);
                        final Control control4 = control;
                        editView.setOnFocusChangeListener((v, hasFocus) -> {
                            control4.controlFocusChange(getContext(), v, hasFocus);
                            if (!hasFocus) {
                                control4.getContentView().setVisibility(View.GONE);
                                control4.getShowView().setVisibility(View.VISIBLE);
                                control4.getContentView().setText(control4.getText());
                                control4.getShowView().setText(control4.getText());
                            } else {
                                control4.getShowView().setVisibility(View.GONE);
                                control4.getContentView().setVisibility(View.VISIBLE);
                            }

                        });

                        child.setOnClickListener((View v) -> {
                            View focusView = ((Activity) context).getCurrentFocus();
                            if (focusView != null) {
                                Control controlObj = (Control) focusView.getTag();
                                if (controlObj != null) {
                                    controlObj.getContentView().clearFocus();
                                }
                            }
                            editView.requestFocus();
                        });
                        break;
                    // Multi-select cells open the control's dialog on click.
                    case "ControlComMult":
                        control = new ControlComMult(context, bill, true);
                        final Control control5 = control;
                        child.setOnClickListener((View v) -> {
                            View focusView = ((Activity) context).getCurrentFocus();
                            if (focusView != null) {
                                Control controlObj = (Control) focusView.getTag();
                                if (controlObj != null) {
                                    controlObj.getContentView().clearFocus();
                                }
                            }
                            ((ControlComMult) control5).showDialog();
                        });
                        break;
                    // Barcode cells behave like plain edit cells and also show the image button,
                    // which starts the Capture activity through openMessage with this row and
                    // cell, whose positions go into the launch bundle.
                    case "ControlBarcodeEdit":
                        control = new ControlBarcodeEdit(context, bill, true);

                        final Control control6 = control;
                        editView.setOnFocusChangeListener((v, hasFocus) -> {
                            control6.controlFocusChange(getContext(), v, hasFocus);
                            if (!hasFocus) {
                                control6.getContentView().setVisibility(View.GONE);
                                control6.getShowView().setVisibility(View.VISIBLE);
                                control6.getContentView().setText(control6.getText());
                                control6.getShowView().setText(control6.getText());
                            }
                        });

                        child.setOnClickListener((View v) -> {
                            View focusView = ((Activity) context).getCurrentFocus();
                            if (focusView != null) {
                                Control controlObj = (Control) focusView.getTag();
                                if (controlObj != null) {
                                    controlObj.getContentView().clearFocus();
                                }
                            }
                            control6.getShowView().setVisibility(View.GONE);
                            control6.getContentView().setVisibility(View.VISIBLE);
                            editView.requestFocus();
                        });

                        imageView.setVisibility(View.VISIBLE);
                        imageView.setOnClickListener((View v) -> {
                            openMessage(context, this, control6, funId, funName, getControlType(), Capture.class);
                        });
                }
                // Every control gets the row's control list, the cell's edit and display views and
                // this ControlList as parent, whatever its type.
                control.setControls(controlList);
                control.setContentView(editView);
                control.setShowView(textView);
                control.setHint("");
                control.setParent(ControlList.this);

                // Rows from addList are filled from their server map; blank rows skip this step.
                if (item != null) {
                    control.set(item, false);
                }

                // The display view shows the control's initial text, if any, before the cell is
                // first edited.
                if (control.getText() != null) {
                    textView.setText(control.getText());
                }

                // This tag is how the click handlers above find the Control behind the focused
                // view so they can clear its focus.
                editView.setTag(control);
            }

            // vector is created on first use because clear sets it to null; the row is added only
            // after all its cells are built.
            if (vector == null) {
                vector = new ArrayList<>();
            }
            vector.add(this);
        }
    }

}
