/*
 * Fetches the message menu from the server and shows it in a HomeView grid, where tapping an item
 * in Bill open mode starts BillActivity for that bill. onActivityCreated installs the click
 * listener, then sends a WebApi request through ServerManager with simpleOnNextListener as its
 * callback. When the response arrives with code 1, onNext parses its content into menus and passes
 * the grid update to AppUtil.setUI together with the activity. Cache callbacks and responses with
 * other codes do not touch the grid.
 */
package com.zalvodex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.bill.BillActivity;
import com.zalvodex.app.controls.home.HomeItemClickedListener;
import com.zalvodex.app.controls.home.HomeItemHandler;
import com.zalvodex.app.controls.home.HomeView;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.LoginUser;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.SoftUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Observable;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MessageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageFragment extends Fragment {
    private String TAG;
    private OnFragmentInteractionListener mListener;
    private HomeView homeView;
    /**
     * Created with the fragment, but getActivity and homeView are read only when a response
     * arrives, after onActivityCreated has set the view.
     */
    HttpOnNextListener simpleOnNextListener = new HttpOnNextListener<BaseResultEntity>() {
        @Override
        public void onNext(BaseResultEntity subjects) {
            if (subjects != null) {
                // Only a code of 1 updates the grid; any other code is dropped without feedback.
                if (subjects.getCode() == 1) {
                    // The content object is turned back into a string and parsed again so Gson can
                    // build typed Menu objects from it.
                    List<Menu> list= JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<Menu>>(){}.getType());
                    // The conversion and setList run inside the callback given to AppUtil.setUI,
                    // and a failure there is only logged.
                    AppUtil.setUI(getActivity(), (this1) -> {
                        try {
                            homeView.setList(SoftUtil.ConvertMenu(list));
                        } catch (Exception ex) {
                            Logger.d(ex);
                        }
                    });
                }
            }
        }

        @Override
        public void onCacheNext(String cache) {
            BaseResultEntity subjects = JsonUtil.toObject(cache, new TypeToken<BaseResultEntity>() {
            }.getType());
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }

        @Override
        public void onNext(Observable observable) {

        }

        @Override
        public void onCancel() {
            super.onCancel();
        }
    };

    public MessageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MessageFragment.
     */
    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container, false);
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
        this.homeView = (HomeView) getActivity().findViewById(R.id.message_fragment);
        try {
            // Unlike the other grids, no success flag guards this listener, so clicks are not
            // blocked after the first one.
            homeView.setItemClickedListener(new HomeItemClickedListener() {
                @Override
                public void ItemClicked(HomeItemHandler itemHandler) {
                    HomeViewItem viewItem = itemHandler.getItem();
                    if (viewItem != null) {
                        // Items without an open mode are ignored, and only the Bill mode is
                        // handled; the item name is passed as the BillId extra and its text as
                        // BillName.
                        if (StringUtil.isNotEmpty(viewItem.getOpenMode())) {
                            switch (AppFunTypeEnum.getAppFunTypeEnumByOpenMode(viewItem.getOpenMode())) {
                                case Bill:
                                    Bundle b = new Bundle();
                                    b.putString("BillId",viewItem.getName());
                                    b.putString("BillName",viewItem.getText());
                                    Intent t = new Intent(getActivity(), BillActivity.class);
                                    t.putExtras(b);
                                    startActivity(t);
                                    break;
                            }
                        }
                    }
                }
            });
            // The request is sent only after the click listener is installed, so items are
            // clickable as soon as the response fills the grid.
            WebApi webApi = new WebApi(simpleOnNextListener, this.getActivity());
            webApi.setUrl("control/getMessageMenu");
            webApi.setContent(new LoginUser("1", ""));
            ServerManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    private String getTAG() {
        // The tag is read from string resources on first use and kept for later error toasts.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.MessageFragment);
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
