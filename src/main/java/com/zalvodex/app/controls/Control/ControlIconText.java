/*
 * Shows image thumbnails in a horizontal strip that can switch to a three-column grid, always
 * ending in one placeholder item. imageData is the adapter's own list, so adds, removals and
 * clears change it and then notify the adapter once one exists. With Mode on, the placeholder is
 * an add button whose tap calls the listener, and new images go in front of it; with Mode off, it
 * is a blank image that the first real image replaces. createItemView must run first to build the
 * recycler, placeholders, touch helper and adapter. Drag reordering works only in grid layout and
 * starts from a long press.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.PreViewImageDialog.PreViewImageDialog;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.BitmapItem;
import com.zalvodex.app.core.OnControlIconClickListenter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.ImageUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：图标控件
 */
public class ControlIconText extends Control {
    /**
     * This same list object is given to the adapter, so the adapter shows whatever is in it after
     * each notify call.
     */
    List<BitmapItem> imageData = new ArrayList<BitmapItem>();
    /**
     * These are mipmap resource names; their setters load the matching bitmaps into addBitMap and
     * blankBitMap.
     */
    private String addBitMapStr;
    private String blankBitMapStr;
    private Bitmap addBitMap;
    private Bitmap blankBitMap;
    private LinearLayout editBtnView;
    private BaseRecyclerAdapter viewAdapter;
    private RecyclerView viewRecycl;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Mode decides which placeholder addFirstItem appends, where addImage inserts, how image taps
     * behave, and whether the edit button shows.
     */
    private boolean Mode = false;

    public ControlIconText() {
    }

    public ControlIconText(Context context, BillItem billItem, boolean isdtl) {
        super(context, billItem, isdtl);
    }

    public String getAddBitMapStr() {
        return addBitMapStr;
    }

