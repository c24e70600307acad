/*
 * Opens 关于我们 from 我的 and checks the version label. It also checks that tapping the site link
 * starts an ACTION_VIEW intent for that address.
 */
package com.zalvodex.app.Feature.AboutUs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalvodex.app.AppFlow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的 → 关于我们. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebSite() {
        Activity about = AppFlow.open("我的", "关于我们");
        assertNotNull(AppFlow.findText(about.getWindow().getDecorView(), "V 1.0"));
        AppFlow.clickText(about, "www.company.example"); // the 官方网址 row's link
        // Robolectric records started activities instead of launching them, so the browser intent
        // is read from the shadow's queue.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.company.example", web.getDataString());
    }
}
