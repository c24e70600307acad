/*
 * Builds a large sample table and hands it to ControlExcel to render. initData fills 1000 row
 * headers, 10 column headers with type and sum flags, and one data row per header holding one cell
 * per column. initView then passes all three lists to ControlExcel, which draws into the view with
 * id test, so initData must run before initView. sycn holds a scroll listener that keeps a group
 * of list views vertically aligned with one leading list.
 */
package com.zalvodex.app.Feature;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.excel.ControlExcel;
import com.zalvodex.app.excel.ExcelData;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity {
    private ControlExcel controlExcel;
    /**
     * Prefix for the label passed along with any exception caught in onCreate.
     */
    private static String TAG ="TestActivity";
    /**
     * Row headers, one per table row; dataList has an entry at the same index for each.
     */
    private List<ExcelData> rowList;
    /**
     * Column headers; each carries a data type and a sum flag that initData copies into every cell
     * of that column.
     */
    private List<ExcelData> columnList;
    /**
     * One ExcelData per row, whose vector holds that row's cells in column order.
     */
    private List<ExcelData> dataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is inside the try too, so any exception from layout inflation, data
        // building or ControlExcel setup is caught and handed to AppUtil.Toast with the label
        // "TestActivityonCreate" instead of propagating out of onCreate.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.test_activity);
            initData();
            initView();
        } catch (Exception e) {
            AppUtil.Toast(this,TAG+"onCreate",e);
        }
    }

    private void initData() {
        rowList = new ArrayList<ExcelData>();
        ExcelData excelData = new ExcelData();
        // Each pass appends the same 50 labels in the same order, so 20 passes give 1000 row
        // headers. A label can repeat even within one pass, as 鼠标 does at positions 17 and 32. Row
        // headers carry only text; no type or flags are set on them.
        for(int i=0;i<20;i++){
            //行
            {
                // Each block creates its own ExcelData, so no two rows share a header object.
                ExcelData text = new ExcelData();
                text.setText("面包");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("牛奶");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("果汁");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("油条");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("西瓜");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("桃子");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("苹果");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("凤梨");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("樱桃");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("香蕉");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("白菜");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("酸奶");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("手机");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("电脑");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("平板");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("信封");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("鼠标");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("台灯");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("风扇");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("主板");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("显卡");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("机箱");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("内存");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("毛巾");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("纸巾");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("键盘");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("脉动");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("衣柜");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("口罩");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("钥匙");
                rowList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("玩具");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("鼠标");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("手表");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("路由");
                rowList.add(text);
            }


            {
                ExcelData text = new ExcelData();
                text.setText("插头");
                rowList.add(text);
            }


            {
                ExcelData text = new ExcelData();
                text.setText("煎锅");
                rowList.add(text);
            }


            {
                ExcelData text = new ExcelData();
                text.setText("牙刷");
                rowList.add(text);
            }


            {
                ExcelData text = new ExcelData();
                text.setText("水杯");
                rowList.add(text);
            }


            {
                ExcelData text = new ExcelData();
                text.setText("耳机");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("排插");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("飞机");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("游艇");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("别墅");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("帽子");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("钢笔");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("麻将");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("窗帘");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("日历");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("笔刀");
                rowList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("名片");
                rowList.add(text);
            }
        }

        columnList = new ArrayList<ExcelData>();
        ExcelData cexcelData = new ExcelData();
        // Runs once, so columnList ends up with exactly 10 headers.
        for(int i=0;i<1;i++){
            //列
            {
                // The first three columns are numeric and summable; they are the only ones whose
                // cells get text and a value below.
                ExcelData text = new ExcelData();
                text.setText("原价");
                text.setDataType("Double");
                text.setCanSum(true);
                columnList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("售价");
                text.setDataType("Double");
                text.setCanSum(true);
                columnList.add(text);
            }
            {
                ExcelData text = new ExcelData();
                text.setText("数量");
                text.setDataType("Int");
                text.setCanSum(true);
                columnList.add(text);
            }
            {
                // No setCanSum call from here on, so only the first three columns set the sum
                // flag.
                ExcelData text = new ExcelData();
                text.setText("折扣(%)");
                text.setDataType("Double");
                columnList.add(text);
            }

            {
                // Three DateTime columns follow, for sale, production and expiry dates.
                ExcelData text = new ExcelData();
                text.setText("出售日期");
                text.setDataType("DateTime");
                columnList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("生产日期");
                text.setDataType("DateTime");
                columnList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("有效日期");
                text.setDataType("DateTime");
                columnList.add(text);
            }

            {
                // The last three columns set only their text, so their type is whatever ExcelData
                // holds when unset.
                ExcelData text = new ExcelData();
                text.setText("生产商");
                columnList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("销售商");
                columnList.add(text);
            }

            {
                ExcelData text = new ExcelData();
                text.setText("备注");
                columnList.add(text);
            }
        }

        dataList = new ArrayList<>();

        // Builds a 1000 by 10 grid in which cell x is column j and y is row i. Each cell copies
        // its column's type, sum flag and lock flag, so it can be handled without looking up its
        // header.
        for(int i = 0;i<rowList.size();i++){
            ExcelData excelData1 = new ExcelData();

            // A fresh cell list per row, so rows never share cell objects.
            List<ExcelData> vector = new ArrayList();
            for(int j=0;j<columnList.size();j++){
                ExcelData data = new ExcelData();
                data.setDataType(columnList.get(j).getDataType());
                data.setCanSum(columnList.get(j).isCanSum());
                data.setIslock(columnList.get(j).isIslock());
                data.setX(j);
                data.setY(i);
                // Only the three summable columns get content. The text is string concatenation,
                // not arithmetic: row 4, column 2 gives "4-210". The value is j+10, so 12 there,
                // and every row holds 10, 11 and 12 in those columns.
                if(j<3) {
                    data.setText(i + "-" + j + "10");
                    data.setValue(j+10);
                }
                vector.add(data);
            }
            // One row object per header, index-aligned with rowList.
            excelData1.setVector(vector);
            dataList.add(excelData1);
        }
    }

    private void initView() {
        // ControlExcel receives columns, rows and data in that order, then builds its views inside
        // the container with id test.
        controlExcel = new ControlExcel(this,columnList,rowList,dataList);
        controlExcel.createItemView((ViewGroup) findViewById(R.id.test));

    }

    /**
     * Keeps every list in listViewList aligned with listView. The leader's first visible child
     * gives the position and its pixel offset from the top. Each follower is moved with
     * setSelectionFromTop only when its own first child's top differs.
     */
    private void sycn(final ListView listView, final List<ListView> listViewList){

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling reaches idle the alignment is applied once more using
                // getFirstVisiblePosition, so followers end at the leader's final resting offset.
                if(scrollState==SCROLL_STATE_IDLE){
                    View childView = view.getChildAt(0);
                    if(childView!=null){
                        TextView textView = (TextView) childView.findViewById(R.id.excel_text_item);

                        String  topName= textView.getText().toString();
                        int top = childView.getTop();
                        int firstPosition = view.getFirstVisiblePosition();
                        for(ListView item : listViewList){
                            View childView1 = item.getChildAt(0);
                            // Followers that already match are skipped, so they are not
                            // repositioned again; a follower with no children is skipped too.
                            if(childView1!=null&&top!=childView1.getTop()){
                                item.setSelectionFromTop(firstPosition,top);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG, "onScroll: Yes!!"+firstVisibleItem);
                // Runs on every scroll callback, logging the first visible item and applying the
                // same alignment with firstVisibleItem directly.
                View childView = view.getChildAt(0);
                if(childView!=null){
                    int top = childView.getTop();
                    for(ListView item : listViewList){
                        View childView1 = item.getChildAt(0);
                        // Example: with the leader's first child at top -35 and firstVisibleItem
                        // 8, each follower moves to position 8 at offset -35 pixels, unless its
                        // first child is already at -35.
                        if(childView1!=null&&top!=childView1.getTop()){
                            item.setSelectionFromTop(firstVisibleItem,top);
                        }
                    }
                }
            }
        });
    }
}
