/*
 * Binds a flat list of SelectItem rows to a TreeListView, and expands or collapses tree nodes by
 * inserting or removing rows in that same list. Each row is indented by its level, and every row
 * is widened to the widest row bound so far. A tap on a row's icon or text goes to the matching
 * listener if one was given; otherwise it toggles the node through doOpen or doClose. Those two
 * methods change the list and call notifyDataSetChanged, so getView redraws.
 */
package com.zalvodex.app.controls.TreeListView;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Holder;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.ImageUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TreeListViewAdapter extends BaseAdapter {

    private HorizontalScrollView horizontalView;
    private LayoutInflater inflater;
    /**
     * Visible rows in display order. The list is changed in place, so a list passed to the
     * constructor or to setVector is itself modified by opening and closing nodes.
     */
    private List<SelectItem> vector;
    private Context context;
    private static String TAG;
    private final static int dfHeight = 35;
    private final static int dfLeft= 50;
    private int height;
    private int left;


    private TreeListView treeListView;

    /**
     * Widest row width seen so far. It only grows, so every row laid out after a wide row takes
     * that same width.
     */
    private int maxWidth;
    private int maxLevel;

    private OnTreeTipClickListener onTreeTipClickListener;

    private OnTreeTextClickListener onTreeTextClickListener;

    /**
     * Starts with an empty list and no listeners, so clicks toggle nodes directly. The adapter
     * attaches itself to the list view before init reads its height settings.
     */
    public TreeListViewAdapter(Context context,TreeListView treeListView){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.treeListView = treeListView;
        this.vector = new ArrayList<SelectItem>();
        this.treeListView.setAdapter(this);
        init();
    }


    /**
     * A null vector makes getCount return zero. Null listeners fall back to the built-in open and
     * close.
     */
    public TreeListViewAdapter(Context context, TreeListView treeListView,HorizontalScrollView horizontalView,
                               List<SelectItem> vector,OnTreeTipClickListener onTreeTipClickListener,OnTreeTextClickListener onTreeTextClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.treeListView = treeListView;
        this.horizontalView = horizontalView;
        this.vector = vector;
        this.treeListView.setAdapter(this);
        this.onTreeTipClickListener = onTreeTipClickListener;
        this.onTreeTextClickListener = onTreeTextClickListener;
        init();
    }

    @Override
    public int getCount() {
        if (vector != null && vector.size() > 0) {
            return vector.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            final ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so the child lookups run only
            // for newly inflated rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.treelistview_item, null);
                viewHolder.view = (LinearLayout) convertView.findViewById(R.id.tree_view);
                viewHolder.tip = (ImageView) convertView.findViewById(R.id.show_img);
                viewHolder.showTxt = (TextView) convertView.findViewById(R.id.show_txt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (vector != null && vector.size() > 0) {
                SelectItem item = vector.get(position);
                // The holder records the item bound now, so the click handlers below act on this
                // row's current item and not on one from before recycling.
                viewHolder.contentItem = item;
                viewHolder.showTxt.setText(item.getText());

                if (item.isHadList()) {
                    viewHolder.tip.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space, so leaf text lines up with the text of its
                    // siblings.
                    viewHolder.tip.setVisibility(View.INVISIBLE);
                }

                // Listeners are replaced on every bind and capture this bind's position, which
                // doOpen and doClose use as the row's index in the list.
                viewHolder.tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onTreeTipClickListener != null){
                            onTreeTipClickListener.click(position,viewHolder.contentItem);
                        }else{
                            if (viewHolder.contentItem.isOpen()) {
                                doClose(position, viewHolder.contentItem);
                            } else {
                                doOpen(position, viewHolder.contentItem);
                            }
                        }
                    }
                });

                viewHolder.showTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onTreeTextClickListener != null){
                            onTreeTextClickListener.click(position,viewHolder.contentItem);
                        }else{
                            if (viewHolder.contentItem.isOpen()) {
                                doClose(position, viewHolder.contentItem);
                            } else {
                                doOpen(position, viewHolder.contentItem);
                            }
                        }
                    }
                });

                if(item.isOpen()){
                    viewHolder.tip.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_icon_zhankai));
                }else{
                    viewHolder.tip.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_icon_liebiao));
                }

                float txtWidth = StringUtil.calcTextWidth(viewHolder.showTxt,item.getText())+ 1 +viewHolder.showTxt.getPaddingLeft() +viewHolder.showTxt.getPaddingRight();

                Rect imgRect = ImageUtil.getImageDisplayRect(viewHolder.tip);
                int imgWidth = imgRect.width()+viewHolder.tip.getPaddingLeft() + viewHolder.tip.getPaddingRight();

                // The row needs its measured text plus 1, the text and icon paddings, and the
                // indent. For example, level 2 gives 2 × 50 = 100; with text 80 and icon 24, the
                // row needs 204, which raises maxWidth if it was below that.
                int paddingLeft = item.getLevel() * dfLeft;
                float showWidth = txtWidth + imgWidth +paddingLeft;
                if (showWidth > maxWidth) {
                    maxWidth = (int)showWidth;
                }

                // Height is the value from init passed through DensityUtil.dipToPx. The left
                // margin carries the indent and the right margin is 10.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, DensityUtil.dipToPx(context,height));
                params.setMargins(paddingLeft, 0, 10, 0);
                viewHolder.view.setLayoutParams(params);
            }
        } catch (Exception ex) {
            // Any failure while binding is shown as a toast, and the row view is still returned.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetViewFailrue), ex);
        }
        return convertView;
    }

    private void init() {
        try {
            // Height is the larger of the list view's value and 35: 20 gives 35, and 48 gives 48.
            // Left follows the same rule with 50.
            if (treeListView.getItemHeight() != null) {
                this.height = treeListView.getItemHeight() > dfHeight ? treeListView.getItemHeight() : dfHeight;
            } else {
                this.height = dfHeight;
            }

            if(treeListView.getItemLeft() != null){
                this.left = treeListView.getItemLeft() > dfLeft ? treeListView.getItemLeft() : dfLeft;
            }else{
                this.left = dfLeft;
            }
        }
        catch(Exception ex)
        {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InitFailure), ex);
        }
    }

    /**
     * Inserts only the direct children, right after the node. A null or empty child list leaves
     * the node closed. Children removed earlier by doClose come back with their flags cleared, so
     * deeper levels stay hidden until opened again.
     */
    public void doOpen(int index, SelectItem contentItem) {
        if (contentItem.getTreeList() != null && contentItem.getTreeList().size() > 0) {
            contentItem.setOpen(true);
            vector.addAll(index + 1, contentItem.getTreeList());
            notifyDataSetChanged();
        }
    }

    /**
     * Removes all rows after the node up to the first one whose level is not deeper. With levels
     * [0,1,2,1,0] and index 0, the scan stops at 4 and rows 3, 2 and 1 are removed. If the node is
     * the last row or its child list is null, nothing changes, not even its flag.
     */
    public void doClose(int index, SelectItem contentItem) {
        if (contentItem.getTreeList() != null) {
            if (index < vector.size() - 1) {
                contentItem.setOpen(false);
                int level = contentItem.getLevel();
                int nextIndex = vector.size();
                // descendants end at the first item that is not deeper than the closed one
                for (int i = index + 1; i < vector.size(); i++) {
                    SelectItem subItem = vector.get(i);
                    if (subItem.getLevel() <= level) {
                        nextIndex = i;
                        break;
                    }
                }

                if (nextIndex > index) {
                    // Removing backward keeps lower indexes valid during the loop. Each removed
                    // row is marked closed.
                    for (int i = nextIndex-1; i > index; i--) {
                        vector.get(i).setOpen(false);
                        vector.remove(i);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    static public class ViewHolder extends Holder {
        LinearLayout view;
        ImageView tip;
        TextView showTxt;
        SelectItem contentItem;
    }

    /**
     * When set, it replaces the default open or close on icon taps. It receives the row's position
     * and item.
     */
    public interface OnTreeTipClickListener {
        public void click(int index, SelectItem item);
    }

    public interface OnTreeTextClickListener {
        public void click(int index, SelectItem item);
    }
    /**
     * The view updates only after notifyDataSetChanged is called.
     */
    public void setVector(List<SelectItem> vector){
        this.vector = vector;
    }

    private String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            if(context != null){
                TAG = context.getString(R.string.TreeListViewAdapter);
            }
        }
        return TAG;
    }
}
