/*
 * Shows a horizontal strip of bitmaps for a bill item and keeps two lists behind it: an edit list
 * that ends in a placeholder bitmap, and a show list. The edit-mode flag picks which list the
 * strip shows, and the chosen list is cached in a field that the adapter re-reads on each item
 * count. createItemView inflates the layout, adds the placeholder through setDefBitMap and
 * attaches an adapter. In edit mode, tapping the last image calls the listener, and delete icons
 * remove entries from the shown list. Setters and add or remove calls refresh the adapter once it
 * exists, and failures are caught and shown as a toast.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.OnControlIconClickListenter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ControlImage extends Control {
    /**
     * The list last chosen by getVector or setEditMode; bindHolder's position checks and the
     * delete action act on this list.
     */
    private List<Bitmap> vector = new ArrayList<>();
    private List<Bitmap> vectorEdit = new ArrayList<>();
    private List<Bitmap> vectorShow = new ArrayList<>();


    private BaseRecyclerAdapter viewAdapter;
    private RecyclerView viewRecycl;

    public String getDefBitMap() {
        return defBitMap;
    }

    public void setDefBitMap(String defBitMap) {
        try {
            this.defBitMap = defBitMap;
            // The placeholder is added only when the edit list is empty, so repeat calls add no
            // second copy; a later name changes the field but not the bitmap already in the list.
            if (vectorEdit.size() < 1) vectorEdit.add(ResUtil.getMipmapBitmap(defBitMap));
            if (viewAdapter != null) viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + " SetDefBitMap Failure:", e);
        }
    }

    private String defBitMap;

    public List<Bitmap> getVectorEdit() {
        return vectorEdit;
    }

    public void setVectorEdit(List<Bitmap> vectorEdit) {
        try {
            this.vectorEdit = vectorEdit;
            if (viewAdapter != null) viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.SetVectorEditFailure), e);
        }
    }

    public List<Bitmap> getVectorShow() {
        return vectorShow;
    }

    public void setVectorShow(List<Bitmap> vectorShow) {
        try {
            this.vectorShow = vectorShow;
            if (viewAdapter != null) viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.SetVectorShowFailure), e);
        }
    }

    public List<Bitmap> getVector() {
        // Choosing and caching the list here is what lets the adapter follow a mode switch, since
        // getItemCount calls this on each count.
        if (isEditMode()) {
            vector = getVectorEdit();
        } else {
            vector = getVectorShow();
        }
        return vector;
    }

    private boolean editMode = false;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        try {
            this.editMode = editMode;
            if (editMode) {
                vector = getVectorEdit();
            } else {
                vector = getVectorShow();
            }
            if (viewAdapter != null) viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.SetEditModeFailure), e);
        }
    }

    public void addImage(Bitmap bitmap) {
        try {
            // Inserts before the last entry so the placeholder stays at the end: edit list [A,
            // plus] becomes [A, B, plus]. An empty edit list gives index -1, which throws, and the
            // catch reports it as a toast.
            vectorEdit.add(vectorEdit.size() - 1, bitmap);
            // The show list has no placeholder, so the bitmap is simply appended.
            vectorShow.add(bitmap);
            if (viewAdapter != null) viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.AddImageFailure), e);
        }
    }

    public void remove(Bitmap bitmap) {
        try {
            if (isEditMode()) {
                // Only the list for the current mode loses the bitmap; the other list keeps it. A
                // bitmap that is not in the list leaves it unchanged.
                vectorEdit.remove(bitmap);
            } else {
                vectorShow.remove(bitmap);
            }
            if (viewAdapter != null) viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.RemoveFailure), e);
        }
    }

    public ControlImage() {
    }

    public ControlImage(Context context, BillItem item, boolean isMaster) {
        super(context, item, isMaster);
    }

    public View createItemView(ViewGroup ownerView, OnControlIconClickListenter listener) {

        try {
            View view = LayoutInflater.from(context).inflate(R.layout.controlicontext_layout, null);
            ownerView.addView(view);

            setView(view);
            setLabelView((TextView) view.findViewById(R.id.controlicontext_label));

            viewRecycl = (RecyclerView) view.findViewById(R.id.image_view);
            viewRecycl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Runs before the adapter exists, so it only adds the placeholder; the adapter's first
            // count then sees it as the last edit item.
            setDefBitMap("selecgoods_btn_plus");
            viewAdapter = new BaseRecyclerAdapter<Bitmap>(getContext(), getVector(), R.layout.controliconview_layout, new BaseRecyclerAdapter.OnViewHolderClickListener() {
                @Override
                public void onClick(int position, View view) {

                }
            }) {
                // The shown list is taken afresh on each count, so a switch of edit mode or a new
                // list shows, and the position checks below use the shown list.
                @Override
                public int getItemCount() {
                    mData = getVector();
                    return super.getItemCount();
                }

                @Override
                public void bindHolder(ViewHolder holder, Bitmap item, int position) {

                    ImageView imagevView = ((ImageView) holder.getView(R.id.info_image));
                    ImageView delectView = (ImageView) holder.getView(R.id.delect_iamge);
                    imagevView.setImageBitmap(item);

                    if (isEditMode()) {

                        // In edit mode the last position is the placeholder, which gets no delete
                        // icon.
                        if (position == vector.size() - 1) {
                            delectView.setVisibility(View.GONE);
                        } else {
                            delectView.setVisibility(View.VISIBLE);
                        }
                        imagevView.setOnClickListener(v -> {
                            // The position is the one captured at bind time and is checked against
                            // the cached list's size, so only a tap on the trailing placeholder
                            // reaches the listener.
                            if (position == vector.size() - 1 && listener != null) {
                                listener.ClickControl(ControlImage.this);
                            }
                        });
                    } else {
                        delectView.setVisibility(View.GONE);
                    }
                    // The listener is set in both modes, but the icon is hidden in show mode, so
                    // only edit-mode rows can remove items. It removes from whichever list the
                    // cache points to.
                    delectView.setOnClickListener(v -> {
                        vector.remove(item);
                        this.notifyDataSetChanged();
                    });
                }
            };
            viewRecycl.setAdapter(viewAdapter);
            // Refreshes once the adapter is attached so the strip draws the current list
            // immediately.
            viewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }
        return view;
    }

    @Override
    public void clear() {

    }

    @Override
    public String getTAG() {
        // The tag is filled in lazily from a string resource the first time it is read while empty
        // and a context exists; otherwise the stored value is returned as is.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            setTAG(getContext().getString(R.string.ControlImage));
        }
        return super.getTAG();
    }
}
