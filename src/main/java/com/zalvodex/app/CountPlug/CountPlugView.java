/*
 * Horizontally scrolling host for a row of count cells: it keeps the item list and its own width,
 * and it builds a new CountPlugListView child whenever the list is set. When layout_width or
 * layout_height is match_parent or absent, the width is unknown at construction. In that case a
 * one-shot global layout listener records the measured size and builds the row then.
 * updateItemView restyles one existing cell through the view holder stored on its item.
 */
package com.zalvodex.app.CountPlug;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CountPlugView extends HorizontalScrollView {
    private List<CountPlugItem> vector = new ArrayList<>();
    /**
     * -1 until known; otherwise it holds a value from getLayoutDimension, which may be the
     * wrap_content constant, or the measured pixel width.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private Context context;
    private CountPlugListView countPlugListView;
    private String TAG;
    public CountPlugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            this.context = context;
            TypedArray typedArray = context.obtainStyledAttributes(attrs,new int[] { android.R.attr.layout_width,android.R.attr.layout_height });
            mWidth = typedArray.getLayoutDimension(0,-1);
            mHeight = typedArray.getLayoutDimension(1,-1);
            typedArray.recycle();
            // getLayoutDimension returns -1 both for match_parent and for a missing attribute, so
            // either case waits for measurement.
            if(mWidth==-1||mHeight==-1){
                measure();
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.InitFailure),e);
        }
    }
    private void measure(){
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               try {
                   // Removing the listener first makes this run once instead of on every layout
                   // pass.
                   CountPlugView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                   //获取到宽度和高度
                   mWidth = CountPlugView.this.getMeasuredWidth();
                   mHeight = CountPlugView.this.getMeasuredHeight();

                   // Builds the row from the current list now that mWidth holds pixels.
                   createView();
               }catch (Exception e){
                   AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.OnGlobalLayoutListenerFailure),e);
               }
            }
        });
    }

    private void createView() {
        try {
            removeAllViews();
            // The new child reads this view's vector and mWidth in its constructor, so both must
            // be current before this call.
            countPlugListView = new CountPlugListView(context,this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            countPlugListView.setLayoutParams(layoutParams);
            addView(countPlugListView);
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.CreateViewFailure),e);
        }
    }

    public List<CountPlugItem> getVector() {
        return vector;
    }

    public void setVector(List<CountPlugItem> vector) {
        this.vector = vector;
        // Stores the given list reference and rebuilds every cell.
        createView();
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    /**
     * 更新item内容，包括数值、标签、标签值动态显示，显示效果
     * @param countPlugItem 应在当前被使用的countPlug中存在item，否则不进行显示
     */
    public  void updateItemView(CountPlugItem countPlugItem){
        try {
            // contains relies on CountPlugItem equality, so the item must match an entry of the
            // current list.
            if(countPlugItem==null||!vector.contains(countPlugItem)){
                return;
            }
            CountPlugViewHolder countPlugViewHolder=countPlugItem.getCountPlugViewHolder();
            if(countPlugViewHolder!=null){
                countPlugListView.createItemView(countPlugItem,countPlugViewHolder);
            }else {
                AppUtil.Toast(context,String.format("%s项查无对应的CountPlugViewHolder数据",countPlugItem.getName()));
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.UpdateItemViewFailure),e);
        }
    }
    private String getTAG(){
        if(StringUtil.isEmpty(this.TAG)){
            this.TAG=context.getString(R.string.CountPlugView);
        }
        return this.TAG;
    }
}
