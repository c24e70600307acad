/*
 * ListView subclass built from a Context alone, keeping that context and an inflater from it;
 * OffLineAdapter registers itself on it when constructed.
 */
package com.zalvodex.app.OffLine;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.StringUtil;

public class OffLineListView extends ListView {
    private String TAG;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Loads the tag from a string resource once; stays null while context is null.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.OffLineListView);
        }
        return TAG;
    }
    public OffLineListView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}
