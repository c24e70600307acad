/*
 * Models one home entry with a name, text, image key and state. The bitmap is resolved lazily from
 * the key when it is not supplied. A static counter gives each new item a default name and text,
 * and Lombok generates chainable accessors.
 */
package com.zalvodex.app.controls.home;

import android.graphics.Bitmap;

import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.BillItemState;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class HomeViewItem {
    private String name;
    private String text;
    private Bitmap image;
    private String imageKey;
    private String openMode;
    private String markLDPI;
    private boolean hadAdd;
    private BillItemState itemState= BillItemState.UnAdd;
    private static int ID;

    /**
     * Copies each field except markLDPI. init is not run, so the counter does not advance. Reading
     * the source's image may trigger its lazy lookup.
     */
    public HomeViewItem(HomeViewItem homeViewItem) {
        this.setName(homeViewItem.getName());
        this.setText(homeViewItem.getText());
        this.setItemState( homeViewItem.getItemState());
        this.setHadAdd(homeViewItem.isHadAdd());
        this.setImage(homeViewItem.getImage());
        this.setImageKey(homeViewItem.getImageKey());
        this.setOpenMode(homeViewItem.getOpenMode());
    }

    /**
     * Tries the drawable resources first, then the mipmap resources only if the key is non-empty.
     * A bitmap that is found is cached in image. A null result is looked up again on the next
     * call.
     */
    public Bitmap getImage() {
        if (image == null) {
            image = ResUtil.getDrableBitmap(imageKey);
            if (image == null && StringUtil.isNotEmpty(imageKey)) {
                image = ResUtil.getMipmapBitmap(imageKey);
            }
        }
        return image;
    }


    public HomeViewItem(String text) {
       this(text,null);
    }


    public HomeViewItem(String text, Bitmap image) {
        init();
        this.text = text;
        this.image = image;
    }


    public HomeViewItem() {
        init();
    }

    /**
     * Both the name and the text default to the same counter-based value. For example, the second
     * item built becomes homeViewItem2.
     */
    private void init() {
        HomeViewItem.ID++;
        name = "homeViewItem" + HomeViewItem.ID;
        text = "homeViewItem" + HomeViewItem.ID;
    }
}
