/*
 * A ListView for sign entries. Its only behaviour of its own is adding empty ViewStub rows as a
 * header, a footer or both, as chosen by divideType. The adapter attaches itself to this view in
 * the SignListViewAdapter constructor.
 */
package com.zalvodex.app.controls.SignListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.ListView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.StringUtil;

public class SignListView extends ListView {

    /**
     * 1 adds a header, 2 a footer and 3 both; any other value adds nothing. Each call adds new
     * stubs and leaves earlier ones in place.
     */
    public void setDivideType(int divideType) {
        this.divideType = divideType;

        switch (divideType){
            case 1:
                addHeaderView(new ViewStub(context));
                break;
            case 2:
                addFooterView(new ViewStub(context));
                break;
            case 3:
                addHeaderView(new ViewStub(context));
                addFooterView(new ViewStub(context));
                break;
        }
    }

    private int divideType;

    public SignListViewAdapter getSignListViewAdapter() {
        return signListViewAdapter;
    }

    public void setSignListViewAdapter(SignListViewAdapter signListViewAdapter) {
        // Only stores the reference; it does not attach the adapter to the list.
        this.signListViewAdapter=signListViewAdapter;
    }

    private Context context;
    private LayoutInflater inflater;
    private SignListViewAdapter signListViewAdapter;

    public SignListView(Context context) {
        super(context);
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        init();
    }

    private void init(){
        // Passing 0 means construction adds no stub rows.
        setDivideType(0);
    }

    private String TAG;

    private String getTAG(){
        if (StringUtil.isEmpty(TAG)) {
            if (context != null) {
                TAG = context.getString(R.string.SignListView);
            }
        }
        return TAG;
    }
}
