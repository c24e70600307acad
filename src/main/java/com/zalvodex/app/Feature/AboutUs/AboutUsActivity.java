/*
 * Hosts the about-us screen in one fragment container and swaps fragments in it. The fragment
 * manager and the current fragment are kept in static fields, so the static showFragment can swap
 * fragments without an activity reference. initView must run first to set the manager. The back
 * button reads the current fragment to decide between finishing the activity and going back to the
 * about-us list.
 */
package com.zalvodex.app.Feature.AboutUs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.StringUtil;
import com.oreooo.library.MvpBase.BaseActivity;
import com.oreooo.library.MvpBase.BaseFragment;

import java.util.List;

public class AboutUsActivity extends BaseActivity {

    /**
     * Static so showFragment can reach it; null until initView runs, and showFragment does nothing
     * while it is null.
     */
    private static FragmentManager manager;
    private static volatile  BaseFragment mFragment = null;
    private String TAG;

    /**
     * Loads the tag from a string resource on first call and caches it; this needs the activity's
     * resources, so call it only after the activity exists.
     */
    public String getTAG() {
        if(StringUtil.isEmpty(TAG)){
            TAG = getString(R.string.AboutUsActivity);
        }
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initView();
    }

    private void initView() {
        this.setTitleName(getString(R.string.aboutus));
        ImageView backBtn = findViewById(R.id.title_btnBack);
        // On the about-us list the back button closes the activity; on any other fragment it
        // removes that fragment and shows the list again, which showFragment only hid rather than
        // removed.
        backBtn.setOnClickListener(v -> {
            String name = mFragment.getClass().getSimpleName();
            switch (name){
                case "AboutUsFragment":
                    AboutUsActivity.this.finish();
                    break;
                default:
                    manager.beginTransaction().remove(mFragment).commit();
                    AboutUsActivity.showFragment(AboutUsFragment.getInstance());
            }
        });
        manager = this.getSupportFragmentManager();
        // After recreation the manager already holds the fragment in the container, so reusing it
        // avoids adding a second copy on top.
        Fragment restored = manager.findFragmentById(R.id.fragment_container_about_us);
        if (restored != null) {
            mFragment = (BaseFragment) restored;
            return;
        }
        // First launch: the shared about-us instance becomes current and is added to the
        // container.
        mFragment = AboutUsFragment.getInstance();
        manager.beginTransaction().add(R.id.fragment_container_about_us,mFragment).commit();
    }

    public void setTitleName(String titlename) {
        TextView title = findViewById(R.id.title_Title);
        title.setText(titlename);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The outgoing fragment is hidden if it is the about-us list, so its views and state survive
     * for the return, and removed otherwise. The incoming one is added the first time and only
     * shown when the manager already holds it, which relies on getInstance returning the same
     * object each time.
     */
    public static void showFragment(BaseFragment frag){
        if(manager != null){
            List<Fragment> fragmentList = manager.getFragments();
            FragmentTransaction transaction = manager.beginTransaction();
            if(mFragment == null){
                mFragment = frag;
            }else{
                if(mFragment instanceof AboutUsFragment){
                    transaction.hide(mFragment);
                }else{
                    transaction.remove(mFragment);
                }
                mFragment = frag;
            }

            if(!fragmentList.contains(mFragment)){
                transaction.add(R.id.fragment_container_about_us,mFragment);
            }else{
                transaction.show(mFragment);
            }
            transaction.commit();
        }
    }
}