    public void setAddBitMapStr(String addBitMapStr) {
        try {
            // The name is assigned before loading, so if loading throws, the name changes but the
            // old bitmap stays.
            this.addBitMapStr = addBitMapStr;
            setAddBitMap(ResUtil.getMipmapBitmap(addBitMapStr));
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetAddBitMapStrFailure), e);
        }
    }

    public Bitmap getAddBitMap() {
        return addBitMap;
    }

    public void setAddBitMap(Bitmap addBitMap) {
        this.addBitMap = addBitMap;
    }

    public String getBlankBitMapStr() {

        return blankBitMapStr;
    }

    public void setBlankBitMapStr(String blankBitMapStr) {
        try {
            this.blankBitMapStr = blankBitMapStr;
            setBlankBitMap(ResUtil.getMipmapBitmap(blankBitMapStr));
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetBlankBitMapStrFailure), e);
        }

    }

    public Bitmap getBlankBitMap() {
        return blankBitMap;
    }

    public void setBlankBitMap(Bitmap blankBitMap) {
        this.blankBitMap = blankBitMap;
    }

    public List<BitmapItem> getImageData() {
        return imageData;
    }

    public void setImageData(List<BitmapItem> imageData) {
        this.imageData = imageData;
    }

    public LinearLayout getEditBtnView() {
        return editBtnView;
    }

    public void setEditBtnView(LinearLayout editBtnView) {
        this.editBtnView = editBtnView;
    }

    public boolean isMode() {
        return Mode;
    }

    public void setMode(boolean Mode) {
        try {
            this.Mode = Mode;
            // Inside createItemView this runs before the edit view is assigned, so the check is
            // skipped there and createItemView sets the visibility again afterwards.
            if (this.getEditBtnView() != null) {
                this.getEditBtnView().setVisibility(Mode ? View.VISIBLE : View.GONE);
            }
            // Appends a placeholder matching the new mode to the end of the list.
            addFirstItem();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetModeFailure), e);
        }

    }

    /**
     * 方法功能：清除数据
     * 参数：
     * 返回：
     */
    @Override
    public void clear() {
        try {
            // After emptying, the placeholder is added back, because the click, delete and drag
            // logic all treat the last item as the placeholder.
            getImageData().clear();
            addFirstItem();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ClearFailure), e);
        }

    }

    /**
     * 方法功能：增加添加按钮或空白占位项
     * 参数：
     * 返回：
     */
    private void addFirstItem() {
        try {
            BitmapItem bitmapItem = new BitmapItem();
            // The placeholder holds the resource name as its path and uses the same bitmap for
            // both origin and thumbnail.
            if (isMode()) {
                bitmapItem.setImagePath(getAddBitMapStr());
                bitmapItem.setOrigin(this.getAddBitMap());
                bitmapItem.setThumbNail(this.getAddBitMap());
            } else {
                bitmapItem.setImagePath(getBlankBitMapStr());
                bitmapItem.setOrigin(this.getBlankBitMap());
                bitmapItem.setThumbNail(this.getBlankBitMap());
            }
            this.getImageData().add(bitmapItem);
            if (viewAdapter != null)
                viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.AddFirstItemFailure), e);
        }

    }

    /**
     * 方法功能：添加图片
     * 参数：imagepath 图片路径
     * 返回：
     */
    public void addImage(String imagepath) {
        try {
            BitmapItem bitmapItem = new BitmapItem();
            // Builds the item from the file path with a 50x50 thumbnail.
            ImageUtil.SetItemBitMap(bitmapItem, imagepath, 50, 50);
            if (isMode()) {
                // Inserting at size-1 keeps the add button last; for example, [a, b, +] becomes
                // [a, b, new, +].
                imageData.add(imageData.size() - 1, bitmapItem);
            } else {
                // A reference comparison with the blank bitmap detects a list holding only the
                // blank placeholder. For example, [blank] becomes [new], while [x] becomes [x,
                // new].
                if (imageData.size() == 1 && imageData.get(0).getOrigin() == this.getBlankBitMap()) {
                    imageData.clear();
                    imageData.add(bitmapItem);
                } else {
                    imageData.add(bitmapItem);
                }
            }
            if (viewAdapter != null)
                viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.AddImageFailure), e);
        }

    }

    /**
     * 方法功能：添加图片
     * 参数：bitmap 图片Bitmap
     * 返回：
     */
    public void addImage(Bitmap bitmap) {
        try {
            BitmapItem bitmapItem = new BitmapItem();
            // Same placement rules as the path overload, with the thumbnail taken from the given
            // bitmap at 50x50.
            ImageUtil.getImageThumbnail(bitmapItem, bitmap, 50, 50);
            if (isMode()) {
                imageData.add(imageData.size() - 1, bitmapItem);
            } else {
                if (imageData.size() == 1 && imageData.get(0).getOrigin() == this.getBlankBitMap()) {
                    imageData.clear();
                    imageData.add(bitmapItem);
                } else {
                    imageData.add(bitmapItem);
                }
            }
            if (viewAdapter != null)
                viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.AddImageFailure), e);
        }


    }

    /**
     * 方法功能：移除BitmapItem
     * 参数：bitmapItem 要移除的BitmapItem
     * 返回：
     */
    public void remove(BitmapItem bitmapItem) {
        try {
            // List.remove(Object) removes only the first matching entry; if nothing matches, the
            // list is unchanged but the adapter is still notified.
            imageData.remove(bitmapItem);
            if (viewAdapter != null)
                viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.RemoveFailure), e);
        }
    }

    /**
     * 方法功能：创建显示
     * 参数：ownerview 父View
     * 返回：显示View
     */
    public View createItemView(ViewGroup ownerview, final OnControlIconClickListenter listener, boolean strictImageAdd) {
        try {
            // The layout is inflated without a parent and then added to ownerview by hand.
            final View row_file = LayoutInflater.from(context).inflate(
                    R.layout.controlicontext_layout, null);
            ownerview.addView(row_file);
            setView(row_file);
            setLabelView((TextView) row_file.findViewById(R.id.controlicontext_label));
            viewRecycl = (RecyclerView) row_file.findViewById(R.id.image_view);
            viewRecycl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Both placeholder bitmaps are loaded before setMode, because addFirstItem reads them.
            // At that point viewAdapter is still null, so the placeholder is only added to the
            // list, and the adapter created later shows it.
            setAddBitMapStr("selecgoods_btn_plus");
            setBlankBitMapStr("selecgoods_btn_minus");
            setMode(strictImageAdd);
            setItemTouchHelper();
            setRecyclerAdapter(listener);
            LinearLayout EditView = (LinearLayout) row_file.findViewById(R.id.edit_View);
            setEditBtnView(EditView);
            // Tapping the edit view toggles between a three-column grid and the horizontal strip.
            // A full rebind then updates the delete icons, which are shown only in grid layout.
            EditView.setOnClickListener(view -> {
                if (viewRecycl.getLayoutManager() instanceof GridLayoutManager) {
                    viewRecycl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                } else {
                    viewRecycl.setLayoutManager(new GridLayoutManager(getContext(), 3));
                }
                viewAdapter.notifyDataSetChanged();
            });
            // Sets the edit button's visibility here because setMode ran before the button was
            // assigned.
            if (this.Mode) {
                EditView.setVisibility(View.VISIBLE);
            } else {
                EditView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }

        return view;
    }


    private void setItemTouchHelper() {
        try {
            itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Movement is allowed only in grid layout, where all four drag directions are
                    // enabled; swiping always stays off.
                    if (viewRecycl.getLayoutManager() instanceof GridLayoutManager) {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        int dragFlags = 0;
                        if (manager instanceof GridLayoutManager) {
                            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                        } else if (manager instanceof LinearLayoutManager) {
                            final int orientation = ((LinearLayoutManager) manager).getOrientation();
                            if (orientation == LinearLayoutManager.HORIZONTAL) {
                                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                            } else {
                                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                            }
                        }
                        int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    } else {
                        return makeMovementFlags(0, 0);
                    }
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                    // 得到当拖拽的viewHolder的Position
                    int fromPosition = viewHolder.getAdapterPosition();
                    // 拿到当前拖拽到的item的Position
                    int toPosition = target.getAdapterPosition();
                    // Refusing a move onto the last slot keeps the placeholder at the end.
                    if(toPosition==imageData.size()-1){
                        return false;
                    }
                    // Adjacent swaps shift the items in between by one. For example, moving 0 to 2
                    // in [a, b, c, +] swaps (0,1) then (1,2), giving [b, c, a, +].
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(getImageData(), i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(getImageData(), i, i - 1);
                        }
                    }
                    // The list has already been rearranged to match this move, so a move
                    // notification is enough and no full rebind is needed.
                    viewAdapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                }


                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    // A drag starts only from startDrag in the long-click handler, which leaves
                    // out the placeholder.
                    return false;
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
                    // A non-zero action state means an item has been picked up, so it is greyed
                    // while dragged; clearView puts back the normal background when it is dropped.
                    if (i != 0) {
                        viewHolder.itemView.findViewById(R.id.info_image).setBackgroundColor(Color.LTGRAY);//拖拽中
                    }
                    super.onSelectedChanged(viewHolder, i);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.findViewById(R.id.info_image).setBackground(context.getResources().getDrawable(R.drawable.bg_shoping_cart_edit));
                }
            });
            itemTouchHelper.attachToRecyclerView(viewRecycl);
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetItemTouchHelperFailure), e);
        }
    }

    /**
     * 方法功能：设置RecyclerAdapter
     * 参数： OnControlIconClickListenter图标图点击事件
     * 返回：
     */
    private void setRecyclerAdapter(OnControlIconClickListenter listener) {
        try {
            // The holder click callback does nothing; all tap, delete and long-press handling is
            // set per item in bindHolder.
            viewAdapter = new BaseRecyclerAdapter<BitmapItem>(getContext(), imageData, R.layout.controliconview_layout, new BaseRecyclerAdapter.OnViewHolderClickListener() {
                @Override
                public void onClick(int position, View itemview) {
                }
            }) {

                @Override
                public void bindHolder(ViewHolder holder, BitmapItem item, int position) {
                    ImageView image = holder.getView(R.id.info_image);//图片
                    ImageView delect_iamge = holder.getView(R.id.delect_iamge);//删除图片
                    image.setImageBitmap(item.getThumbNail());
                    // Delete icons show only in grid layout and never on the last item, so the
                    // placeholder cannot be deleted this way.
                    if (viewRecycl.getLayoutManager() instanceof GridLayoutManager) {
                        int columns = imageData.size();
                        if (position == columns - 1) {
                            delect_iamge.setVisibility(View.GONE);
                        } else {
                            delect_iamge.setVisibility(View.VISIBLE);
                        }
                    } else {
                        delect_iamge.setVisibility(View.GONE);
                    }
                    image.setOnClickListener(view -> {
                        // With Mode on, tapping the last item (the add button) calls the listener,
                        // and tapping any other item opens a preview. With Mode off, a preview
                        // opens only when the image is neither the add nor the blank bitmap.
                        if (isMode()) {
                            int columns = imageData.size();
                            if (position == columns - 1) {
                                if (listener != null)
                                    listener.ClickControl(ControlIconText.this);
                            } else {
                                Bitmap show_bitmap = item.getOrigin();
                                PreViewImageDialog mdialog = new PreViewImageDialog(context, show_bitmap);
                                mdialog.setClickCancel(true).setImageDisplay(true);
                                mdialog.show();
                            }
                        } else {
                            Bitmap show_bitmap = item.getOrigin();
                            Bitmap addBitMap = getAddBitMap();
                            Bitmap blankBitMap = getBlankBitMap();
                            if (!show_bitmap.equals(addBitMap) && !show_bitmap.equals(blankBitMap)) {
                                PreViewImageDialog mdialog = new PreViewImageDialog(context, show_bitmap);
                                mdialog.setClickCancel(true);
                                mdialog.show();
                            }
                        }
                    });

                    delect_iamge.setOnClickListener(view -> {
                        // Removes by item rather than by position, then rebinds everything so that
                        // stored positions and delete icons are refreshed.
                        imageData.remove(item);
                        notifyDataSetChanged();
                    });
                    image.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press on the placeholder starts no drag; the event is
                            // consumed either way.
                            if (position != imageData.size() - 1)
                                itemTouchHelper.startDrag(holder);  //让触发拖拽的事件回掉
                            return true;
                        }
                    });
                }
            };
            viewRecycl.setAdapter(viewAdapter);
            viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetRecyclerAdapterFailure), e);
        }
    }

    @Override
    public String getTAG() {
        // The default tag is read from the ControlIconText string resource only while the tag is
        // empty and a context exists.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null)
            super.setTAG(getContext().getString(R.string.ControlIconText));
        return super.getTAG();
    }
}
