/*
 * Lets the user pick one goods record when a scanned barcode matches several.
 * openSelectGoodActivity serialises the records to JSON in the intent and starts this screen for a
 * result. onCreate parses them back, lists each record's itemName, and on tap returns the chosen
 * record as JSON before finishing.
 */
package com.zalvodex.app.scale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvodex.app.core.util.JsonUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 条码对应多个商品时选择其一，以 selectJSON 返回所选商品，isScanning 原样带回
 */
public class SelectBarcodeGoodActivity extends AppCompatActivity {

    /**
     * BillId and BillName are not read here; they come back with the result because the launch
     * intent is reused.
     */
    public static void openSelectGoodActivity(Activity activity, int requestCode, String id, String name, List<LinkedTreeMap> goods, boolean isScanning) {
        Intent intent = new Intent(activity, SelectBarcodeGoodActivity.class);
        intent.putExtra("BillId", id);
        intent.putExtra("BillName", name);
        intent.putExtra("goodsJSON", JsonUtil.toJson(goods));
        intent.putExtra("isScanning", isScanning);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<LinkedTreeMap> goods = JsonUtil.toObject(getIntent().getStringExtra("goodsJSON"), new TypeToken<List<LinkedTreeMap>>() {
        });
        // A null parse result becomes an empty list, so the screen shows zero goods instead of
        // failing.
        if (goods == null) goods = new ArrayList<>();
        // A final copy is needed because goods is reassigned and the click lambda needs a variable
        // that does not change.
        final List<LinkedTreeMap> list = goods;
        setTitle("条形码对应" + list.size() + "个商品");
        List<String> names = new ArrayList<>();
        // String.valueOf shows a record without itemName as "null".
        for (LinkedTreeMap good : list) names.add(String.valueOf(good.get("itemName")));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Reuses the launch intent as the result, so every extra it carried returns with
            // selectJSON added.
            Intent intent = getIntent();
            intent.putExtra("selectJSON", JsonUtil.toJson(list.get(position)));
            setResult(RESULT_OK, intent);
            finish();
        });
        setContentView(listView);
    }
}
