/*
 * Drives the 经营概况 survey screen, reached from the 增值 tab, against the stub servers. It checks the
 * 收款概况 totals, the 昨日 and 今日 periods, and the 筛选 options screen narrowing the totals to one
 * client. total reads one value from the total_content grid by its label. The test polls that
 * value because the figures arrive after the screen opens.
 */
package com.zalvodex.app.Manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 增值 → 经营概况 (ManageSurveyActivity, manage/getManageData) → 筛选 (ManageOption) → the filtered totals. */
@RunWith(RobolectricTestRunner.class)
public class ManageSurveyJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** The total shown under label in the total grid. */
    static String total(Activity survey, String label) {
        // Each child of the grid is one label and value pair; the first matching label wins, and
        // null (no such label yet) keeps the polling conditions false.
        ViewGroup grid = survey.findViewById(R.id.total_content);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (label.contentEquals(((TextView) item.findViewById(R.id.total_label)).getText())) {
                return ((TextView) item.findViewById(R.id.total_value)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void surveyShowsTheStandInsTotalsAndFiltersByClient() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "增值");
        // Pauses so that the 增值 page is showing before its 经营概况 entry is searched for.
        AppFlow.waitFor(1000, null);
        AppFlow.clickText(main, "经营概况");
        Activity survey = AppFlow.next(main, 10000);
        AppFlow.clickText(survey, "收款概况");
        // Polled because the figures fill in after a request; the unfiltered today totals are
        // 150.50 over 2 entries.
        assertTrue(AppFlow.waitFor(10000, () -> "150.50".equals(total(survey, "收款额"))));
        assertEquals("2", total(survey, "笔数"));
        AppFlow.clickText(survey, "昨日");
        // The 昨日 total is read right after the click, with no wait.
        assertEquals("30", total(survey, "收款额"));
        // Returns to 今日 so that the filter below applies to the same period as the 150.50 total.
        AppFlow.clickText(survey, "今日");

        AppFlow.clickText(survey, "筛选");
        Activity option = AppFlow.next(survey, 10000);
        View client = (View) AppFlow.findText(option.getWindow().getDecorView(), "客户").getParent();
        // The select button shares a parent with the 客户 label.
        client.findViewById(R.id.billcontrolitem_select).performClick();
        AppFlow.pickInList("名称:东方便利店");
        AppFlow.clickText(option, "确定");
        AppFlow.back(option, survey);
        // Back on the survey, the client filter narrows 150.50 over 2 entries to 100 over 1.
        assertTrue(AppFlow.waitFor(10000, () -> "100".equals(total(survey, "收款额"))));
        assertEquals("1", total(survey, "笔数"));
    }
}
