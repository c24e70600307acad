/*
 * Pages a fixed list of ready-made views, with a title at the same index for each. Each page's key
 * object is the view itself, so isViewFromObject compares identity and getItemPosition looks the
 * view up in the list. Failures while adding, removing or locating a page only show a toast. The
 * tag used in those messages is loaded lazily from a string resource.
 */
package com.zalvodex.app.bill;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

public class ViewPaperAdapter extends PagerAdapter {

    private Context context;
    private List<View> mViewList;
    private List<String> mTitleList;
    private String TAG;
    private boolean forbidScroll;
    public ViewPaperAdapter(Context context, List<View> mViewList, List<String> mTitle) {
        this.context = context;
        this.mViewList = mViewList;
        this.mTitleList = mTitle;
    }



    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // If addView throws, only a toast is shown, and the view is still returned as the
            // page's key.
            container.addView(mViewList.get(position));
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InstantiateItemFailure), ex);
        }
        return mViewList.get(position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView((View) object);
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.DestroyItemFailure), ex);
        }
    }


    @Override
    public int getItemPosition(Object object) {
        try {
            if (object instanceof View) {
                // A view still in the list reports its current index, and a removed one reports
                // POSITION_NONE. After the list changes and notifyDataSetChanged runs, the pager
                // drops removed pages and moves the remaining ones.
                if (mViewList.contains(object)) {
                    return mViewList.indexOf(object);
                } else {
                    return POSITION_NONE;
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetItemPositionFailure), ex);
        }
        // Objects that are not views, and lookups that threw, fall back to the default position.
        return super.getItemPosition(object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The title list needs an entry for each view position. A shorter list throws
        // IndexOutOfBoundsException.
        return mTitleList.get(position);
    }



    public String getTAG() {
        // Loaded once from the resource. With a null context it stays null and is returned as
        // null.
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.ViewPagerAdapter);
        }
        return TAG;
    }
}
