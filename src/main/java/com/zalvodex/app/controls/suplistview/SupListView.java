/*
 * A ListView that holds the display switches (numbering, images, select and choose modes,
 * multiple, edit, slide), the images and texts for the footer states, a content margin, and
 * selection state, all exposed through IListView for an adapter to read. Only the constructor
 * taking a layout resource and view id inflates and attaches a footer. The other constructors
 * leave those fields null, so their initView adds nothing. getFooter returns the view found by id
 * inside that footer, while getFooterView returns the whole view last added as a footer.
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SupListView extends ListView implements IListView<SupListViewItem> {
    /**
     * footerView is the whole view last passed to addFooterView. footer is the inner view located
     * by footerId, or whatever setFooter was given.
     */
    private View footerView = null;
    private View footer = null;
    /**
     * Set only by the three-argument constructor, before it calls initView, which is why that path
     * alone gets a footer.
     */
    private Integer footerResource = null;
    private Integer footerId = null;
    private boolean showNum = false;
    private boolean showImage = false;
    private boolean selectOpen = false;
    private boolean chooseOpen = false;
    private boolean multiple = false;
    private boolean edit = false;
    private boolean slide = false;
    private LayoutInflater inflater;
    private IListViewAdapter<SupListViewItem> contentAdapter;
    /**
     * Stays the default margin until setMargin replaces it.
     */
    private ListViewPadOrMargin contentMargin = new ListViewPadOrMargin(8, 10, 8, 10);
    /**
     * Starts as an empty mutable list so clearSelects can empty it. setSelectedItems swaps in the
     * caller's list, and that list is then the one cleared.
     */
    private List<SupListViewItem> selectedItems = new ArrayList<>();
    private SupListViewItem selectItem;
    private Context context;
    private Integer downupImg;
    private boolean downUpOpen = false;
    private Integer downupingImg;
    private Integer downupOverImg;
    private Integer downupErrorImg;
    private String tipStr;
    private String errorStr;
    /**
     * Filled lazily by getTAG for error messages.
     */
    private String TAG;

    public SupListView(Context context, int footerResource, int footerId) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.footerResource = footerResource;
        this.footerId = footerId;
        initView();
    }


    public SupListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Only this constructor turns fast scrolling off explicitly.
        this.setFastScrollEnabled(false);
        initView();
    }

    public SupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    public SupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    public SupListView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    @Override
    public View getFooter() {
        return footer;
    }

    public void setFooter(View footer) {
        this.footer = footer;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }


    @Override
    public boolean isShowNum() {
        return showNum;
    }

    /**
     * This setter and a few others return this so calls can be chained. The remaining setters
     * return void.
     */
    public SupListView setShowNum(boolean showNum) {
        this.showNum = showNum;
        return this;
    }

    @Override
    public boolean isSelectOpen() {
        return selectOpen;
    }

    public SupListView setSelectOpen(boolean selectOpen) {
        this.selectOpen = selectOpen;
        return this;
    }

    @Override
    public boolean isChooseOpen() {
        return chooseOpen;
    }

    @Override
    public Integer getDownUpImg() {
        return downupImg;
    }

    public void setDownUpImg(Integer downupImg) {
        this.downupImg = downupImg;
    }

    public void setDownUpOpen(boolean downUpOpen) {
        this.downUpOpen = downUpOpen;
    }

    @Override
    public Integer getDownUpingImg() {
        return downupingImg;
    }

    public void setDownUpingImg(Integer downupingImg) {
        this.downupingImg = downupingImg;
    }

    @Override
    public Integer getDownUpOverImg() {
        return downupOverImg;
    }

    @Override
    public Integer getDownupErrorImg() {
        return downupErrorImg;
    }

    public void setDownupErrorImg(Integer downupErrorImg) {
        this.downupErrorImg = downupErrorImg;
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    @Override
    public String getErrorStr() {
        return errorStr;
    }

    @Override
    public String getTipStr() {
        return tipStr;
    }

    public void setDownUpOverImg(Integer downupOverImg) {
        this.downupOverImg = downupOverImg;
    }

    public void setChooseOpen(boolean chooseOpen) {
        this.chooseOpen = chooseOpen;
    }

    @Override
    public boolean isMultiple() {
        return multiple;
    }

    public SupListView setMultiple(boolean multiple) {
        this.multiple = multiple;
        return this;
    }


    @Override
    public boolean isShowImage() {
        return showImage;
    }


    public SupListView setShowImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }


    @Override
    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    public boolean isSlide() {
        return slide;
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    public IListViewAdapter<SupListViewItem> getContentAdapter() {
        return contentAdapter;
    }

    /**
     * Skips the work when given the adapter already set, so the same instance is not passed to
     * ListView.setAdapter again. setAdapter below always passes it on.
     */
    public void setContentAdapter(IListViewAdapter<SupListViewItem> contentAdapter) {
        if (this.contentAdapter != contentAdapter) {
            this.contentAdapter = contentAdapter;
            super.setAdapter(contentAdapter);
        }
    }

    @Override
    public List<SupListViewItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void setSelectedItems(List<SupListViewItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public  SupListViewItem getSelectItem() {
        return selectItem;
    }

    @Override
    public void setSelectItem( SupListViewItem selectItem) {
        this.selectItem = selectItem;
    }

    /**
     * Inflates with a null parent, keeps the inner view through setFooter, and addFooterView
     * records the whole layout. Calling it again after construction adds another footer. Failures
     * are shown as a toast prefixed with getTAG.
     */
    public void initView() {
        try {
            if (footerResource != null && footerId != null) {
                View footer = LayoutInflater.from(getContext()).inflate(footerResource, null);
                //必须用footer.findViewById,如直接findViewById会出现找不到的问题
                View refreshLayout = footer.findViewById(footerId);
                this.addFooterView(footer);
                this.setFooter(refreshLayout);
            }
        } catch (Exception e) {
            AppUtil.Toast(context,getTAG()+context.getResources().getString(R.string.InitViewFailure), e);
        }
    }

    @Override
    public void setAdapter(IListViewAdapter<SupListViewItem> adapter) {
        this.contentAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void addFooterView(View v) {
        super.addFooterView(v);
        footerView = v;
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    public ListViewPadOrMargin getMargin() {
        return contentMargin;
    }

    @Override
    public void setMargin(ListViewPadOrMargin margin) {
        this.contentMargin = margin;
    }

    /**
     * Clears the current list in place, so anyone holding the same list sees it emptied. The
     * single selection is reset as well.
     */
    public void clearSelects() {
        this.selectedItems.clear();
        this.selectItem = null;
    }

    /**
     * Looks up the resource string only while TAG is empty and a context exists, then reuses it.
     */
    private String  getTAG(){
        if(StringUtil.isEmpty(TAG)) {
            if(context!=null) {
                TAG = context.getString(R.string.SupListView);
            }
        }
        return TAG;
    }
}
