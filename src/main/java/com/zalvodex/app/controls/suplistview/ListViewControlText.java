/*
 * Display-only text cell for a list row: it creates a TextView, sizes and colors it from the
 * parent item, and shows the label and text on one line. setText renders "label:text" and colors
 * only the label through an HTML font tag when the parent has a label color. When the label is
 * empty it shows just the text. createView must run first, since setText writes into the view it
 * registers.
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

/**
 * 普通文本
 */
public class ListViewControlText extends ListViewControl {
    private TextView textView;

    /**
     * Width in dp used when the row is marked stretch-all.
     */
    private Integer DefWidth = 20;

    public ListViewControlText(Context context, SupListViewItemBase itemBase, ViewGroup viewGroup, Integer lastRow) {
        super(context, itemBase, viewGroup, lastRow, "");
    }

    public ListViewControlText(Context context, SupListViewItemBase itemBase, ViewGroup viewGroup, Integer lastRow, String controlType) {
        super(context, itemBase, viewGroup, lastRow, controlType);
    }

    @Override
    public void createView() {
        try {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(0, 0, DensityUtil.dipToPx(getContext(), 2), 0);
            getParent().setView(textView);
            getParentView().addView(textView);
            setView(textView);
            if (getParent() != null && getParent().getHeight() != null) {
                // Unlike the numeric control, height and width here are dp values passed through
                // DensityUtil.dipToPx.
                textView.setHeight(DensityUtil.dipToPx(getContext(), getParent().getHeight().intValue()));
            }
            // 控件宽度处理
            String key = getControlType();
            // equals is called directly on the lookup, so the stretch map must hold an entry for
            // controlType plus lastRow; otherwise the exception lands in the catch below and the
            // remaining styling is skipped.
            if (getStretchAll().get(key + getLastRow()).equals(true)) {
                textView.setWidth(DensityUtil.dipToPx(getContext(), DefWidth));
                ((TableLayout) getParentView().getTag()).setStretchAllColumns(true);
            } else {
                // Without a width, this view's column in the TableLayout stored in the parent
                // view's tag becomes stretchable.
                if (getParent() != null && getParent().getWidth() != null) {
                    textView.setWidth(DensityUtil.dipToPx(getContext(), getParent().getWidth().intValue()));
                } else {
                    ((TableLayout) getParentView().getTag()).setColumnStretchable(getParentView().indexOfChild(textView), true);
                }
            }

            // 设置字体大小
            if (getParent() != null && getParent().getFontSize() != null && getParent().getFontSize() != -1) {
                textView.setTextSize(getParent().getFontSize());
            }

            // 设置字体颜色
            if (StringUtil.isNotEmpty(getParent().getForeColor()) && StringUtil.isColor(getParent().getForeColor())) {
                textView.setTextColor(Color.parseColor(getParent().getForeColor()));
            }

            // 设置背景颜色
            if (StringUtil.isNotEmpty(getParent().getBackColor()) && StringUtil.isColor(getParent().getBackColor())) {
                textView.setBackgroundColor(Color.parseColor(getParent().getBackColor()));
            }
        } catch (Exception e) {
            AppUtil.Toast(
                    getContext(),
                    getTAG() + getContext().getString(R.string.CreateViewFailure),
                    e
            );
        }


    }

    @Override
    public void setText(String value) {
        super.setText(value);
        try {
            AppUtil.setUI(getContext(), c -> {
                if (StringUtil.isNotEmpty(getLabel())) {
                    // Example: label "Qty", label color "#FF0000" and text "5" build <font
                    // color="#FF0000">Qty</font>:5, so only the label shows in red.
                    if (getParent().getLabelColor()!=null) {

                        String s = "<font color=\"" + getParent().getLabelColor() + "\">" + getLabel() + "</font>" + ":" + getText();
                        ((TextView) getView()).setText(Html.fromHtml(s));
                    }
                    else
                    ((TextView) getView()).setText(getLabel() + ":" + getText());
                } else {
                    ((TextView) getView()).setText(getText());
                }

            });
        } catch (Exception e) {
            AppUtil.Toast(
                    getContext(),
                    getTAG() + getContext().getString(R.string.SetTextFailure),
                    e
            );
        }


    }

    public TextView getTextView() {
        return this.textView;
    }

    @Override
    public String getTAG()
    {

        // Fills the tag lazily from this control's own string resource the first time it is empty.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null)
        {
            super.setTAG(this.getContext().getString(R.string.ListViewControlText));


        }
        return super.getTAG();
    }
}
