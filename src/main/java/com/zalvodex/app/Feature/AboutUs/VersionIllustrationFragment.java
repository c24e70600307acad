/*
 * Single shared fragment that fills a linear container with three inflated item views. Their
 * titles are a fixed prefix followed by the numbers 1 to 3.
 */
package com.zalvodex.app.Feature.AboutUs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.oreooo.library.MvpBase.BaseFragment;

public class VersionIllustrationFragment extends BaseFragment {

    /**
     * Holder idiom: getInstance lazily creates one instance and returns it on every call.
     */
    private static class VersionIllustrationFragmentHolder {
        private static VersionIllustrationFragment Instance = new VersionIllustrationFragment();
    }

    public static VersionIllustrationFragment getInstance() {
        return VersionIllustrationFragmentHolder.Instance;
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_version_illustration;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {
        LinearLayout container = view.findViewById(R.id.container_layout);

        for(int i = 1;i<4;i++){
            // With a null parent the item root's layout_ attributes are ignored, and addView then
            // gives the item the container's default layout params.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.fragment_version_illustration_item_list,null);
            ((TextView) item.findViewById(R.id.fragment_title)).setText("这是假的title" + i);
            container.addView(item);
        }

    }

}
