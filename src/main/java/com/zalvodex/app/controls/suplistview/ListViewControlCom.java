/*
 * A table-cell picker control. It inflates a label, content and button layout into its parent row,
 * sizes that layout against the enclosing TableLayout, and styles it from the parent item's
 * settings. Tapping the layout when the item is not read-only sends a request assembled by the
 * registered key listener. The response becomes a list of SelectItem entries, optionally filtered,
 * and is shown in a single-choice dialog. The chosen item's text, value and object are written
 * back, then the value-change listener is notified. createView must run before setText, because
 * setText reaches the views that createView assigns.
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.IOnFilterListener;
import com.zalvodex.app.controls.SelectListView.IOnSelectItemListenter;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SelectListView.SelectListDialog;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ListViewControlCom extends ListViewControl {
    /**
     * The view fields stay null until createView runs; setText and the dialog flow use them
     * without checking.
     */
    private TextView labelView;
    private RelativeLayout layoutView;
    private TextView contentView;
    private ImageView clickButton;
    /**
     * Last SelectItem chosen in the dialog; it is reset to null by clearAll and when the dialog
     * reports no selection.
     */
    private Object selectItem;
    /*默认宽度*/
    private Integer DefWidth = 20;
    public ListViewControlCom(Context context) {
        super(context);
    }
    /**
     * Passes an empty control type, so the stretch lookup key in createView is just the row
     * number, e.g. "" + 3 gives "3".
     */
    public ListViewControlCom(Context context, SupListViewItemBase parent, ViewGroup parentView, Integer lastRow) {
        super(context, parent, parentView, lastRow, "");
    }
    public ListViewControlCom(Context context, SupListViewItemBase parent, ViewGroup parentView, Integer lastRow, String controlType) {
        super(context, parent, parentView, lastRow, controlType);
    }

    @Override
    public void createView() {
        try {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_suplistview_controlcom, null);
            getParent().setView(view);
            // The view must be added to the parent before getLayoutParams and indexOfChild below.
            // It is inflated with a null root, so it has no layout params until addView supplies
            // them, and its column index only exists once it is a child.
            getParentView().addView(view);
            this.setView(view);
            //初始化控件
            labelView = view.findViewById(R.id.com_item_title);
            layoutView = view.findViewById(R.id.com_item_layout);
            contentView = view.findViewById(R.id.com_item_content);
            clickButton = view.findViewById(R.id.com_item_button);
            //如果只读,不可选择数据
            if (getParent().isReadonly()) {
                clickButton.setVisibility(View.GONE);
            }
            layoutView.setOnClickListener((t) -> {
                if (!getParent().isReadonly()) {
                    getDialogData();
                }
            });
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (getParent() != null && getParent().getHeight() != null) {
                // The height goes through String.valueOf and parseInt, so it must print as a plain
                // integer; it is used as raw pixels, unlike DefWidth.
                params.height = Integer.parseInt(String.valueOf(getParent().getHeight()));
            }
            String type = getControlType();
            // The stretch map key is the control type joined with the row, e.g. type "X" and row 3
            // give "X3"; only a value equal to Boolean true matches. The order is stretch-all
            // first, then an explicit width, otherwise only this column stretches. If the parent
            // view's tag is not a TableLayout, the cast throws and the catch below shows a toast.
            if (getStretchAll().get(type + getLastRow()) != null && getStretchAll().get(type + getLastRow()).equals(true)) {
                params.width = DensityUtil.dipToPx(getContext(), DefWidth);
                ((TableLayout) getParentView().getTag()).setStretchAllColumns(true);
            } else if (getParent() != null && getParent().getWidth() != null) {
                params.width = Integer.parseInt(String.valueOf(getParent().getWidth()));
            } else {
                ((TableLayout) getParentView().getTag()).setColumnStretchable(getParentView().indexOfChild(view), true);
            }
            //当前字体大小
            if (getParent() != null && getParent().getFontSize() != null && getParent().getFontSize() != -1) {
                // Content text is one size smaller than the label, e.g. font size 14 gives a 14
                // label and 13 content; -1 means no size was set.
                labelView.setTextSize(getParent().getFontSize());
                contentView.setTextSize(getParent().getFontSize() - 1);
            }
            //标题字体大小
            if (getParent() != null && getParent().getLabelSize() != null && getParent().getLabelSize() != -1) {
                // This runs after the font-size block, so a label size overrides the label only
                // and leaves the content size alone.
                labelView.setTextSize(getParent().getLabelSize());
            }
            //字体颜色
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getForeColor()) && StringUtil.isColor(getParent().getForeColor())) {
                labelView.setTextColor(Color.parseColor(getParent().getForeColor()));
                contentView.setTextColor(Color.parseColor(getParent().getForeColor()));
            }
            //标题颜色
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getLabelColor()) && StringUtil.isColor(getParent().getLabelColor())) {
                // Applied after the fore color, so a label color replaces it for the label while
                // the content keeps the fore color.
                labelView.setTextColor(Color.parseColor(getParent().getLabelColor()));
            }
            // 背景颜色
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getBackColor()) && StringUtil.isColor(getParent().getBackColor())) {
                view.setBackgroundColor(Color.parseColor(getParent().getBackColor()));
            }
        } catch (Exception e) {
            // A failure at any step leaves the view partly configured; the error is only reported
            // through a toast.
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.CreateViewFailure), e);
        }
    }

    /**
     * 设置内容方法
     *
     * @param value
     */
    @Override
    public void setText(String value) {
        // The base class stores the value first, so getText inside the UI callback returns the new
        // text.
        super.setText(value);
        try {
            AppUtil.setUI(getContext(), (t) -> {
                // A non-empty label gets a trailing colon, e.g. "Name" shows as "Name:"; an empty
                // label hides the label view.
                if (StringUtil.isNotEmpty(getLabel())) {
                    getLabelView().setText(getLabel() + ":");
                    getContentView().setText(getText());
                } else {
                    getLabelView().setVisibility(View.GONE);
                    getContentView().setText(getText());
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.SetTextFailure), e);
        }
    }

    /**
     * 获取选择项
     */
    private void getDialogData() {
        try {
            HttpOnNextListener<BaseResultEntity> httpReturn = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity t) {
                    try {
                        // Only responses with code 1 are handled; any other code or a null result
                        // is dropped without a message.
                        if (t != null && t.getCode() == 1) {
                            //单价、原价返回价格结果,其余返回列表
                            List list;
                            // The content may come as a JSON string or as an already-built object.
                            // When the control's mark equals either of the two escaped strings,
                            // the payload is a PriceResult and its price list is used; otherwise
                            // it is a list of maps.
                            if (t.getContent() instanceof String) {
                                if (!"\u5355\u4ef7".equals(getControl().getMark()) && !"\u539f\u4ef7".equals(getControl().getMark())) {
                                    list = JsonUtil.toObject(t.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                } else {
                                    list = JsonUtil.toObject(t.getContent().toString(), PriceResult.class).getPriceList();
                                }
                            } else if (!"\u5355\u4ef7".equals(getControl().getMark()) && !"\u539f\u4ef7".equals(getControl().getMark())) {
                                list = (List) t.getContent();
                            } else {
                                list = ((PriceResult) t.getContent()).getPriceList();
                            }
                            final List dataList = list;
                            AppUtil.setUI(getContext(), (cnt) -> {
                                // The optional data filter listener receives this control and the
                                // raw list before the rows are converted to SelectItems by the
                                // value and text columns.
                                List allList = AppUtil.ConvertToItem(hadOnSubItemDataFilterListener()
                                        ? getSupListenerBuilder().getOnSubItemDataFilterListener().onDataFilter(ListViewControlCom.this, dataList)
                                        : dataList, getControl().getValueColumn(), getControl().getTextColumn());
                                ShowDialog(allList);
                            });
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.GetDialogDataFailure), e);
                    }
                }
            };
            WebApi webApi = new WebApi(httpReturn, getContext());
            //设置相关参数
            BillParameter bp = new BillParameter();
            String url = "";
            // Without a key listener the URL stays empty, the parameter stays a new BillParameter,
            // and the control is unchanged.
            if (hadOnSubItemKeyListener()) {
                bp = getSupListenerBuilder().getOnSubItemKeyListener().getParameter(this);
                url = getSupListenerBuilder().getOnSubItemKeyListener().getApi(this);
                // The control is replaced before sending, so getItem below and the response
                // callback both use the control the listener returned.
                setControl(getSupListenerBuilder().getOnSubItemKeyListener().getControl(this));
            }
            webApi.setUrl(url);
            webApi.setContent(bp);
            ApiManager.getInstance().sendMsg(getControl().getItem(), bp, webApi);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.GetDialogDataFailure), e);
        }
    }

    /**
     * 显示选择列表
     *
     * @param caseList
     */
    private void ShowDialog(List<SelectItem> caseList) {
        try {
            final SelectListDialog selectDialog = new SelectListDialog(getContext(), caseList);
            selectDialog.setKeyColumn(getControl().getTextColumn());
            selectDialog.setTextColumn(getControl().getTextColumn());
            // If no columns are configured, the dialog shows a single column built from the text
            // and value columns.
            if (getControl().getColumns() != null && getControl().getColumns().size() > 0) {
                selectDialog.setColumns(getControl().getColumns());
            } else {
                List<BillGoodSubItem> colums = new ArrayList<>();
                colums.add(new BillGoodSubItem(getControl().getTextColumn(), getControl().getValueColumn()));
                selectDialog.setColumns(colums);
            }
            // The title is the label with all spaces removed, e.g. "Cust Name" becomes "CustName".
            selectDialog.setTitle(getLabel().replace(" ", ""));
            selectDialog.setMultiple(false);
            //设置当前选择项
            selectDialog.setOnSelectItemListener(new IOnSelectItemListenter<SelectItem>() {
                @Override
                public void selectItem(SelectItem stringSelectItem) {
                    try {
                        //选中则更新,否则清空
                        if (stringSelectItem != null) {
                            updataData(stringSelectItem);
                        } else {
                            // Clearing resets text, value and the selected item, but unlike
                            // updataData it does not call the value-change listener.
                            setText("");
                            setValue(null);
                            setSelectItem(null);
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getContext(), getTAG() + " DialogSelectItem Failure:", e);
                    }
                }

                @Override
                public void cancel() {

                }
            }, getText());
            selectDialog.setOnFilterListener(new IOnFilterListener() {
                @Override
                public boolean FilterItem(SelectItem selectItem, String text) {
                    try {
                        //自定义搜索列
                        String helpColumn = getControl().getHelpCodeColumn();
                        if (StringUtil.isNotEmpty(helpColumn)) {
                            String[] columns = helpColumn.split(";");
                            for (String column : columns) {
                                String value = selectItem.getString(column);
                                if (StringUtil.isNotEmpty(value)) {
                                    if (value.toLowerCase().contains(text.toLowerCase())) {
                                        return true;
                                    }
                                }
                            }
                        }
                        if (selectItem.getText().toLowerCase().contains(text.toLowerCase())) {
                            return true;
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getContext(), getTAG() + " DialogFilterItem Failure:", e);
                    }
                    return selectItem.getPyCode().toLowerCase().contains(text.toLowerCase());
                }
            });
            selectDialog.show();
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.ShowDialogFailure), e);
        }
    }

    /**
     * 更新当前选中列信息
     *
     * @param selectItem
     */
    private void updataData(SelectItem selectItem) {
        try {
            // Text, value and selected item are all set before the change listener runs, so the
            // listener sees the new state; the value is the item's name.
            setText(selectItem.getText());
            setValue(selectItem.getName());
            setSelectItem(selectItem);
            if (hadOnSubItemValueChangeListener()) {
                getSupListenerBuilder().getOnSubItemValueChangeListener().DataChange(this);
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.UpdataDataFailure), e);
        }
    }

    @Override
    public void clearAll() {
        super.clearAll();
        // Besides the base-class reset, this also drops the item chosen in the dialog.
        selectItem = null;
    }

    @Override
    public String getTAG() {
        // The tag is filled from a string resource on first use, only when it is empty and a
        // context exists.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            super.setTAG(getContext().getString(R.string.ListViewControlCom));
        }
        return super.getTAG();
    }
}
