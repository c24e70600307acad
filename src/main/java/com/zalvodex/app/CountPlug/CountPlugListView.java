/*
 * Builds a horizontal row of count cells from the item list held by the owning CountPlugView. Each
 * cell is inflated from count_plug_layout, and thin vertical dividers separate the cells. The
 * constructor builds the row at once and sizes cells from the owner's width: one item fills it,
 * two split it, and three or more take a third each so the rest scroll. createItemView styles and
 * fills one cell's count, label and tag text, both during the build and later from the owner's
 * updateItemView through the holder stored on each item. Failures are shown through AppUtil.Toast
 * instead of being thrown.
 */
package com.zalvodex.app.CountPlug;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

public class CountPlugListView extends LinearLayout {
    private final Context context;
    private final LayoutInflater inflater;
    private final CountPlugView parentView;
    /**
     * Cell width in pixels; it stays WRAP_CONTENT when the owner's width is -1 or 0.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private String TAG;

    CountPlugListView(Context context,CountPlugView parentView) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.parentView=parentView;
        init();
        createView();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    private void createView() {
        try {
            // Clears earlier cells so a rebuild does not duplicate them; a null or empty list
            // leaves the row empty.
            removeAllViews();
            if(parentView.getVector()==null || parentView.getVector().size()<=0)
                return;

            // Example at 1dp = 3px with an owner width of 300: two items give 300/2-3 = 147 each,
            // and three or more give (300-6)/3 = 98, leaving room for the 1dp dividers.
            if(parentView.getmWidth()!=-1 && parentView.getmWidth()!=0){
                if(parentView.getVector().size()==1){
                    itemWidth=parentView.getmWidth();
                }else if(parentView.getVector().size()==2){
                    itemWidth=parentView.getmWidth()/2- DensityUtil.dipToPx(context,1);
                }else if(parentView.getVector().size()>2){
                    itemWidth=(parentView.getmWidth()-((DensityUtil.dipToPx(context,1))*2))/3;
                }
            }

            for (int i=0;i<parentView.getVector().size();i++){
                // Adds a 1dp divider, inset 16dp top and bottom, before every cell after the
                // first, so n items get n-1 dividers.
                if(parentView.getVector().size()>1&&i>0&&i<=parentView.getVector().size()-1){
                    View view=new View(context);
                    view.setBackgroundColor(Color.parseColor("#ffebedf0"));
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DensityUtil.dipToPx(context,1),ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins( 0,DensityUtil.dipToPx(context,16),0,DensityUtil.dipToPx(context,16));
                    view.setLayoutParams(layoutParams);
                    addView(view);
                }
                CountPlugItem item=parentView.getVector().get(i);
                // Inflating with this as parent but not attaching yields root LayoutParams that
                // can be edited; the cell is attached later by addView.
                View countPlugLayout=inflater.inflate(R.layout.count_plug_layout,this,false);
                ViewGroup.LayoutParams LayoutParams=countPlugLayout.getLayoutParams();
                LayoutParams.width=itemWidth;
                countPlugLayout.setLayoutParams(LayoutParams);
                TextView tagValue = countPlugLayout.findViewById(R.id.tag_value);
                TextView countValue;
                TextView labelValue;
                if(item.getType()==1){//类型1时数值与标签互换位置
                    countValue = countPlugLayout.findViewById(R.id.label_value);
                    labelValue  = countPlugLayout.findViewById(R.id.count_value);
                }else {
                    countValue = countPlugLayout.findViewById(R.id.count_value);
                    labelValue  = countPlugLayout.findViewById(R.id.label_value);
                }
                // With a single cell, the tag is moved off the parent's end edge to sit 5dp after
                // the count_value view.
                if(parentView.getVector().size()==1){
                    RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) tagValue.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.count_value);
                    layoutParams.setMarginStart(DensityUtil.dipToPx(context,5));
                    tagValue.setLayoutParams(layoutParams);
                }
                // Styling happens before addView; a second holder over the same three views is
                // stored on the item so that later updates can restyle this cell.
                createItemView(item,new CountPlugViewHolder().setCountView(countValue)  .setLabelView(labelValue) .setTagView(tagValue));

                addView(countPlugLayout);

                item.setCountPlugViewHolder(new CountPlugViewHolder().setCountView(countValue)  .setLabelView(labelValue) .setTagView(tagValue));
            }

        }catch (Exception e){
            // Any exception stops the loop, and cells already added stay in place.
            AppUtil.Toast(context,getTAG()+context.getString(R.string.CreateViewFailure),e);
        }
    }

    /**
     * Can run again on the same views, so a background or size left unset keeps what an earlier
     * call applied; foreground colors fall back to colorBan, and text and tag visibility are
     * always reset.
     */
    public void createItemView(CountPlugItem countPlugItem,CountPlugViewHolder countPlugViewHolder){
        try {
            //数值相关
            if(StringUtil.isNotEmpty(countPlugItem.getCountBackColor())){
                // Color.parseColor throws on a malformed string, and the catch below then skips
                // every later step for this item.
                countPlugViewHolder.getCountView().setBackgroundColor(Color.parseColor(countPlugItem.getCountBackColor()));
            }

            if(StringUtil.isNotEmpty(countPlugItem.getCountForeColor())){
                countPlugViewHolder.getCountView().setTextColor(Color.parseColor(countPlugItem.getCountForeColor()));
            }else {
                countPlugViewHolder.getCountView().setTextColor(context.getResources().getColor(R.color.colorBan));
            }

            if(countPlugItem.getCountFontSize()!=null){
                // TextView.setTextSize treats this number as sp.
                countPlugViewHolder.getCountView().setTextSize(countPlugItem.getCountFontSize());
            }
            if(countPlugItem.getMargin()!=null){
                // The margin value becomes top padding in dp on the count view, not a layout
                // margin.
                countPlugViewHolder.getCountView().setPadding(0, DensityUtil.dipToPx(context,countPlugItem.getMargin()),0,0);
            }

            // Text priority is countText when both it and countValue are set, then countValue,
            // then defValue, then a dash; e.g. value "5" with text "five" shows "five", and an
            // empty value with defValue "0" shows "0".
            if(StringUtil.isNotEmpty(countPlugItem.getCountValue())){
                countPlugViewHolder.getCountView().setText(StringUtil.isNotEmpty(countPlugItem.getCountText())?countPlugItem.getCountText():countPlugItem.getCountValue());
            }else if(StringUtil.isEmpty(countPlugItem.getCountValue())&&StringUtil.isNotEmpty(countPlugItem.getDefValue())){
                countPlugViewHolder.getCountView().setText(countPlugItem.getDefValue());
            }else if(StringUtil.isEmpty(countPlugItem.getCountValue())&&StringUtil.isEmpty(countPlugItem.getDefValue())){
                countPlugViewHolder.getCountView().setText("—");
            }

            //标签相关
            if(StringUtil.isNotEmpty(countPlugItem.getLabelBackColor())){
                countPlugViewHolder.getLabelView().setBackgroundColor(Color.parseColor(countPlugItem.getLabelBackColor()));
            }

            if(StringUtil.isNotEmpty(countPlugItem.getLabelForeColor())){
                countPlugViewHolder.getLabelView().setTextColor(Color.parseColor(countPlugItem.getLabelForeColor()));
            }else {
                countPlugViewHolder.getLabelView().setTextColor(context.getResources().getColor(R.color.colorBan));
            }

            if(countPlugItem.getLabelFontSize()!=null){
                countPlugViewHolder.getLabelView().setTextSize(countPlugItem.getLabelFontSize());
            }

            if(StringUtil.isNotEmpty(countPlugItem.getLabel())){
                countPlugViewHolder.getLabelView().setText(countPlugItem.getLabel());
            }else {
                countPlugViewHolder.getLabelView().setText("—");
            }
            //tag值相关
            if(StringUtil.isNotEmpty(countPlugItem.getTagBackColor())&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                // Tints the existing background drawable, and only on API 21 or later.
                countPlugViewHolder.getTagView().getBackground().setTint(Color.parseColor(countPlugItem.getTagBackColor()));
            }
            if(StringUtil.isNotEmpty(countPlugItem.getTagForeColor())){
                countPlugViewHolder.getTagView().setTextColor(Color.parseColor(countPlugItem.getTagForeColor()));
            }
            if(countPlugItem.getTagFontSize()!=null){
                countPlugViewHolder.getTagView().setTextSize(countPlugItem.getTagFontSize());
            }
            // An empty tag value hides the tag with GONE, so it takes no space in the cell.
            if(StringUtil.isNotEmpty(countPlugItem.getTagValue())){
                countPlugViewHolder.getTagView().setText(countPlugItem.getTagValue());
                countPlugViewHolder.getTagView().setVisibility(VISIBLE);
            }else {
                countPlugViewHolder.getTagView().setVisibility(GONE);
            }
        }catch (Exception e){
            // The item's name is added so that the failing cell can be identified.
            AppUtil.Toast(context,getTAG()+String.format("ItemName:%s",countPlugItem.getName())+context.getString(R.string.CreateItemViewFailure),e);
        }
    }
    /**
     * Reads the string resource on first use and caches it in TAG.
     */
    private String getTAG(){
        if(StringUtil.isEmpty(this.TAG)){
            this.TAG=context.getString(R.string.CountPlugListView);
        }
        return  this.TAG;
    }

}
