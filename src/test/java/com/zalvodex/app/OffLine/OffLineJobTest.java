package com.zalvodex.app.OffLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.core.network.http.ApiManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Offline mode: download from the ERP stand-in, work offline, upload when back online. */
@RunWith(RobolectricTestRunner.class)
public class OffLineJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** 我的 → 离线数据下载: tick 商品 and 库存, download; the rows stand in the local tables. */
    @Test
    public void downloadTickedTables() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "我的");
        AppFlow.waitFor(500, null);
        AppFlow.clickText(main, "离线数据下载");
        Activity manage = AppFlow.next(main, 10000);
        tick(manage, "商品");
        tick(manage, "库存");
        manage.findViewById(R.id.down_btn).performClick();
        ApiManager db = ApiManager.getInstance();
        assertTrue(AppFlow.toast(), AppFlow.waitFor(20000, () -> db.isTableExist("stock")
                && AppFlow.findText(manage.getWindow().getDecorView(), "商品") != null
                && db.readList("select * from stock").size() == 10));
        List<Map> goods = db.readList("select * from goods where goodId=?", new Object[]{2});
        assertEquals("绿茶500ml", goods.get(0).get("goodName"));
    }

    private static void tick(Activity manage, String name) {
        View label = AppFlow.findText(manage.getWindow().getDecorView(), name);
        View row = (View) label.getParent();
        while (row.findViewById(R.id.select_btn) == null) row = (View) row.getParent();
        CheckBox box = row.findViewById(R.id.select_btn);
        box.performClick();
    }
}
