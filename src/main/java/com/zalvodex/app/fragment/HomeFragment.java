/*
 * Shows the home grid built from the id list that the bill screen stores under the OldHomeRecord
 * database entry. initList reads that list and returns early if it equals the one already shown.
 * Otherwise it filters the cached function menu down to those ids and writes the list back. When
 * no ids are stored it shows the first menu whole and saves its item ids as the starting
 * selection. initList runs when the activity is created and again whenever the fragment is shown
 * after being hidden.
 */
package com.zalvodex.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.home.HomeView;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.FunUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.SoftUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.MenuType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {
    private String TAG;
    private OnFragmentInteractionListener mListener;
    private HomeView homeView;
    private SqliteDBManager sqliteDBManager;
    private TextView title;
    // Set once a function has been opened, so repeated clicks do nothing until the fragment resumes
    boolean success = false;
    /**
     * Stays null until the first initList, so the first comparison there never matches and the
     * grid is always built once.
     */
    private List<Long> itemIdList;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sqliteDBManager = SqliteDBManager.getInstance(getActivity());
        this.homeView = (HomeView) getActivity().findViewById(R.id.home_fragment);
        this.title = (TextView) getActivity().findViewById(R.id.home_title_Content);
        try {
            homeView.setItemClickedListener(itemHandler -> {
                if (!success) {
                    HomeViewItem viewItem = itemHandler.getItem();
                    if (viewItem != null) {
                        FunUtil.OpenFun(getContext(), viewItem);
                        // Set after any click on an item, whatever OpenFun returns, so later
                        // clicks do nothing until onResume.
                        success = true;
                    }
                }
            });
            initList();

        } catch (Exception ex) {
            success = false;
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    private void initList() {
        try {
            // Starts as an empty list so a missing record, a null manager or empty JSON all lead
            // to the first-menu default below.
            List<Long> nowItemIdList = new ArrayList<>();
            if (sqliteDBManager != null) {
                SqliteUnit itemIdListSqliteUnit = sqliteDBManager.findDate(SqliteDBFun.OldHomeRecord.getValue());
                if (itemIdListSqliteUnit != null) {
                    String json = itemIdListSqliteUnit.getJsonValue();
                    if (StringUtil.isNotEmpty(json)) {
                        nowItemIdList = JsonUtil.toObject(json, new TypeToken<List<Long>>() {
                        });
                    }
                }
            }

            // List equality compares the ids in order, so the grid and the record are left alone
            // when the selection is unchanged. Example: stored [3, 7] against a shown [3, 7]
            // returns here, while a stored [7, 3] rebuilds.
            if(nowItemIdList.equals(itemIdList)){
                return;
            }
            else{
                itemIdList=nowItemIdList;
            }
            List<Menu> fullmenuList = CacheUtil.getBillMenu(MenuType.Fun.getValue());
            List<Menu> menuList = new ArrayList<>();
            if (fullmenuList != null && fullmenuList.size() > 0) {
                // Each menu keeps only the items whose id is in the selection, and menus left
                // empty are omitted.
                if (itemIdList != null && itemIdList.size() > 0) {
                    for (Menu item : fullmenuList) {
                        List<MenuItem> oldMenuItemList = item.getItems();
                        List<MenuItem> menuItemList = new ArrayList<>();
                        for (MenuItem menuItem : oldMenuItemList
                        ) {
                            if (itemIdList.contains(menuItem.getId())) {
                                menuItemList.add(menuItem);
                            }
                        }
                        if (menuItemList.size() > 0) {
                            item.setItems(menuItemList);
                            menuList.add(item);
                        }
                    }
                } else {
                    // Nothing saved yet: show the first menu and remember its items
                    menuList.add(fullmenuList.get(0));
                    // itemIdList is the same list object as nowItemIdList here, so these ids
                    // become the selection saved below and compared on the next call.
                    for (MenuItem item : fullmenuList.get(0).getItems()
                    ) {
                        itemIdList.add(item.getId());
                    }
                }
            }
            homeView.setList(SoftUtil.ConvertMenu(menuList));


            // Reached only when the selection changed, including the first-menu default; the
            // record is inserted if it does not exist yet.
            if(sqliteDBManager!=null) {
                SqliteUnit itemIdListSqliteUnit = sqliteDBManager.findDate(SqliteDBFun.OldHomeRecord.getValue());
                if (itemIdListSqliteUnit == null) {
                    sqliteDBManager.insert(SqliteDBFun.OldHomeRecord.getValue(), JsonUtil.toJson(itemIdList));
                } else {
                    sqliteDBManager.update(SqliteDBFun.OldHomeRecord.getValue(), JsonUtil.toJson(itemIdList));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.InitListFailure), ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        success = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds only when becoming visible, which picks up selections saved by the bill screen
        // while this fragment was hidden.
        if (!hidden) {
            initList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the base class; the visibility refresh happens in onHiddenChanged.
        super.setUserVisibleHint(isVisibleToUser);
    }

    private String getTAG(){
        // The tag comes from a string resource on first use and is kept for later error toasts.
        if(StringUtil.isEmpty(TAG)){
            TAG= getString(R.string.HomeFragment);
        }
    return TAG;
    }


    /**
     * Lets the hosting activity receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
