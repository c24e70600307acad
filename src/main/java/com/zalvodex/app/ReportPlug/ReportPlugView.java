/*
 * Shows a list of ReportPlugItem records as swipeable pages in a ViewPager, with a row of
 * indicator dots below it, inside a layout inflated into this RelativeLayout. setVector stores the
 * list and calls createView, which builds at most maxIndicator pages. Each page's views are
 * grouped in a ReportPlugViewHolder, and createItemView fills them with a value, a label and
 * optional left and right comparison values with up or down arrows. Each page view holds its dot
 * as its tag and each item keeps its holder, so onPageSelected, updateItemView and updateItemAsTop
 * can reach existing views without rebuilding.
 */
package com.zalvodex.app.ReportPlug;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportPlugView extends RelativeLayout {
    private Context context;
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private ReportViewPagerAdapter reportViewPagerAdapter;
    /**
     * Page views in pager order, so a list index equals a pager position; onPageSelected and the
     * dot click handler both rely on this.
     */
    private transient List<View> viewList;
    private float indicatorWidth;
    private float indicatorHeight;
    /**
     * Upper bound on how many pages and dots createView builds; items at or past this index get no
     * page of their own.
     */
    private int maxIndicator;
    private float indicatorMargin;
    private int indicatorSelect;
    private int indicatorUnSelect;
    /**
     * Read when a dot is clicked rather than when it is built, so setIndicatorTouch takes effect
     * on existing dots at once.
     */
    private boolean indicatorTouch;
    /**
     * The dot that currently shows the selected drawable; onPageSelected resets it before
     * highlighting the new one.
     */
    private ImageView selectIndicator;
    private List<ReportPlugItem> vector=new ArrayList<>();
    /**
     * The item whose content is drawn on page 0; updateItemAsTop replaces it when it draws another
     * item into page 0's views.
     */
    private ReportPlugItem firstItem;
    /**
     * Filled lazily by getTAG and used as the prefix of every error toast.
     */
    private String TAG;
    /**
     * Defaults are in dp and are converted to pixels only in the attribute constructor.
     */
    private static final float defIndicatorMargin=10.0f;
    private static final float defIndicatorWidth=10.0f;
    private static final float defIndicatorHeight=4.0f;
    private static final int defMaxIndicator=3;

    /**
     * This constructor leaves every indicator field at 0 or false, including maxIndicator, so
     * createView builds no pages until setMaxIndicator is given a positive count, and dots have
     * zero size until their width and height are set.
     */
    public ReportPlugView(Context context) {
        super(context);
        viewList=new ArrayList<>();
        this.context=context;
        init();
    }

    public ReportPlugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewList=new ArrayList<>();
        this.context=context;
        // Attributes are read by raw index into the R.styleable.ReportPlugView array, so each
        // index must match that array's order.
        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.ReportPlugView);
        indicatorWidth=ta.getDimension(6,DensityUtil.dipToPx(context,defIndicatorWidth));
        indicatorHeight=ta.getDimension(0,DensityUtil.dipToPx(context,defIndicatorHeight));
        maxIndicator=ta.getInt(2,defMaxIndicator);
        indicatorMargin=ta.getDimension(1,DensityUtil.dipToPx(context,defIndicatorMargin));
        indicatorSelect=ta.getResourceId(3,R.drawable.report_viewpager_indicator_select);
        indicatorUnSelect=ta.getResourceId(5,R.drawable.report_viewpager_indicator_unselect);
        indicatorTouch=ta.getBoolean(4,false);
        // Recycling must come after the last read, because the TypedArray cannot be used once it
        // has been recycled.
        ta.recycle();
        init();
    }

    /**
     * Each setter returns this so calls can be chained, but sizes, margins and drawables apply
     * only to dots built by the next setVector call.
     */
    public ReportPlugView setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        return this;
    }

    public ReportPlugView setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        return this;
    }

    public ReportPlugView setMaxIndicator(int maxIndicator) {
        this.maxIndicator = maxIndicator;
        return this;
    }

    public ReportPlugView setIndicatorMargin(float indicatorMargin) {
        this.indicatorMargin = indicatorMargin;
        return this;
    }

    public ReportPlugView setIndicatorSelect(int indicatorSelect) {
        this.indicatorSelect = indicatorSelect;
        return this;
    }

    public ReportPlugView setIndicatorUnSelect(int indicatorUnSelect) {
        this.indicatorUnSelect = indicatorUnSelect;
        return this;
    }

    public ReportPlugView setIndicatorTouch(boolean indicatorTouch) {
        this.indicatorTouch = indicatorTouch;
        return this;
    }

    /**
     * Inflates with this view as the root so the pager and indicator become its children; both
     * fields must be set before setVector is called.
     */
    private void init(){
        try{
            LayoutInflater.from(context).inflate(R.layout.report_plug_layout,this);
            mViewPager=findViewById(R.id.view_pager);
            mIndicator=findViewById(R.id.indicator);
        }catch (Exception ex){
            // On failure mViewPager and mIndicator stay null, so a later createView throws inside
            // its own try and only shows its toast.
            AppUtil.Toast(context,getTAG()+context.getString(R.string.InitFailure),ex);
        }
    }

    /**
     * Rebuilds every page and dot from vector, dropping the old pages, dots and adapter reference
     * first so that repeated setVector calls do not stack up views.
     */
    private void createView(){
        try{
            viewList=new ArrayList<>();
            mViewPager.removeAllViews();
            mIndicator.removeAllViews();
            reportViewPagerAdapter=null;
            // With a null or empty list the old views are only removed; firstItem and
            // selectIndicator keep their previous values.
            if(vector!=null&&vector.size()>0){
                // Dot visibility depends on the list size, not on the number of pages built, so
                // five items with maxIndicator 1 still show one dot.
                if(vector.size()==1){
                    mIndicator.setVisibility(View.GONE);
                }else {
                    mIndicator.setVisibility(View.VISIBLE);
                }
                // Example: five items with maxIndicator 3 give pages for indices 0 to 2; items 3
                // and 4 get no holder unless updateItemAsTop draws them into page 0.
                for (int i=0;i<vector.size()&&i<maxIndicator;i++){
                    ReportPlugItem reportPlugItem=vector.get(i);
                    // Inflated with no parent; the pager adapter attaches the view once the page
                    // is shown.
                    View mView= LayoutInflater.from(context).inflate(R.layout.report_plug_item_view,null);
                    TextView valueView;
                    TextView labelView;
                    TextView leftLabel;
                    TextView leftValue2=mView.findViewById(R.id.left_str2);
                    ImageView leftImage=mView.findViewById(R.id.left_image);
                    TextView rightLabel;
                    TextView rightValue2=mView.findViewById(R.id.right_str2);
                    ImageView rightImage=mView.findViewById(R.id.right_image);
                    // Type 1 swaps the roles of the two central text views, so the value is drawn
                    // in report_label at 32 and the label in report_value at 14, and the left and
                    // right labels move to their top variants. A null type throws here and the
                    // outer catch stops building the remaining pages.
                    if(reportPlugItem.getType().longValue()==1){
                        valueView=mView.findViewById(R.id.report_label);
                        labelView=mView.findViewById(R.id.report_value);
                        mView.findViewById(R.id.left_str1).setVisibility(GONE);
                        mView.findViewById(R.id.right_str1).setVisibility(GONE);
                        leftLabel=mView.findViewById(R.id.left_str1_top);
                        rightLabel=mView.findViewById(R.id.right_str1_top);
                        leftLabel.setVisibility(VISIBLE);
                        rightLabel.setVisibility(VISIBLE);
                        // Item font sizes set in createItemView, which runs afterwards, override
                        // these defaults.
                        valueView.setTextSize(32);
                        labelView.setTextSize(14);
                    }else {
                        valueView=mView.findViewById(R.id.report_value);
                        labelView=mView.findViewById(R.id.report_label);
                        leftLabel=mView.findViewById(R.id.left_str1);
                        rightLabel=mView.findViewById(R.id.right_str1);
                    }
                    // The holder records which views play which role for this page, so
                    // createItemView never has to know about the type 1 swap.
                    ReportPlugViewHolder reportPlugViewHolder=new ReportPlugViewHolder()
                            .setValueView(valueView).setLabelView(labelView).setLeftLabel(leftLabel).setLeftValue(leftValue2)
                            .setLeftImage(leftImage).setRightLabel(rightLabel).setRightValue(rightValue2).setRightImage(rightImage);
                    createItemView(reportPlugItem,reportPlugViewHolder);
                    viewList.add(mView);
                    ImageView imageView=new ImageView(context);
                    // Float to int conversion truncates; for example a 25 px margin gives 12 px on
                    // each side, so neighbouring dots sit 24 px apart.
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Float.valueOf(indicatorWidth).intValue(),Float.valueOf(indicatorHeight).intValue());
                    params.setMargins(Float.valueOf(indicatorMargin/2).intValue(),0
                            ,Float.valueOf(indicatorMargin/2).intValue(),0);
                    imageView.setLayoutParams(params);
                    // The pager starts on page 0, so the first dot starts out selected to match.
                    if(i==0){
                        imageView.setBackground(ContextCompat.getDrawable(context,indicatorSelect));
                        selectIndicator=imageView;
                    }else {
                        imageView.setBackground(ContextCompat.getDrawable(context,indicatorUnSelect));
                    }
                    mIndicator.addView(imageView);
                    // The page index is looked up at click time with indexOf, so the handler keeps
                    // working after viewList has been refilled with the same views.
                    imageView.setOnClickListener(view -> {
                        if(indicatorTouch){
                            int index=viewList.indexOf(mView);
                            if(index!=-1){
                                mViewPager.setCurrentItem(index);
                            }
                        }
                    });
                    // This tag is how onPageSelected finds the dot for a page; the item keeps its
                    // holder so that later updates redraw in place.
                    mView.setTag(imageView);
                    imageView.setTag(reportPlugViewHolder);
                    reportPlugItem.setReportPlugViewHolder(reportPlugViewHolder);
                }
                // Page 0 always starts by showing item 0, which updateItemAsTop later checks by
                // identity.
                firstItem=vector.get(0);
                reportViewPagerAdapter=new ReportViewPagerAdapter(context,viewList);
                mViewPager.setAdapter(reportViewPagerAdapter);
                // A new listener is added on every rebuild; only onPageSelected does any work.
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    // Moves the highlight from the previous dot to the dot stored as the tag of
                    // page i, which relies on viewList following pager order.
                    @Override
                    public void onPageSelected(int i) {
                        if(selectIndicator!=null){
                            selectIndicator.setBackground(ContextCompat.getDrawable(context,indicatorUnSelect));
                        }
                        Object tag=viewList.get(i).getTag();
                        if(tag instanceof ImageView){
                            ImageView imageView=(ImageView)tag;
                            imageView.setBackground(ContextCompat.getDrawable(context,indicatorSelect));
                            selectIndicator=imageView;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        }catch (Exception ex){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.CreateViewFailure),ex);
        }
    }

    /**
     * Writes one item into a holder's views. A style is applied only when the item sets it, so
     * when a holder is reused the previous item's colors and sizes stay for any the new item
     * leaves unset. A color string that Color.parseColor rejects throws, and the catch skips every
     * later step for this item.
     */
    private void createItemView(ReportPlugItem reportPlugItem
            ,ReportPlugViewHolder reportPlugViewHolder){
        try{
            // Background color, text color and size all go to the value view, whichever view the
            // type chose for that role.
            if(StringUtil.isNotEmpty(reportPlugItem.getBackColor())){
                reportPlugViewHolder.getValueView().setBackgroundColor(Color.parseColor(reportPlugItem.getBackColor()));
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getForeColor())){
                reportPlugViewHolder.getValueView().setTextColor(Color.parseColor(reportPlugItem.getForeColor()));
            }
            // longValue drops any fraction before the value is passed to setTextSize as a size in
            // sp.
            if(reportPlugItem.getFontSize()!=null){
                reportPlugViewHolder.getValueView().setTextSize(reportPlugItem.getFontSize().longValue());
            }
            // The value text falls back from value to defValue and then to the dash placeholder,
            // so the value view is never left with stale text.
            if(StringUtil.isNotEmpty(reportPlugItem.getValue())){
                reportPlugViewHolder.getValueView().setText(reportPlugItem.getValue());
            }else if(StringUtil.isEmpty(reportPlugItem.getValue())&&StringUtil.isNotEmpty(reportPlugItem.getDefValue())){
                reportPlugViewHolder.getValueView().setText(reportPlugItem.getDefValue());
            }else if(StringUtil.isEmpty(reportPlugItem.getValue())&&StringUtil.isEmpty(reportPlugItem.getDefValue())){
                reportPlugViewHolder.getValueView().setText("\u2014\u2014");
            }

            if(StringUtil.isNotEmpty(reportPlugItem.getLabelBackColor())){
                reportPlugViewHolder.getLabelView().setBackgroundColor(Color.parseColor(reportPlugItem.getLabelBackColor()));
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getLabelForeColor())){
                reportPlugViewHolder.getLabelView().setTextColor(Color.parseColor(reportPlugItem.getLabelForeColor()));
            }
            if(reportPlugItem.getLabelFontSize()!=null){
                reportPlugViewHolder.getLabelView().setTextSize(reportPlugItem.getLabelFontSize().longValue());
            }
            // The label stays visible and shows the placeholder when empty, unlike the left and
            // right labels, which are hidden.
            if(StringUtil.isNotEmpty(reportPlugItem.getLabel())){
                reportPlugViewHolder.getLabelView().setText(reportPlugItem.getLabel());
            }else {
                reportPlugViewHolder.getLabelView().setText("\u2014\u2014");
            }

            if(StringUtil.isNotEmpty(reportPlugItem.getLeftLabelBackColor())){
                reportPlugViewHolder.getLeftLabel().setBackgroundColor(Color.parseColor(reportPlugItem.getLeftLabelBackColor()));
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getLeftLabelForeColor())){
                reportPlugViewHolder.getLeftLabel().setTextColor(Color.parseColor(reportPlugItem.getLeftLabelForeColor()));
            }
            if(reportPlugItem.getLeftLabelFontSize()!=null){
                reportPlugViewHolder.getLeftLabel().setTextSize(reportPlugItem.getLeftLabelFontSize().longValue());
            }
            // An empty left label hides the label view entirely.
            if(StringUtil.isNotEmpty(reportPlugItem.getLeftLabel())){
                reportPlugViewHolder.getLeftLabel().setText(reportPlugItem.getLeftLabel());
                reportPlugViewHolder.getLeftLabel().setVisibility(VISIBLE);
            }else {
                reportPlugViewHolder.getLeftLabel().setText("\u2014\u2014");
                reportPlugViewHolder.getLeftLabel().setVisibility(GONE);
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getLeftBackColor())){
                reportPlugViewHolder.getLeftValue().setBackgroundColor(Color.parseColor(reportPlugItem.getLeftBackColor()));
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getLeftForeColor())){
                reportPlugViewHolder.getLeftValue().setTextColor(Color.parseColor(reportPlugItem.getLeftForeColor()));
            }
            if(reportPlugItem.getLeftFontSize()!=null){
                reportPlugViewHolder.getLeftValue().setTextSize(reportPlugItem.getLeftFontSize().longValue());
            }
            // A missing left value still shows the placeholder when the left label is set, so a
            // labelled row keeps its layout; the value is hidden only when both are empty.
            if(StringUtil.isNotEmpty(reportPlugItem.getLeftValue())){
                reportPlugViewHolder.getLeftValue().setText(reportPlugItem.getLeftValue());
                reportPlugViewHolder.getLeftValue().setVisibility(VISIBLE);
            }else {
                reportPlugViewHolder.getLeftValue().setText("\u2014\u2014");
                if (StringUtil.isEmpty(reportPlugItem.getLeftLabel())){
                    reportPlugViewHolder.getLeftValue().setVisibility(GONE);
                }else {
                    reportPlugViewHolder.getLeftValue().setVisibility(VISIBLE);
                }
            }
            // The Boolean has three states: null hides the arrow, true shows icon_up and false
            // shows icon_down.
            if(reportPlugItem.getLeftCompareValue()!=null){//比较
                reportPlugViewHolder.getLeftImage().setVisibility(VISIBLE);
                if(reportPlugItem.getLeftCompareValue()){
                    reportPlugViewHolder.getLeftImage().setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_up));
                    if(StringUtil.isNotEmpty(reportPlugItem.getLeftUpColor())){
                        // Drawable.setTint needs API 21, so older devices show the arrow untinted;
                        // the tint goes to the ImageView's background drawable, not to the arrow
                        // image set above.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            reportPlugViewHolder.getLeftImage().getBackground().setTint(Color.parseColor(reportPlugItem.getLeftUpColor()));
                        }
                    }
                }else {
                    reportPlugViewHolder.getLeftImage().setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_down));
                    if(StringUtil.isNotEmpty(reportPlugItem.getLeftDownColor())){
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            reportPlugViewHolder.getLeftImage().getBackground().setTint(Color.parseColor(reportPlugItem.getLeftDownColor()));
                        }
                    }
                }
            }else {
                reportPlugViewHolder.getLeftImage().setVisibility(GONE);
            }

            // The right label, value and arrow follow the same rules as the left side, using the
            // right fields.
            if(StringUtil.isNotEmpty(reportPlugItem.getRightLabelBackColor())){
                reportPlugViewHolder.getRightLabel().setBackgroundColor(Color.parseColor(reportPlugItem.getRightLabelBackColor()));
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getRightLabelForeColor())){
                reportPlugViewHolder.getRightLabel().setTextColor(Color.parseColor(reportPlugItem.getRightLabelForeColor()));
            }
            if(reportPlugItem.getRightLabelFontSize()!=null){
                reportPlugViewHolder.getRightLabel().setTextSize(reportPlugItem.getRightLabelFontSize().longValue());
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getRightLabel())){
                reportPlugViewHolder.getRightLabel().setText(reportPlugItem.getRightLabel());
                reportPlugViewHolder.getRightLabel().setVisibility(VISIBLE);
            }else {
                reportPlugViewHolder.getRightLabel().setText("\u2014\u2014");
                reportPlugViewHolder.getRightLabel().setVisibility(GONE);
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getRightBackColor())){
                reportPlugViewHolder.getRightValue().setBackgroundColor(Color.parseColor(reportPlugItem.getRightBackColor()));
            }
            if(StringUtil.isNotEmpty(reportPlugItem.getRightForeColor())){
                reportPlugViewHolder.getRightValue().setTextColor(Color.parseColor(reportPlugItem.getRightForeColor()));
            }
            if(reportPlugItem.getRightFontSize()!=null){
                reportPlugViewHolder.getRightValue().setTextSize(reportPlugItem.getRightFontSize().longValue());
            }
            // As on the left, an empty right value is hidden only when the right label is also
            // empty.
            if(StringUtil.isNotEmpty(reportPlugItem.getRightValue())){
                reportPlugViewHolder.getRightValue().setText(reportPlugItem.getRightValue());
                reportPlugViewHolder.getRightValue().setVisibility(VISIBLE);
            }else {
                reportPlugViewHolder.getRightValue().setText("\u2014\u2014");
                if (StringUtil.isEmpty(reportPlugItem.getRightLabel())){
                    reportPlugViewHolder.getRightValue().setVisibility(GONE);
                }else {
                    reportPlugViewHolder.getRightValue().setVisibility(VISIBLE);
                }
            }
            // Null hides the right arrow; otherwise true selects icon_up and false selects
            // icon_down, tinted as on the left.
            if(reportPlugItem.getRightCompareValue()!=null){//比较
                reportPlugViewHolder.getRightImage().setVisibility(VISIBLE);
                if(reportPlugItem.getRightCompareValue()){
                    reportPlugViewHolder.getRightImage().setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_up));
                    if(StringUtil.isNotEmpty(reportPlugItem.getRightUpColor())){
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            reportPlugViewHolder.getRightImage().getBackground().setTint(Color.parseColor(reportPlugItem.getRightUpColor()));
                        }
                    }
                }else {
                    reportPlugViewHolder.getRightImage().setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_down));
                    if(StringUtil.isNotEmpty(reportPlugItem.getRightDownColor())){
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            reportPlugViewHolder.getRightImage().getBackground().setTint(Color.parseColor(reportPlugItem.getRightDownColor()));
                        }
                    }
                }
            }else {
                reportPlugViewHolder.getRightImage().setVisibility(GONE);
            }
        }catch (Exception ex){
            // Any style or text step not reached before the exception keeps what the view showed
            // before.
            AppUtil.Toast(context,getTAG()+context.getString(R.string.CreateItemViewFailure),ex);
        }
    }


    /**
     * Returns the live list; changing it rebuilds nothing, but updateItemView and updateItemAsTop
     * read it directly.
     */
    public List<ReportPlugItem> getVector() {
        return vector;
    }

    /**
     * Replacing the list always rebuilds all pages and dots, and each item in range is given a
     * fresh holder.
     */
    public void setVector(List<ReportPlugItem> vector) {
        this.vector = vector;
        createView();
    }

    /**
     * Redraws one item in place through its stored holder. The item must be in the current list
     * and have a holder, which means it is one of the first maxIndicator items or was last drawn
     * by updateItemAsTop.
     */
    public void updateItemView(ReportPlugItem reportPlugItem){
        try {
            if (reportPlugItem != null&&this.vector.contains(reportPlugItem)) {
                if(reportPlugItem.getReportPlugViewHolder()!=null) {
                    createItemView(reportPlugItem, reportPlugItem.getReportPlugViewHolder());
                }else{
                    // This is reached for items past maxIndicator and for an item whose holder was
                    // handed to another item by updateItemAsTop.
                    AppUtil.Toast(context, String.format("%s项查无对应的ReportPlugViewHolder数据",reportPlugItem.getLabel()));
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.UpdateItemViewFailure),ex);
        }
    }

    /**
     * Brings the item at index into view. Indices outside the list are ignored.
     */
    public void updateItemAsTop(int index){
        try{
            if(vector!=null&&index>=0&&index<vector.size()) {
                // The item already has its own page when its index is below maxIndicator, except
                // for index 0 after page 0 has been taken over. Example: with maxIndicator 3,
                // index 1 just scrolls to page 1; index 0 scrolls only while firstItem is still
                // item 0.
                if (index < maxIndicator && (index != 0 || firstItem == vector.get(0))) {//已有的情况视图中
                    mViewPager.setCurrentItem(index);
                } else {//不在视图中，将其设置为第一个
                    // Any other item is drawn into page 0's views, so page 0 now shows an item
                    // past the built range, or item 0 again.
                    ReportPlugItem reportPlugItem = vector.get(index);
                    ReportPlugViewHolder reportPlugViewHolder=firstItem.getReportPlugViewHolder();
                    createItemView(reportPlugItem,reportPlugViewHolder);
                    // Moving the holder means updateItemView now redraws the new item, and toasts
                    // for the replaced one, which has no holder any more.
                    firstItem.setReportPlugViewHolder(null);
                    reportPlugItem.setReportPlugViewHolder(reportPlugViewHolder);
                    mViewPager.setCurrentItem(0);
                    firstItem=reportPlugItem;
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.UpdateItemAsTopFailure),ex);
        }
    }

    /**
     * Reads the prefix from a string resource on first use and caches it in TAG.
     */
    private String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            TAG=context.getString(R.string.ReportPlugView);
        }
        return TAG;
    }

}
