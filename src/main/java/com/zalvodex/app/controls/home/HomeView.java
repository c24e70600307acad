/*
 * Hosts a ListView inflated from a layout and fills it with a list of groups through a
 * HomeViewAdapter, which it links back to itself. The adapter asks this view for its enabled
 * functions and for its listeners while it binds rows and handles touches and edit clicks. Callers
 * register listeners, add functions with addViewFun, and then supply groups with setList, or
 * rebuild with loadListView. notifyAdapter works only after one of those two has installed a
 * HomeViewAdapter.
 */
package com.zalvodex.app.controls.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.HomeViewFun;

import java.util.ArrayList;
import java.util.List;

public class HomeView extends RelativeLayout {
    private int groupTitleHeight;
    private int groupItemHeight;
    private ListView listView;
    private HomeViewClickListener homeViewClickListener;
    private HomeItemClickedListener itemClickedListener;
    private HomeGroupClickedListener groupClickedListener;
    private HomeItemEditListener itemEditListener;
    private HomeItemSetListener itemSetListener;

    public HomeViewClickListener getHomeViewClickListener() {
        return homeViewClickListener;
    }

    public void setHomeViewClickListener(HomeViewClickListener homeViewClickListener) {
        this.homeViewClickListener = homeViewClickListener;
    }

    private Context context;
    private String TAG;
    /**
     * Functions enabled for the whole view. The adapter shows each row's edit button only while
     * TitleEdit is in this list.
     */
    private List<HomeViewFun> viewFuns = new ArrayList<>();
    /**
     * The list the adapter renders. setList refills this same object instead of keeping the
     * caller's list, so later changes to the caller's list do not reach the rows.
     */
    private List<HomeViewGroup> listGroup = new ArrayList<>();

    public HomeView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.viewhome, this);
        listView = (ListView) findViewById(R.id.viewTask);
        this.context = context;
    }

    /**
     * Both constructors inflate the layout and set listView and context, which setAdapter,
     * setList and addViewFun rely on.
     */
    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.viewhome, this);
        listView = (ListView) findViewById(R.id.viewTask);
        this.context = context;
    }

    public boolean hasItemClicked() {
        return itemClickedListener != null;
    }

    public void setItemClickedListener(HomeItemClickedListener itemClickedListener) {
        this.itemClickedListener = itemClickedListener;
    }

    public boolean hasGroupClicked() {
        return groupClickedListener != null;
    }

    public void setGroupClickedListener(HomeGroupClickedListener groupClickedListener) {
        this.groupClickedListener = groupClickedListener;
    }

    public boolean hasItemEditClicked() {
        return itemEditListener != null;
    }

    public void setItemEditListener(HomeItemEditListener itemEditListener) {
        this.itemEditListener = itemEditListener;
    }

    public boolean hasItemSetListener() {
        return itemSetListener != null;
    }

    public void setItemSetListener(HomeItemSetListener itemSetListener) {
        this.itemSetListener = itemSetListener;
    }

    public void setAdapter(ListAdapter listAdapter) {
        listView.setAdapter(listAdapter);
    }

    /**
     * Builds a new adapter on every call. A null argument throws before anything is cleared, so
     * the old rows stay on screen.
     */
    public void setList(List<HomeViewGroup> list) throws Exception {
        if (list == null) {
            throw new Exception("list 对象未实例化");
        }
        // listGroup starts as an empty list, so clearing it is the usual path.
        if (this.listGroup != null) {
            this.listGroup.clear();
        } else {
            this.listGroup = new ArrayList<>();
        }
        this.listGroup.addAll(list);
        HomeViewAdapter adapter = new HomeViewAdapter(this.context, LayoutInflater.from(this.context), this.listGroup);
        // getView reads parentView for the functions and listeners. Without this link every row's
        // binding fails and is reported only as a toast.
        adapter.setParentView(this);
        setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter over the current listGroup and links it back to this view. Failures
     * are only logged.
     */
    public void loadListView() {
        try {
            HomeViewAdapter adapter = new HomeViewAdapter(this.context, LayoutInflater.from(this.context), this.listGroup);
            adapter.setParentView(this);
            setAdapter(adapter);
        } catch (Exception e) {
            Log.e(getTAG(), e.toString());
        }
    }

    /**
     * Precondition: setList or loadListView has already run. With no adapter this throws a
     * NullPointerException, and with an adapter of another type it throws a ClassCastException.
     */
    public void notifyAdapter() {
        ((HomeViewAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    public List<HomeViewFun> getViewFuns() {
        return viewFuns;
    }

    /**
     * Duplicates are ignored: addViewFun(TitleEdit).addViewFun(TitleEdit) stores TitleEdit once
     * and refreshes at most once. Before any adapter exists the function is only stored, and the
     * first bind picks it up.
     */
    public HomeView addViewFun(HomeViewFun viewFun) {
        if (viewFuns == null) {
            viewFuns = new ArrayList<>();
        }
        if (!viewFuns.contains(viewFun)) {
            viewFuns.add(viewFun);
            HomeViewAdapter adapter = (HomeViewAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return this;
    }

    public HomeItemClickedListener getItemClickedListener() {
        return itemClickedListener;
    }

    public HomeGroupClickedListener getGroupClickedListener() {
        return groupClickedListener;
    }

    public HomeItemEditListener getItemEditListener() {
        return itemEditListener;
    }

    public HomeItemSetListener getItemSetListener() {
        return itemSetListener;
    }

    /**
     * Loads the tag from a string resource on first use and caches it. It stays null while the
     * context is null.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.HomeView);
        }
        return TAG;
    }

    public void GroupClicked(HomeItemGroup homeItemGroup) {
    }
}
