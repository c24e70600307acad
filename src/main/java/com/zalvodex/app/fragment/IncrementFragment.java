/*
 * Shows the increment menu from the cache in a HomeView grid and opens the chosen function when an
 * item is tapped. The list is set and the click listener installed once in onActivityCreated.
 * After a click, the success flag blocks further clicks until onResume clears it. Any setup
 * failure is shown as a toast prefixed with the fragment's tag.
 */
package com.zalvodex.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.home.HomeView;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.FunUtil;
import com.zalvodex.app.core.util.SoftUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.MenuType;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IncrementFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IncrementFragment extends Fragment {
    private String TAG;
    private OnFragmentInteractionListener mListener;
    private HomeView homeView;
    private ImageView btnSet;
    // Set once a function has been opened, so repeated clicks do nothing until the fragment resumes
    boolean success = false;

    public static WebView webView;

    public IncrementFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment IncrementFragment.
     */
    public static IncrementFragment newInstance() {
        IncrementFragment fragment = new IncrementFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_increment, container, false);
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
        try {
            // The grid is found through the activity, which works because the fragment's view is
            // in the activity's hierarchy by onActivityCreated.
            this.homeView = (HomeView) getActivity().findViewById(R.id.increment_fragment);
                // The inner catch covers loading the menu and installing the listener; the outer
                // one covers the view lookup and cast.
                try {
                    // The menu comes straight from CacheUtil with no filtering, unlike the bill
                    // and home grids.
                    List<Menu> menuList = CacheUtil.getIncrementMenu(MenuType.Increment.getValue());
                    homeView.setList(SoftUtil.ConvertMenu(menuList));
                    homeView.setItemClickedListener(itemHandler -> {
                        if (!success) {
                            HomeViewItem viewItem = itemHandler.getItem();
                            if (viewItem != null) {
                                FunUtil.OpenFun(getContext(), viewItem);
                                // Set whatever OpenFun returns, so a tap that opens nothing still
                                // blocks clicks until onResume.
                                success = true;
                            }
                        }
                    });
                } catch (Exception ex) {
                    success = false;
                    AppUtil.Toast(getContext(), getTAG() + getString(R.string.OnActivityResultFailure), ex);
                }

        } catch (Exception ex) {
            success = false;
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on resume lets the user open another function after returning to this
        // screen.
        success = false;
    }

    private String getTAG() {
        // The tag text is read from resources on first use and reused for later toasts.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.IncrementFragment);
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
