/*
 * Pages through a caller-supplied list of prebuilt Views, using each View itself as its page
 * object. instantiateItem adds the view to the container and destroyItem removes it.
 * isViewFromObject matches by identity. getItemPosition reports a view's current index, or
 * POSITION_NONE once it has left the list. Failures show a toast prefixed with a lazily loaded
 * tag.
 */
package com.zalvodex.app.ReportPlug;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

/**
 * 报表切换事件
 */
public class ReportViewPagerAdapter extends PagerAdapter {
    private Context context;

    private String TAG;
    /**
     * Holds the caller's list reference as-is, so changes the caller makes are seen by the
     * adapter.
     */
    private List<View> mViewList;

    @Override
    public int getCount() {
        return mViewList==null?0:mViewList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        try{
            container.addView(mViewList.get(position));
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.InstantiateItemFailure),e);
        }
        // The returned View is the page key that isViewFromObject later compares by identity.
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try{
            container.removeView((View) object);
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.DestroyItemFailure),e);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        try{
            if(object instanceof View){
                if(mViewList.contains(object)){
                    return mViewList.indexOf(object);
                }

                // Tells the pager to remove this page because its view is no longer in the list.
                return POSITION_NONE;
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.GetItemPositionFailure),e);
        }

        // Objects that are not Views fall back to the default PagerAdapter result.
        return super.getItemPosition(object);
    }

    public ReportViewPagerAdapter(Context context, List<View> mViewList){
        this.context=context;
        this.mViewList=mViewList;
    }

    public String getTAG() {
        if(StringUtil.isEmpty(TAG)){
            // With a null context the tag stays null.
            if(context!=null){
                TAG=context.getString(R.string.ReportViewPagerAdapterFailure);
            }
        }
        return TAG;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view==object;
    }


}
