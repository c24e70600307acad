/*
 * Holds optional row height and indent values for a ListView. TreeListViewAdapter reads them once,
 * when it is constructed, so they must be set before the adapter is created. A null value leaves
 * the adapter's default.
 */
package com.zalvodex.app.controls.TreeListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.StringUtil;

public class TreeListView extends ListView {

    private Context context;
    private static String TAG;

    /**
     * Row height. The adapter uses the larger of this value and its own 35.
     */
    private Integer itemHeight;
    private Integer itemLeft;

    public TreeListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }



    private void initView(){

    }

    public Integer getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(Integer itemHeight) {
        this.itemHeight = itemHeight;
    }

    public Integer getItemLeft() {
        return itemLeft;
    }

    public void setItemLeft(Integer itemLeft) {
        this.itemLeft = itemLeft;
    }

    /**
     * Loads the tag from resources on first use and caches it in the static field, which all
     * instances share.
     */
    private String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            if(context != null){
                TAG = context.getString(R.string.TreeListView);

            }
        }
        return TAG;
    }
}
