/*
 * Binds a bill field that pairs a text entry with a camera photo, where the photo can only be
 * taken once the text is filled in and the text becomes part of the photo's file name. takePhoto
 * creates the target file, keeps its Uri in mImageUri and starts the camera for
 * ControlUtil.TAKE_PHOTO. handleTake, or handleSelect for an Intent that carries a picked image,
 * then decodes the bitmap, records its path and passes it to setValue. setValue switches the
 * select icon to show whether an image is held, and changing the text drops the image so a photo
 * is never kept under a text it was not named after.
 */
package com.zalvodex.app.controls.Control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.io.File;
import java.util.Date;

public class ControlImageEdit extends Control {

    private String imagePath;
    /**
     * Set by takePhoto and read back by handleTake, so the camera result is found without any data
     * from the returned Intent.
     */
    private Uri mImageUri;//图片Uri
    private Bitmap mBitmap;

    public ControlImageEdit() {
    }

    public ControlImageEdit(Context context, BillItem item, boolean isMaster) {
        super(context, item, isMaster);
    }

    @Override
    public void setText(String text, boolean onPremise) {
        if (text != null) {
            // A different non-empty old text means the photo file name no longer matches, so the
            // image is dropped and the user is told to retake it. Going from empty text to any
            // text keeps the image.
            if (StringUtil.isNotEmpty(this.text) && !this.text.equals(text)) {
                this.clearImage();
                AppUtil.Toast(getContext(), "文本变更，请重新拍摄图片！！！");
            }
        } else {
            this.clearImage();
        }
        super.setText(text, onPremise);
    }

    @Override
    public void setValue(Object value, boolean onPremise) {
        super.setValue(value, onPremise);
        // AppUtil.setUI carries out the icon swap, so setValue can be called off the UI thread.
        if (value != null)
            AppUtil.setUI(context, ctx -> getSelectImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_genghuantouxiang)));
        else
            AppUtil.setUI(context, ctx -> getSelectImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ungenghuantouxiang)));
    }


    public View createItemView(ViewGroup ownerView) {
        try {


            View view = LayoutInflater.from(getContext()).inflate(R.layout.billcontrolimageedit_layout, null);
            view.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
            if (StringUtil.isNotEmpty(getItem().getBackColor())) {
                // Color.parseColor throws on a malformed color string, which ends the method in
                // the failure toast.
                view.setBackgroundColor(Color.parseColor(getItem().getBackColor()));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            ownerView.addView(view);

            //设置控件布局参数
            Integer heigth = getHeigth();
            // Null or small heights are raised to 48 dip: 30 becomes 48, 60 stays 60, and the
            // result is converted to pixels.
            if (heigth == null) heigth = 48;
            if (heigth < 48) heigth = 48;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = DensityUtil.dipToPx(getContext(), heigth);
            view.setLayoutParams(params);


            setLabelView((TextView) view.findViewById(R.id.billcontrolitem_lable));
            setEditLayout((RelativeLayout) view.findViewById(R.id.billcontrolitem_editview));
            setContentView((EditText) view.findViewById(R.id.billcontrolitem_content));
            setDelView((ImageView) view.findViewById(R.id.billcontrolitem_del));
            setSelectView(view.findViewById(R.id.billcontrolitem_select));
            setSelectImageView((ImageButton) view.findViewById(R.id.billcontrolitem_button));
            setView(view);


            getSelectView().setOnClickListener(v -> {

                if (isCanEdit() && !isReadOnly()) {

                    // The photo is only taken once text exists, because takePhoto puts getText()
                    // into the file name.
                    if (StringUtil.isNotEmpty(getContentView().getText())) {
                        //隐藏软键盘
                        getContentView().clearFocus();
                        takePhoto();
                    }
                }
            });
            getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    controlFocusChange(getContext(), v, hasFocus);
                    if (hadOtherFocusChange()) {
                        getOtherFocusChange().set(hasFocus);
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(getContext(), this.getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }
        return view;
    }


    private void takePhoto() {
        try {
            String fileName = AppUtil.BookId + AppUtil.UserId + DateUtil.dateFormat(new Date(), "yyyyMMddHHmmssSSS") + "@" + getText();
            File takePhotoFile = new File(context.getExternalCacheDir(), fileName + ".png");
            if (takePhotoFile.exists()) {
                takePhotoFile.delete();
            }
            takePhotoFile.createNewFile();
            // Below Android 7.0 a plain file Uri works; from 7.0 on, passing a file Uri to another
            // app throws, so a content Uri from the configured FileProvider is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mImageUri = Uri.fromFile(takePhotoFile);
            } else {
                mImageUri = FileProvider.getUriForFile(context, "com.bmdl.fileprovide", takePhotoFile);
            }
            // Writes this control's Index() under ControlIndex into the hosting activity's own
            // intent. The context must be an Activity, or the cast throws and the failure toast is
            // shown.
            Intent i = (((Activity) context).getIntent());
            Bundle bundle = new Bundle();
            bundle.putInt("ControlIndex", Index());
            i.putExtras(bundle);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // Grants the camera app read access to the content Uri it writes into.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) context).startActivityForResult(intent, ControlUtil.TAKE_PHOTO);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), this.getTAG() + context.getString(R.string.TakePhotoFailure), e);
        }
    }


    public void handleSelect(Intent data) {
        try {
            // A null Intent or a Uri whose path cannot be resolved throws and ends in the toast,
            // and the earlier value is kept.
            mImageUri = data.getData();
            this.setImagePath(com.zalvodex.app.core.util.FileUtil.getRealPathByUri(context, mImageUri));
            this.mBitmap = BitmapFactory.decodeFile(this.getImagePath());
            this.setValue(mBitmap);

        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.HandleImageBeforeKitKatFailure), e);

        }
    }

    public void handleTake() {
        try {
            if (mImageUri != null) {
                mBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(mImageUri));
                // The limit is on decoded memory, 40 × 1024 × 1024 = 41,943,040 bytes: a 4000×3000
                // photo at 4 bytes per pixel needs 48,000,000 and is rejected, and the earlier
                // value is kept.
                if (mBitmap.getAllocationByteCount() > 40 * 1024 * 1024) {
                    AppUtil.Toast(context, "图片超出5M！！！");
                    return;
                }
                this.setImagePath(com.zalvodex.app.core.util.FileUtil.getRealPathByUri(context, mImageUri));
                this.setValue(mBitmap);
            }
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.HandleBitMapFailure), e);
        }


    }


    /**
     * Assigns the fields directly instead of calling setValue, so the select icon is not changed
     * here.
     */
    private void clearImage() {
        this.setImagePath(null);
        value = null;
    }


    @Override
    public void clear() {
        value = null;
        text = null;
        clearImage();
        // The widgets are reset on the UI thread after the fields are cleared.
        AppUtil.setUI(context, ctx -> {
            getContentView().setText("");
            getSelectImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ungenghuantouxiang));
        });
    }


    private void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageName() {
        if (StringUtil.isNotEmpty(imagePath)) {
            // Returns the part after the last separator, so /a/b/c.png gives c.png; a path without
            // a separator is returned whole, because -1 + 1 is 0.
            return imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
        } else {
            return "";
        }
    }

    @Override
    public String getTAG() {
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            setTAG(getContext().getString(R.string.ControlImageEdit));
        }
        return super.getTAG();
    }
}
