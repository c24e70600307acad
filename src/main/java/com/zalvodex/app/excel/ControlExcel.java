/*
 * Builds a spreadsheet-style grid with a row-title list on the left, optional locked columns
 * beside it, scrolling unlocked columns, a column-header strip and an optional sum bar. The
 * constructor takes column titles, row titles and rows of cells (each row an ExcelData whose
 * vector holds its cells), and initData sorts every row's cells into locked and unlocked row lists
 * that feed two list adapters. createItemView must run before anything is shown: it finds the
 * views, links the horizontal scrollers and the three ListViews so they move together, then calls
 * setControlView, which draws headers, sums and adapters and runs again whenever a settings dialog
 * is confirmed. Tapping a cell swaps it for an EditText, or a date picker for DateTime cells, and
 * losing focus writes the text back into the shared cell object and can refresh that column's sum.
 */
package com.zalvodex.app.excel;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.datepicker.CustomDatePicker;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ControlExcel {

    /**
     * Prefix for toast messages; when left empty, getTAG fills it from a string resource on first
     * use.
     */
    private String TAG;

    private Context context;
    private LayoutInflater layoutInflater;

    /**列头数据集合*/
    private List<ExcelData> columnTitle;
    /**行头数据集合*/
    private List<ExcelData> rowTitle;
    /**控件显示的数据集合*/
    private List<ExcelData> vector;

    /**
     * Titles of columns whose isIslock is set, rebuilt in columnTitle order by each
     * setControlView; getItemView sizes the locked list's cells from it by index.
     */
    private List<ExcelData> lockTitle;
    /**
     * One entry per row that has locked cells; each entry's vector holds the same cell objects as
     * the matching row in vector, so an edit shows through both.
     */
    private List<ExcelData> lockData;
    /**
     * Titles of unlocked columns, used like lockTitle for the scrolling content list.
     */
    private List<ExcelData> unLockTitle;
    /**
     * Rows of unlocked cells for the content list; lockColumn reaches them by row index j, so it
     * expects one entry per row title.
     */
    private List<ExcelData> unLockData;

    /**listview解决滚动冲突所需容器*/
    private List<ListView> allList=new ArrayList<ListView>();
    /**
     * These adapters are created again on every setControlView call rather than refreshed.
     */
    private MyListViewAdapter rowHeadAdapter;
    private MyListViewAdapter lockAdapter;
    private MyListViewAdapter contentAdapter;

    /**
     * Scroller above the content; its columnView holds the unlocked titles, while lockTitleLayout
     * holds the locked ones outside the scroller.
     */
    private SyncHorizontalScrollView columnHeadView;
    private LinearLayout columnView,lockTitleLayout;
    private ListView rowHeadView,lockView;

    private SyncHorizontalScrollView contentHorizontalView;
    private ListView contentListView;

    /**
     * sumLayout is shown or hidden by showSum; lockSumLayout holds sum cells of locked columns and
     * sumView those of unlocked ones.
     */
    private SyncHorizontalScrollView sumHorizontalView;
    private LinearLayout sumLayout,lockSumLayout;
    private LinearLayout sumView;
    private TextView sumBtn;
    private ImageButton setBtn;
    /**
     * Sum cells for every column in columnTitle order, whatever the lock state, so index i matches
     * column index i in sumPosColumn and sumAllColumn.
     */
    private List<TextView> sumTextList;

    /**
     * Whatever createItemView got back from inflate; setControlView returns it and the dialogs
     * pass it back when redrawing.
     */
    private View controlView;

    private Long controlId;

    public interface ExcelFocusChange{
        void hasFoucs(boolean hasFocus, ExcelData excelData);
    }
    private ExcelFocusChange excelFocusChange;
    private boolean hadExcelFoucsChange(){
        return excelFocusChange!=null;
    }
    public ExcelFocusChange getExcelFocusChange() {
        return excelFocusChange;
    }
    public void setExcelFocusChange(ExcelFocusChange excelFocusChange) {
        this.excelFocusChange = excelFocusChange;
    }

    /**
     * Notified after a tapped cell has already been swapped into its edit box.
     */
    public interface ExcelClickListener{
        void onClick(ExcelData excelData);
    }
    private ExcelClickListener excelClickListener;
    private boolean hadExcelClickListener(){
        return excelClickListener!=null;
    }
    public ExcelClickListener getExcelClickListener() {
        return excelClickListener;
    }
    public void setExcelClickListener(ExcelClickListener excelClickListener) {
        this.excelClickListener = excelClickListener;
    }

    public interface ExcelEvent{
        void event(ExcelData excelData);
    }
    private ExcelEvent excelEvent;
    private boolean hadExcelEvent(){
        return excelEvent!=null;
    }
    public ExcelEvent getExcelEvent() {
        return excelEvent;
    }
    public void setExcelEvent(ExcelEvent excelEvent) {
        this.excelEvent = excelEvent;
    }

    public List<ExcelData> getVector() {
        return vector;
    }

    /**默认尺寸等*/
    private int titleSize=12;
    private int contentSize=12;
    /**
     * Height and defWidth are in dp and go through DensityUtil.dipToPx; defWidth is the fallback
     * for columns without their own width and also sizes the row-title column, settings button,
     * sum title, edit box and each locked column unit.
     */
    private int height=30;
    private int defWidth=80;

    /**隔行变色*/
    private boolean evenShow=true;
    /**显示为数字相加的控件*/
    private boolean showSum=true;
    /**自动数字*/
    private boolean autoSum=false;
    /**省略小数点后面为0*/
    private boolean omitDecimal=false;
    /**数字格式化位数*/
    private int decimalNum=2;
    /**数字格式化会四舍五入*/
    private boolean roundDecimal=false;
    /**输入框直接加*/
    private boolean directAdd=false;
    /**显示行序号*/
    private boolean showOrder=false;

    /**
     * Named width but backs defWidth; a new value only shows after setControlView runs again.
     */
    public int getWidth() {
        return defWidth;
    }
    public void setWidth(int width) {
        this.defWidth = width;
    }
    public boolean isEvenShow() {
        return evenShow;
    }
    public void setEvenShow(boolean evenShow) {
        this.evenShow = evenShow;
    }
    public boolean isShowSum() {
        return showSum;
    }
    public void setShowSum(boolean showSum) {
        this.showSum = showSum;
    }
    public boolean isAutoSum() {
        return autoSum;
    }
    public void setAutoSum(boolean autoSum) {
        this.autoSum = autoSum;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public int getTitleSize() {
        return titleSize;
    }
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
    public int getContentSize() {
        return contentSize;
    }
    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public boolean isOmitDecimal() {
        return omitDecimal;
    }
    public void setOmitDecimal(boolean omitDecimal) {
        this.omitDecimal = omitDecimal;
    }
    public int getDecimalNum() {
        return decimalNum;
    }
    public void setDecimalNum(int decimalNum) {
        this.decimalNum = decimalNum;
    }
    public boolean isRoundDecimal() {
        return roundDecimal;
    }
    public void setRoundDecimal(boolean roundDecimal) {
        this.roundDecimal = roundDecimal;
    }
    public boolean isDirectAdd() {
        return directAdd;
    }
    public void setDirectAdd(boolean directAdd) {
        this.directAdd = directAdd;
    }
    public boolean isShowOrder() {
        return showOrder;
    }
    public void setShowOrder(boolean showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * 控制控件构造函数
     * @param context 上下文
     * @param columnTitle 列头数据集合
     * @param rowTitle 行头数据集合
     * @param vector 控件显示的数据集合
     */
    public ControlExcel(Context context,List<ExcelData> columnTitle,List<ExcelData> rowTitle, List<ExcelData> vector){
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
        this.columnTitle =columnTitle;
        this.rowTitle=rowTitle;
        this.vector=vector;
        // Sorting the rows happens before any view exists; createItemView builds the views later
        // from the lists prepared here.
        initData();
    }


    /**
     * Fills lockData and unLockData. With no cells supplied it builds an empty grid of
     * rowTitle.size() rows by columnTitle.size() columns, each cell copying type, sum flag and
     * lock flag from its column, with x as column index and y as row index; with cells supplied it
     * only sorts each row's existing cells by isIslock. Exceptions become a toast rather than
     * being thrown.
     */
    private void initData(){
        try{
            lockData=new ArrayList<>();
            unLockData=new ArrayList<>();
            if(vector==null&&columnTitle!=null&&rowTitle!=null){
                vector=new ArrayList<>();
                for(int i=0;i<rowTitle.size();i++){
                    ExcelData data=new ExcelData();
                    List<ExcelData> vectorList=new ArrayList<>();
                    ExcelData lockData=new ExcelData();
                    ExcelData unLockData=new ExcelData();
                    List<ExcelData> lockList=new ArrayList<>();
                    List<ExcelData> unLockList=new ArrayList<>();
                    lockData.setVector(lockList);
                    unLockData.setVector(unLockList);
                    // Example: two rows and columns A (locked), B and C give each row cells x = 0,
                    // 1, 2, with A in that row's lock list and B and C in its unlock list.
                    for(int k=0;k<columnTitle.size();k++){
                        ExcelData excelData=columnTitle.get(k);
                        ExcelData vecData=new ExcelData();
                        vecData.setDataType(excelData.getDataType());
                        vecData.setCanSum(excelData.isCanSum());
                        vecData.setIslock(excelData.isIslock());
                        vecData.setX(k);
                        vecData.setY(i);
                        vectorList.add(vecData);
                        if(excelData.isIslock()){
                            lockList.add(vecData);
                        }else{
                            unLockList.add(vecData);
                        }
                    }
                    data.setVector(vectorList);
                    vector.add(data);
                    // Only rows with at least one locked cell join lockData, so with no locked
                    // column it stays empty and setControlView hides the locked list.
                    if(lockList.size()>0){
                        this.lockData.add(lockData);
                    }
                    if(unLockList.size()>0){
                        this.unLockData.add(unLockData);
                    }
                }
            }else if(columnTitle!=null&&rowTitle!=null){
                // Cells are shared, not copied: the lock and unlock rows hold the very objects
                // stored in vector.
                for(ExcelData data:vector){
                    List<ExcelData> vectorList=data.getVector();
                    ExcelData lockData=new ExcelData();
                    ExcelData unLockData=new ExcelData();
                    lockData.setIslock(true);
                    lockData.setY(data.getY());
                    unLockData.setY(data.getY());
                    List<ExcelData> lockList=new ArrayList<>();
                    List<ExcelData> unLockList=new ArrayList<>();
                    lockData.setVector(lockList);
                    unLockData.setVector(unLockList);
                    for(ExcelData excelData:vectorList){
                        if(excelData.isIslock()){
                            lockList.add(excelData);
                        }else{
                            unLockList.add(excelData);
                        }
                    }
                    if(lockList.size()>0){
                        this.lockData.add(lockData);
                    }
                    if(unLockList.size()>0){
                        this.unLockData.add(unLockData);
                    }
                }
            }else if(columnTitle==null|| rowTitle==null){
                // Missing titles are reported but not thrown, leaving lockData and unLockData
                // empty.
                AppUtil.Toast(context,getTAG(),context.getString(R.string.rowcolumndatafailure));
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.InitDataFailure),e);
        }
    }

    /**
     * Every view field is found here, so this has to run before the grid can show anything. With a
     * non-null parent, inflate attaches the layout and returns parent itself, so controlView and
     * the lookups below refer to the parent. If inflating fails, the toast is shown and null may
     * come back.
     */
    public View createItemView(ViewGroup parent){
        try{
            controlView= layoutInflater.inflate(R.layout.excel_control_layout, parent);

            columnHeadView=controlView.findViewById(R.id.columnScrollView);
            contentHorizontalView=controlView.findViewById(R.id.contentScrollView);
            sumHorizontalView=controlView.findViewById(R.id.sumScrollView);
            columnView=controlView.findViewById(R.id.columnContent);
            lockTitleLayout=controlView.findViewById(R.id.lockTitleView);
            rowHeadView=controlView.findViewById(R.id.rowListView);
            lockView=controlView.findViewById(R.id.lockListView);
            contentListView=controlView.findViewById(R.id.contentListView);
            sumLayout=controlView.findViewById(R.id.sumLayout);
            lockSumLayout=controlView.findViewById(R.id.lockSumView);
            sumView=controlView.findViewById(R.id.sumContent);
            setBtn=controlView.findViewById(R.id.set);
            sumBtn=controlView.findViewById(R.id.sumTitle);

            // Scroll linking only needs the views found above, so it is done once here, while
            // setControlView can be rerun for every redraw.
            setSyncScroll();
            setControlView(controlView);
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.CreateItemViewFailure),e);
        }
        return controlView;
    }

    /**
     * 同步滚动功能
     */
    private void setSyncScroll(){
        // Partners are set with setScrollView: the header scroller is given the content and sum
        // scrollers, the content scroller is given the header, and the sum scroller is given the
        // content.
        try{
            //同步滚动
            columnHeadView.setScrollView(contentHorizontalView);
            columnHeadView.setScrollView(sumHorizontalView);
            contentHorizontalView.setScrollView(columnHeadView);
            sumHorizontalView.setScrollView(contentHorizontalView);

            // A fresh list replaces the field initializer; each ListView in it gets a listener
            // that realigns all three, itself included.
            allList=new ArrayList<>();
            allList.add(rowHeadView);
            allList.add(lockView);
            allList.add(contentListView);

            for(int i=0;i<allList.size();i++){
                setListViewSyncScroll(allList.get(i),allList);
            }
        }catch(Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.SetSyncListViewFailure),e);
        }
    }

    /**
     * 数据显示
     * @return 返回传入的controlView
     */
    final View setControlView(View controlView){
        // Rebuilds the headers, sums and adapters from the current flags and lists; the header and
        // sum layouts are emptied and the title and sum lists recreated first, so repeated calls
        // do not stack views.
        try{
            lockTitle=new ArrayList<>();
            unLockTitle=new ArrayList<>();

            columnView.removeAllViews();
            lockTitleLayout.removeAllViews();
            sumView.removeAllViews();
            lockSumLayout.removeAllViews();
            sumTextList=new ArrayList<>();

            // The button sits over the row-title column, so it gets the same defWidth by height dp
            // as a row title.
            setBtn.getLayoutParams().width= DensityUtil.dipToPx(context,defWidth);
            setBtn.getLayoutParams().height= DensityUtil.dipToPx(context,height);
            // Confirming the layout dialog (btn true) redraws with whatever it changed; cancelling
            // leaves the view as it is.
            setBtn.setOnClickListener(view -> {
                ExcelLayoutSetDialog excelLayoutSetDialog=new ExcelLayoutSetDialog(context, ControlExcel.this, new DialogButtonClickListener() {
                    @Override
                    public void clickBtn(boolean btn) {
                        if(btn){
                            setControlView(controlView);
                        }
                    }
                });
                excelLayoutSetDialog.show();
            });

            if(columnTitle!=null){
                for(ExcelData data: columnTitle){
                    //初始化列头
                    View columnView= layoutInflater.inflate(R.layout.excel_column_title_layout,null);
                    TextView title=columnView.findViewById(R.id.excel_text_item);
                    // A column without its own width falls back to defWidth; the same width is
                    // reused for its sum cell.
                    Integer width=data.getWidth();
                    if(width==null){width=defWidth;}
                    title.getLayoutParams().width= DensityUtil.dipToPx(context,width);
                    title.getLayoutParams().height= DensityUtil.dipToPx(context,height);
                    title.setText(data.getText());
                    title.setTextSize(getTitleSize());
                    // The lock flag decides which header strip the title joins; inside each strip
                    // the order is columnTitle order.
                    if(data.isIslock()){
                        lockTitle.add(data);
                        lockTitleLayout.addView(columnView);
                    }else{
                        unLockTitle.add(data);
                        this.columnView.addView(columnView);
                    }

                    // Tapping a title opens the per-column dialog; on confirm, lockColumn moves
                    // the column's cells according to its isIslock value before the redraw.
                    title.setOnClickListener(view -> {
                        //列头点击显示dialog
                        ExcelItemSetDialog dialog=new ExcelItemSetDialog(context, data, ControlExcel.this, new DialogButtonClickListener() {
                            @Override
                            public void clickBtn(boolean btn) {
                                if(btn){
                                    lockColumn(data);
                                    setControlView(controlView);
                                }
                            }
                        });
                        dialog.show();
                    });

                    //初始化汇总
                    View sumColumn= layoutInflater.inflate(R.layout.excel_sum_item,null);
                    TextView sum=sumColumn.findViewById(R.id.excel_text_item);
                    sum.getLayoutParams().width= DensityUtil.dipToPx(context,width);
                    sumTextList.add(sum);
                    if(data.isCanSum()){
                        sum.setText("+");
                        // indexOf gives the column's place in columnTitle, which sumPosColumn uses
                        // both as the sum cell index and as the cell index inside each row of
                        // vector.
                        sum.setOnClickListener(view -> sumPosColumn(columnTitle.indexOf(data)));
                    }else{
                        sum.setText("───");
                    }
                    if(data.isIslock()){
                        lockSumLayout.addView(sumColumn);
                    }else{
                        sumView.addView(sumColumn);
                    }
                }
            }

            rowHeadView.getLayoutParams().width= DensityUtil.dipToPx(context,defWidth);
            if(rowTitle!=null){
                // Row titles show their text, prefixed with the 1-based position when showOrder is
                // set: position 0 titled Total reads 1 、 Total.
                rowHeadAdapter=new MyListViewAdapter(context, rowHeadView,rowTitle){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent){
                        MyTitleHolder holder;
                        try {
                            if (convertView == null) {
                                holder = new MyTitleHolder();
                                convertView = layoutInflater.inflate(R.layout.excel_text_item, null);
                                holder.title = convertView.findViewById(R.id.excel_text_item);
                                holder.title.getLayoutParams().width = DensityUtil.dipToPx(context, defWidth);
                                holder.title.getLayoutParams().height = DensityUtil.dipToPx(context, height);
                                holder.title.setTextSize(getTitleSize());
                                convertView.setTag(holder);
                            } else {
                                holder = (MyTitleHolder) convertView.getTag();
                            }
                            String text=rowTitle.get(position).getText();
                            if(isShowOrder()){
                                text=(position+1)+" 、 "+text;
                            }
                            //绑定行头
                            holder.title.setText(text);
                        }catch (Exception e){
                            AppUtil.Toast(context,getTAG()+context.getString(R.string.RowHeadAdapterFailure),e);
                        }
                        return convertView;
                    }
                };
                rowHeadView.setAdapter(rowHeadAdapter);
            }

            // The locked list with its header and sum parts is shown only when some row has locked
            // cells.
            if(lockData!=null&&lockData.size()>0){
                lockTitleLayout.setVisibility(View.VISIBLE);
                lockView.setVisibility(View.VISIBLE);
                lockSumLayout.setVisibility(View.VISIBLE);
                // The locked list width is defWidth times the cell count of the first locked row,
                // ignoring per-column widths: two locked columns at the default 80 give 160 dp.
                lockView.getLayoutParams().width=DensityUtil.dipToPx(context,defWidth*lockData.get(0).getVector().size());
                lockAdapter=new MyListViewAdapter(context, lockView,lockData){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent){
                        return getItemView(position,convertView,parent,lockData,lockTitle);
                    }
                };
            }else{
                lockTitleLayout.setVisibility(View.GONE);
                lockView.setVisibility(View.GONE);
                lockSumLayout.setVisibility(View.GONE);
            }

            // The content adapter is created even when unLockData is empty.
            contentAdapter=new MyListViewAdapter(context, contentListView,unLockData){
                @Override
                public View getView(int position, View convertView, ViewGroup parent){
                    return getItemView(position,convertView,parent,unLockData,unLockTitle);
                }
            };

            if(showSum){
                sumLayout.setVisibility(View.VISIBLE);
                sumBtn.getLayoutParams().width= DensityUtil.dipToPx(context,defWidth);
                sumBtn.setOnClickListener(view -> {
                    sumAllColumn();
                });
                // With autoSum on, totals are filled in on every redraw instead of waiting for the
                // sum button.
                if(autoSum){
                    sumAllColumn();
                }
            }else{
                sumLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.SetControlViewFailure),e);
        }
        return controlView;
    }

    /**
     * 适配器数据显示
     * @param position 第几行
     * @param convertView view
     * @param parent group
     * @param data 数据集合
     * @param titleList 列头集合
     * @return 绑定好数据的view
     */
    private View getItemView(int position, View convertView, ViewGroup parent,List<ExcelData> data,List<ExcelData> titleList){
        // Binds one row. A new row view gets one TextView per cell of this row, sized by the title
        // at the same index, so data and titleList must list cells in the same order; a recycled
        // view keeps the cell count it was built with and is only rebound.
        MyContentHolder holder;
        try{
            List<ExcelData> vectorList=data.get(position).getVector();
            if (convertView == null) {
                holder = new MyContentHolder();
                convertView = layoutInflater.inflate(R.layout.mylistview_layout, null);
                holder.excelLinear=convertView.findViewById(R.id.content_view);
                holder.excelItems=new ArrayList<>();
                for(int i=0;i<vectorList.size();i++){
                    ExcelData excelData=vectorList.get(i);
                    ExcelData titleData=titleList.get(i);
                    View itemLayout=layoutInflater.inflate(R.layout.excel_text_item,null);
                    holder.excelLinear.addView(itemLayout);
                    LinearLayout itemLay=itemLayout.findViewById(R.id.parent);
                    TextView item=itemLayout.findViewById(R.id.excel_text_item);
                    item.setTextSize(getContentSize());
                    Integer width=titleList.get(i).getWidth();
                    if(width==null){width=defWidth;}
                    item.getLayoutParams().width=DensityUtil.dipToPx(context,width);
                    holder.excelItems.add(item);
                    if(evenShow){//隔行显示颜色
                        // Shading goes by the cell's 1-based position within the row, so the 2nd,
                        // 4th and later even cells get colorldbg, alternating by column across the
                        // row.
                        int idx=vectorList.indexOf(excelData)+1;
                        if(idx%2==0){
                            itemLayout.setBackgroundColor(context.getResources().getColor(R.color.colorldbg));
                        }
                    }
                }
                convertView.setTag(holder);
            } else {
                holder = (MyContentHolder) convertView.getTag();
            }
            for(int i=0;i<holder.excelItems.size();i++){
                TextView textView=holder.excelItems.get(i);
                //显示的数据
                Object tag=textView.getTag();
                // A cell still being edited keeps its EditText in the tag; clearing focus here
                // lets the focus listener write the pending text into the old cell before this
                // view shows another row.
                if(tag!=null&&tag instanceof EditText){
                    ((EditText)tag).clearFocus();
                }
                String text=data.get(position).getVector().get(i).getText();
                // Null text is shown as empty, so a recycled view does not keep the previous row's
                // text.
                if(text==null){text="";}
                textView.setText(text);
                // position and finalI are captured so the click edits the cell this view currently
                // shows.
                int finalI = i;
                textView.setOnClickListener(view -> {
                    //item点击进行编辑
                    ExcelData excelData=data.get(position).getVector().get(finalI);
                    replaceEdit(excelData,textView,(ViewGroup)textView.getParent());
                    if(hadExcelClickListener()){
                        getExcelClickListener().onClick(excelData);
                    }
                });
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.AdapterGetViewFailure),e);
        }
        return convertView;
    }

    /**
     * Moves column c's cells between the lock and unlock row lists according to c.isIslock(); the
     * title lists change too, though setControlView rebuilds them afterwards. Cells are picked
     * from vector by c.getX(), so x must equal the column's index in each row, and rows are
     * reached by index j in lockData and unLockData, so both need one entry per row title.
     */
    final void lockColumn(ExcelData c) {
        //锁列
        if (c.isIslock()) {
            if (!lockTitle.contains(c)) {
                lockTitle.add(c);
                unLockTitle.remove(c);
                // When nothing is locked yet, a lock row is made for every row title; otherwise
                // the cell is appended to the end of each existing lock row.
                if(lockData==null||lockData.size()==0){
                    lockData=new ArrayList<>();
                    for (int j = 0; j < rowTitle.size(); j++) {
                        ExcelData excelData=new ExcelData();
                        excelData.setIslock(true);
                        excelData.setY(j);
                        List<ExcelData> vectorList=new ArrayList<>();
                        excelData.setVector(vectorList);
                        ExcelData vectorD=vector.get(j).getVector().get(c.getX());
                        vectorD.setIslock(true);
                        vectorList.add(vectorD);
                        // remove goes by equals and takes the shared cell object out of the
                        // unlocked row.
                        unLockData.get(j).getVector().remove(vectorD);
                        lockData.add(excelData);
                    }
                }else{
                    for(int i=0;i<rowTitle.size();i++){
                        ExcelData excelData=lockData.get(i);
                        List<ExcelData> vectorList=excelData.getVector();
                        ExcelData vectorD=vector.get(i).getVector().get(c.getX());
                        vectorD.setIslock(true);
                        vectorList.add(vectorD);
                        unLockData.get(i).getVector().remove(vectorD);
                    }
                }
            }
        } else {
            //解锁
            if (lockTitle.contains(c)) {
                lockTitle.remove(c);
                // Putting the title first is only temporary, since the redraw that follows
                // rebuilds unLockTitle in columnTitle order.
                unLockTitle.add(0,c);
                //同步数据到锁定的控制器
                int x=c.getX();
                for (int j = 0; j < rowTitle.size(); j++) {
                    ExcelData excelData=lockData.get(j);
                    List<ExcelData> vectorList=excelData.getVector();
                    List<ExcelData> vectorListClone=new ArrayList<>();
                    for(ExcelData d:vectorList){
                        if(d.getX()!=x){
                            vectorListClone.add(d);
                        }else{
                            d.setIslock(false);
                            // Cells keep column order, as the titles are rebuilt in it.
                            List<ExcelData> unLockList=unLockData.get(j).getVector();
                            // Example: unlocked cells x = 1, 3, 4 and x = 2 being unlocked stops k
                            // at 1, giving 1, 2, 3, 4.
                            int k=0;
                            while(k<unLockList.size()&&unLockList.get(k).getX()<x) k++;
                            unLockList.add(k,d);
                        }
                    }
                    // The lock row keeps only the other cells; unlocking every column leaves lock
                    // rows with empty lists instead of removing them.
                    excelData.setVector(vectorListClone);
                }
            }
        }
    }

    /**
     * 编辑控件点击事件
     * @param excelData 点击控件的data
     * @param editView 要隐藏的控件
     * @param parent 要显示控件的容器
     */
    private void replaceEdit(ExcelData excelData,TextView editView,ViewGroup parent){
        // Swaps a cell's TextView for an EditText inflated into the same parent; the hidden
        // TextView keeps the EditText in its tag so getItemView can commit it on rebind. The edit
        // ends when the EditText loses focus, which the editor action, a chosen or cancelled date
        // and a rebind all cause.
        try{
            // A null data type makes the string switch below throw, and the catch reports it as a
            // toast.
            String dataType=excelData.getDataType();
            editView.setVisibility(View.GONE);
            layoutInflater.inflate(R.layout.excel_edit_item,parent);
            EditText editText=parent.findViewById(R.id.excel_edit_item);
            editView.setTag(editText);
            // The edit box is always defWidth wide, even in columns with their own width.
            editText.getLayoutParams().width=DensityUtil.dipToPx(context,defWidth);
            switch (dataType){
                case "Int":
                case "Long":
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);break;
                case "Double":
                case "Float":
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);break;
                case "DateTime":
                    // DateTime takes no typed input; the date picker supplies the value.
                    editText.setInputType(InputType.TYPE_NULL);break;
                default:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);break;
            }
            editText.setText(editView.getText());
            editText.setTextSize(getContentSize());
            // Selecting all text lets the first keystroke replace the old value.
            editText.selectAll();
            editText.requestFocus();
            if(dataType.equals("DateTime")){
                editText.setCursorVisible(false);
                showPicker(excelData,editView,editText);
            }else{
                //显示键盘
                InputMethodManager manager= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(editText, 0);
            }

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // On focus loss the text is always stored, but value and visible text only for
                    // non-date cells, because the picker already stored a Date value and the text.
                    // The box is then removed, the cell shown again, and with autoSum a summable
                    // column is summed again.
                    if (!b) {
                        String text=editText.getText().toString();
                        excelData.setText(text);
                        if(!dataType.equals("DateTime")){
                            excelData.setValue(text);
                            editView.setText(text);
                        }
                        parent.removeView(editText);
                        editView.setVisibility(View.VISIBLE);
                        if(autoSum&&excelData.isCanSum()){
                            sumPosColumn(excelData.getX());
                        }
                    }
                }
            });

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Any editor action (Done, Next, Enter) ends the edit through the focus
                    // listener; returning true consumes it.
                    editText.clearFocus();
                    return true;
                }
            });

        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.ReplaceEditFailure),e);
        }
    }

    /**
     * Kept so that a second tap while the date dialog is open does not open another one.
     */
    private CustomDatePicker picker;
    /**
     * 时间选择器
     * @param excelData 时间控件data
     * @param editView 要隐藏的控件
     * @param editText 原数据
     */
    private void showPicker(ExcelData excelData,TextView editView,EditText editText){
        try{
            if(picker==null||!picker.getDatePickerDialog().isShowing()){
                Date defdate=new Date();
                // Starts from the stored Date value, else today; the initial selection is passed
                // as text in the cell's format, yyyy-MM-dd when none is set.
                Object object=excelData.getValue();
                if(object instanceof Date){
                    defdate=(Date)object;
                }
                String format=excelData.getDataFormat();
                if(StringUtil.isEmpty(format)){
                    format="yyyy-MM-dd";
                }
                SimpleDateFormat sdf=new SimpleDateFormat(format, Locale.CHINA);
                String defData=sdf.format(defdate);
                picker = new CustomDatePicker(context, "请选择时间", new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(Date time) {
                        // A chosen date is stored as a Date value plus formatted text and shown in
                        // both views, and clearing focus then closes the edit box.
                        String datetime=sdf.format(time);
                        excelData.setValue(time);
                        excelData.setText(datetime);
                        editView.setText(datetime);
                        editText.setText(datetime);
                        editText.clearFocus();
                    }
                }, "1990-01-01", "2110-12-30");
                // Cancelling also clears focus, so the edit box closes and the cell keeps its
                // previous text.
                picker.setCancelHandler(() -> {
                    editText.clearFocus();
                });
                // Date only, no time; since it is not cancelable, back or outside taps do not
                // dismiss it.
                picker.showSpecificTime(false);
                picker.setIsLoop(true);
                picker.setCancelable(false);
                picker.setYear_cut("年");
                picker.setMonth_cut("月");
                picker.setDay_cut("日");
                picker.show(defData);
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.ShowPickerFailure),e);
        }
    }

    /**
     * 对指定位置的列进行数字相加处理
     * @param position 位置
     */
    private void sumPosColumn(int position){
        // Adds up one column across all rows of vector, skipping null or empty values, and shows
        // the BigDecimal result in that column's sum cell. Example: 1.5, null and 2 give 3.5;
        // scale follows the inputs, so 1.50 and 2 give 3.50. A non-numeric value throws in the
        // BigDecimal constructor, the catch shows a toast and the sum cell keeps its old text.
        try{
            TextView textView=sumTextList.get(position);
            BigDecimal value=new BigDecimal(0);
            for(ExcelData excelData:vector){
                List<ExcelData> vectorList=excelData.getVector();
                ExcelData vecData=vectorList.get(position);
                Object object=vecData.getValue();
                if(object!=null&&!StringUtil.isEmpty(object.toString())){
                    BigDecimal bigDecimal=new BigDecimal(object.toString());
                    value=value.add(bigDecimal);
                }
            }
            textView.setText(value.toString());
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.SumPosColumnFailure),e);
        }
    }

    /**
     * 对所有数字列进行相加
     */
    private void sumAllColumn(){
        // Totals every summable cell in one pass, keyed by the cell's x, then writes each total
        // into the sum cell with the same index; columns without summable cells keep their + or
        // dash. Values StringUtil.isEmpty reports as empty count as 0, so x = 1 cells 10, empty
        // and 2.5 put 12.5 into sumTextList.get(1). A non-numeric value aborts the pass before
        // anything is written.
        try{
            Map<Integer,BigDecimal> sumMap=new HashMap<>();
            for(ExcelData excelData:vector){
                List<ExcelData> vectorList=excelData.getVector();
                for(ExcelData vecData:vectorList){
                    if(vecData.isCanSum()){
                        BigDecimal sumValue=sumMap.get(vecData.getX());
                        Object object=vecData.getValue();
                        if(StringUtil.isEmpty(object)){
                            object=0;
                        }
                        if(sumValue!=null){
                            sumValue=sumValue.add(new BigDecimal(object.toString()));
                        }else{
                            sumValue=new BigDecimal(object.toString());
                        }
                        sumMap.put(vecData.getX(),sumValue);
                    }
                }
            }
            for(int i=0;i<sumTextList.size();i++){
                BigDecimal value=sumMap.get(i);
                if(value!=null){
                    TextView textView=sumTextList.get(i);
                    textView.setText(value.toString());
                }
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.SumAllColumnFailure),e);
        }
    }

    private static class MyTitleHolder {
        TextView title;
    }

    /**
     * Row holder: the row's LinearLayout and its cell TextViews in cell order.
     */
    private static class MyContentHolder{
        LinearLayout excelLinear;
        List<TextView> excelItems;
    }

    /**
     * listviwe的同步滑动
     **/
    public void setListViewSyncScroll(final ListView listView, final List<ListView> listViewList){
        // Keeps every list in listViewList at the same first item and pixel offset as the one
        // being scrolled. Both callbacks copy the scrolled list's first visible position and first
        // child top to each list, itself included, whose first child top differs; lists already
        // aligned are skipped, which keeps them from being repositioned again on every callback.
        try{
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                //触摸后滑动
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // On becoming idle, the settled position is applied once more.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        View itemView = view.getChildAt(0);
                        if (itemView != null) {
                            //被遮挡的顶部
                            int itemTop = itemView.getTop();
                            //第一个条目的索引
                            int firstVisiblePos = view.getFirstVisiblePosition();

                            for (ListView lv : listViewList) {
                                View childAt = lv.getChildAt(0);
                                if (childAt != null) {
                                    /**
                                     * 保持其余listview的top跟操作的listview一致
                                     **/
                                    if (itemTop != childAt.getTop()) {
                                        lv.setSelectionFromTop(firstVisiblePos, itemTop);
                                    }
                                }
                            }
                        }
                    }
                }

                //直接拖动后滑动
                @Override
                public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Runs on every scroll step, so the other lists follow while the finger moves.
                    View itemView = view.getChildAt(0);
                    if (itemView != null) {
                        int itemTop = itemView.getTop();
                        for (ListView lv : listViewList) {
                            View childAt = lv.getChildAt(0);
                            if (childAt != null) {
                                if (itemTop != childAt.getTop()) {
                                    lv.setSelectionFromTop(firstVisibleItem, itemTop);
                                }
                            }
                        }
                    }
                }
            });
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.SetListViewSyncScrollFailure),e);
        }
    }

    /**
     * Falls back to the ControlExcel string resource while TAG is empty and a context exists,
     * caching the result in TAG.
     */
    private String getTAG(){
        if(StringUtil.isEmpty(TAG)&&context!=null){
            TAG=context.getString(R.string.ControlExcel);
        }
        return TAG;
    }

}
