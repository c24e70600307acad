/*
 * Shows the about-us list: four fixed rows (website, build time, version, data reset) built in
 * init and bound by an anonymous adapter. A row's type decides what a click on its right-hand text
 * does: type 1 opens the address in a browser, type 3 clears the local version table, and any
 * other type, including null, does nothing. Only rows flagged as buttons get the trailing icon.
 */
package com.zalvodex.app.Feature.AboutUs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvodex.app.Feature.Bean.AboutUs;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.View.EasyDialog;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.oreooo.library.LoadingProgress.NumberProgressBar;
import com.oreooo.library.MvpBase.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AboutUsFragment extends BaseFragment {
    private RecyclerView mListView;
    private EasyDialog easyDialog;
    private NumberProgressBar NPB;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialisation makes that happen once. The activity's add/show logic depends on always
     * getting this same object back.
     */
    private static class AboutUsFragmentHolder {
        private static AboutUsFragment Instance = new AboutUsFragment();
    }

    public static AboutUsFragment getInstance() {
        return AboutUsFragmentHolder.Instance;
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_aboutus;
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {
        mListView = view.findViewById(R.id.list_aboutus);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The build-time row is built without a type number, and the click handler skips rows
        // whose type is null. The reset row is the only one given the button flag, and it shows
        // the version read from ApiManager.
        List<AboutUs> testData = new ArrayList<>();
        testData.add(new AboutUs(1, "官方网址", "www.company.example"));
        testData.add(new AboutUs("更新时间", AppUtil.getBuild()));
        testData.add(new AboutUs(2, "版本检测", AppUtil.getVersion()));
        testData.add(new AboutUs(3, "重置数据", true, ApiManager.getInstance().readVersion()));

        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<AboutUs>(
                getActivity(),
                testData,
                R.layout.list_item_aboutus,
                null
        ) {
            @Override
            public void bindHolder(ViewHolder holder, AboutUs item, int position) {

                // Loaded again on every bind, so each bound row gets its own Drawable object.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_choose);//通过资源获取Drawable对象
                //(必须设置，否则Drawable不会绘制)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                ((TextView) holder.getView(R.id.txt_title)).setText(item.getTitle());
                ((TextView) holder.getView(R.id.txt_illustrate)).setText(item.getIllustrate());

                // The else branch matters because holders are recycled: a view that once showed
                // the icon for the reset row would keep it when rebound to another row.
                if (testData.get(position).isButton()) {
                    ((TextView) holder.getView(R.id.txt_illustrate)).setCompoundDrawables(null, null, drawable, null);
                } else {
                    ((TextView) holder.getView(R.id.txt_illustrate)).setCompoundDrawables(null, null, null, null);
                }

                // The listener is replaced on each bind, so it always acts on the item currently
                // bound to this holder.
                holder.getView(R.id.txt_illustrate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 has no case, so the version row shows its text but ignores
                        // clicks.
                        if (item.getType() != null)
                            switch (item.getType()) {
                                case 1:
                                    String illustrate = item.getIllustrate();
                                    Uri uri = null;
                                    if (StringUtil.isNotEmpty(illustrate)) {
                                        if (illustrate.startsWith("http://") || illustrate.startsWith("https://")) {
                                            uri = Uri.parse(illustrate);
                                        } else {
                                            uri = Uri.parse("http://" + illustrate);
                                        }
                                    }
                                    if (uri != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                    break;
                                case 3:
                                    //清空当前数据
                                    if (ApiManager.getInstance().isTableExist("version")) {
                                        ApiManager.getInstance().execSQL("delete from version");
                                    }
                                    AppUtil.Toast(getActivity(), "重置成功，请重新登录！");
                            }

                    }
                });
            }

        };
        mListView.setAdapter(adapter);
    }

}
