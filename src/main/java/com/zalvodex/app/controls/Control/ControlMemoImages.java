/*
 * Shows a form control that collects photos: the user names a shot, the camera saves it to a cache
 * file, and each result is added as a thumbnail in a grid ahead of the add button. createItemView
 * builds the view and wires the add, toggle and focus handlers, and takePhoto starts the camera
 * with a target Uri kept in mImageUri. When the hosting activity gets the camera result it must
 * call handleTake, which decodes that same Uri, may compress it, and calls addImage. addImage
 * keeps three parallel lists and the grid in step, and clear resets both.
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
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.InputDialog.InputConfirmListener;
import com.zalvodex.app.controls.InputDialog.InputDialog;
import com.zalvodex.app.controls.PreViewImageDialog.PreViewImageDialog;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BitmapUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ControlMemoImages extends Control {
    /**
     * bitmapList, imageUriList and imagePathList are parallel lists. addImage appends to all
     * three, the delete handler removes the same index from each, and clearImageData nulls them
     * together. That shared index is also the thumbnail's child position in imgListLayout.
     */
    private List<Bitmap> bitmapList ;
    private String imagePath;
    /**
     * Set by takePhoto before the camera starts and read back by handleTake, so handleTake is only
     * meaningful after a takePhoto call on this same instance; handleSelect also overwrites it.
     */
    private android.net.Uri mImageUri;
    private Bitmap mBitmap;
    private List<Uri> imageUriList;
    private List<String> imagePathList;
    private RelativeLayout controlLayout;
    private LinearLayout imageLayout;

    /**
     * Limit taken from the item's image count; when null the add button is never hidden.
     */
    private Integer maxCount;

    /**
     * 图片上传控件
     */
    private GridLayout imgListLayout;
    private ImageView addBtn;

    public ControlMemoImages() {
        super();
    }

    public ControlMemoImages(Context context, BillItem item, boolean isSearch) {
        super(context, item,isSearch);
        maxCount=item.getImageCount();
    }

    @Override
    public void setValue(Object value,boolean isStared) {

        // An empty list is stored as null, so the base value and the select icon both show the "no
        // images" state rather than an empty selection.
        if (value != null&& value instanceof List && ((List)value).size() == 0)
            value = null;

        super.setValue(value,isStared);
        // The icon on the select button shows whether the control currently holds any value; the
        // change is routed through AppUtil.setUI.
        if(value!=null){
            AppUtil.setUI(context, (x) -> {
                getSelectImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_genghuantouxiang));
            });
        }else {
            AppUtil.setUI(context, (x) -> {
                getSelectImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ungenghuantouxiang));
            });
        }

    }

    private void measure(){
        imgListLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Early layout passes can report a width of 0, which would give 0
                            // columns, so the listener stays registered until a real width arrives
                            // and then removes itself to run once.
                            if(imgListLayout.getMeasuredWidth()>0){
                                imgListLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // One column per 55 dp with the remainder dropped, e.g. a 660 px
                                // grid at 2x density (55 dp = 110 px) gets 6 columns.
                                int columnCount = imgListLayout.getMeasuredWidth() / DensityUtil.dipToPx(context, 55);
                                imgListLayout.setColumnCount(columnCount);
                            }
                        }
                        catch (Exception e){
                            AppUtil.Toast(getContext(),   getTAG() + getContext().getString(R.string.OnGlobalLayoutListenerFailure), e);
                        }
                    }
                });
    }
    /**
     * 创建控件视图，并初始化
     * @param parent 父类的视图
     * @return 返回视图
     */
    @Override
    public View createItemView(ViewGroup parent) {
        try {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.billcontrolimagelist_layout, null);
            itemView.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
            if (StringUtil.isNotEmpty(getItem().getBackColor()))
                itemView.setBackgroundColor(Color.parseColor(getItem().getBackColor()));
            else itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

            parent.addView(itemView);
            // Row height in dp, with a floor of 48: null becomes 48, 30 becomes 48, and 60 stays
            // 60.
            Integer heigth = getHeigth();
            if (heigth == null)
                heigth = 48;
            if (heigth < 48)
                heigth = 48;

            controlLayout = (RelativeLayout) itemView.findViewById(R.id.control_layout);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.list_layout);
            imgListLayout=(GridLayout)itemView.findViewById(R.id.list_view);
            addBtn=(ImageView)itemView.findViewById(R.id.add_btn);

            ViewGroup.LayoutParams layoutParams = controlLayout.getLayoutParams();
            layoutParams.height=DensityUtil.dipToPx(getContext(),heigth);
            controlLayout.setLayoutParams(layoutParams);

            setLabelView((TextView) itemView.findViewById(R.id.billcontrolitem_lable));
            setEditLayout((RelativeLayout) itemView.findViewById(R.id.billcontrolitem_editview));
            setContentView((EditText) itemView.findViewById(R.id.billcontrolitem_content));
            setDelView((ImageView) itemView.findViewById(R.id.billcontrolitem_del));
            setSelectView(itemView.findViewById(R.id.billcontrolitem_select));
            setSelectImageView((ImageButton) itemView.findViewById(R.id.billcontrolitem_button));

            setView(itemView);

            // Registered after the view is added to the parent so the next layout pass reaches the
            // grid and gives it a width.
            measure();

            addBtn.setOnClickListener((v) -> {
                InputDialog inputDialog = new InputDialog(context, "拍照", "输入/自动生成照片名称", "");
                inputDialog.setInputConfirmListener(new InputConfirmListener() {
                    @Override
                    public void confirm(Object data) {
                        // Blank input leaves fileName null, and takePhoto then builds a name
                        // itself.
                        String fileName = null;
                        if (StringUtil.isNotEmpty(data))
                            fileName = data.toString();

                        takePhoto(fileName);
                    }
                });

                inputDialog.show();
            });

            // The image panel only toggles when the control is editable and not read-only; focus
            // is cleared first so the text field's focus handler runs before the panel changes.
            selectView.setOnClickListener((v) -> {
                if (isCanEdit() && !isReadOnly()) {
                    getContentView().clearFocus();
                    if (imageLayout.getVisibility() == View.VISIBLE)
                        imageLayout.setVisibility(View.GONE);
                    else
                        imageLayout.setVisibility(View.VISIBLE);
                }
            });

            contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    controlFocusChange(getContext(), view, b);
                    if (hadOtherFocusChange())
                        getOtherFocusChange().set(b);
                }
            });

        } catch (Exception ex) {
            AppUtil.Toast(getContext(),   getTAG() + context.getString(R.string.CreateItemViewFailure), ex);
        }

        return view;
    }

    final void takePhoto(String fileName) {
        try {

            // Default name joins the book id, the user id and a millisecond timestamp, so repeated
            // shots by one user get distinct names.
            if(StringUtil.isEmpty(fileName))
                fileName=AppUtil.BookId + AppUtil.UserId + DateUtil.dateFormat(new Date(),"yyyyMMddHHmmssSSS");

            File localTempImageFile = new File(context.getExternalCacheDir(), fileName + ".png");
            // Any older file of the same name is deleted and recreated, so the camera writes into
            // a fresh empty file.
            if (localTempImageFile.exists()) {
                localTempImageFile.delete();
            }
            localTempImageFile.createNewFile();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                mImageUri = Uri.fromFile(localTempImageFile);
            else
                mImageUri = FileProvider.getUriForFile(this.context, "com.bmdl.fileprovide", localTempImageFile);

            // This control's Index() is written under "ControlIndex" into the hosting activity's
            // own intent, so it stays there while the camera runs.
            Intent currentIt=  ((Activity)context).getIntent();
            Bundle sendBack=new Bundle();
            sendBack.putInt("ControlIndex", Index());
            currentIt.putExtras(sendBack);

            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // The result for request code TAKE_PHOTO comes back to the hosting activity.
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) context).startActivityForResult(takePhotoIntent, ControlUtil.TAKE_PHOTO);
        } catch (Exception ex) {
            AppUtil.Toast(getContext(),   getTAG() + context.getString(R.string.TakePhotoFailure), ex);

        }
    }

    /**
     * 解析返回数据
     * @param data 返回的intent数据
     */
    public void handleSelect(Intent data){
        try {
            // Used for a picked image rather than a camera shot: the bitmap becomes the control's
            // value directly and is not added to the lists or the grid.
            mImageUri = data.getData();
            imagePath = FileUtil.getRealPathByUri(context,mImageUri);
            mBitmap = BitmapFactory.decodeFile(imagePath);
            setValue(mBitmap);
        }catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.HandleImageBeforeKitKatFailure), e);
        }
    }

    /**
     * 处理返回bitmap数据
     */
    public void handleTake(){
        try {
            if(mImageUri!=null){
                // Decodes the file the camera wrote to the Uri chosen in takePhoto; if mImageUri
                // is null, nothing is added.
                mBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(mImageUri));
                // Outside debug builds, a bitmap whose allocation exceeds the threshold is
                // rejected before it touches the lists.
                if(!AppUtil.isApkInDebug()&&mBitmap.getAllocationByteCount()>41943040){
                    AppUtil.Toast(context, "图片超出5M！！！");
                    return;
                }

                imagePath = FileUtil.getRealPathByUri(context, mImageUri);
                // Bitmaps over 1048576 bytes (1 MiB) are compressed into a copy under
                // FileUtil.cachePath, and imagePath is replaced so imagePathList records the
                // compressed file.
                if(mBitmap.getAllocationByteCount()>1048576){
                    FileUtil.makeDirs(FileUtil.cachePath);

                    // Keeps only the file name, e.g. "/storage/x/abc.png" becomes cachePath +
                    // separator + "abc.png".
                    imagePath=FileUtil.cachePath+ File.separator+imagePath.substring(imagePath.lastIndexOf("/")+1);
                    BitmapUtil.mixCompress(mBitmap,imagePath);
                }

                addImage();
            }
        }catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.HandleBitMapFailure), e);
        }
    }

    private void addImage(){
        try {
            if(bitmapList==null)
                bitmapList=new ArrayList<>();
            if(imageUriList==null)
                imageUriList=new ArrayList<>();
            if(imagePathList==null)
                imagePathList=new ArrayList<>();

            // All three lists are appended before setValue, so the value is the whole list,
            // including the new image.
            bitmapList.add(mBitmap);
            imageUriList.add(mImageUri);
            imagePathList.add(imagePath);
            setValue(bitmapList);

            final ImageView newImage = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(context,45), DensityUtil.dipToPx(context,45));
            layoutParams.setMargins(DensityUtil.dipToPx(context,5), DensityUtil.dipToPx(context,5), DensityUtil.dipToPx(context,5), DensityUtil.dipToPx(context,5));
            newImage.setLayoutParams(layoutParams);
            newImage.setImageBitmap(mBitmap);
            // Inserting at size - 1 puts the thumbnail after the earlier ones and ahead of the add
            // button, which keeps grid positions equal to list indexes.
            imgListLayout.addView(newImage,imageUriList.size() - 1);

            newImage.setOnLongClickListener((v) -> {
                TipDialog tipDialog = new TipDialog(context, "删除", "确定删除？");
                tipDialog.SetTipConfirmListener((bool) -> {
                    if (bool)
                    {
                        // The position is looked up when the user confirms rather than stored when
                        // the thumbnail is created, because earlier deletions shift later
                        // thumbnails down.
                        int indexOfChild = imgListLayout.indexOfChild(newImage);
                        bitmapList.remove(indexOfChild);
                        imageUriList.remove(indexOfChild);
                        imagePathList.remove(indexOfChild);
                        imgListLayout.removeView(newImage);
                        if(maxCount!=null&&imageUriList.size()<maxCount)
                            addBtn.setVisibility(View.VISIBLE);

                    }
                });
                tipDialog.show();

                return true;
            });

            newImage.setOnClickListener((v) -> {
                int indexOfChild = imgListLayout.indexOfChild(newImage);
                PreViewImageDialog previewDlg = new PreViewImageDialog(context, bitmapList.get(indexOfChild));
                previewDlg.setImageDisplay(true).setClickCancel(true);
                previewDlg.show();
            });

            // Reaching maxCount hides the add button; the delete handler shows it again once the
            // count drops below the limit.
            if(maxCount!=null&&imageUriList.size()>=maxCount)
                addBtn.setVisibility(View.GONE);

        }catch (Exception e){
            AppUtil.Toast(context, getTAG() + context.getString(R.string.AddImageFailure), e);
        }
    }
    @Override
    public void clear() {
        super.clear();
        clearImageData();
        AppUtil.setUI(context,(x)->{
            addBtn.setVisibility(View.VISIBLE);
            // Thumbnails fill every position before the add button, so removing index 0 that many
            // times clears them, e.g. 3 thumbnails put addBtn at 3 and three removals leave it at
            // 0.
            int indexOfChild = imgListLayout.indexOfChild(addBtn);
            for (int i = 0; i < indexOfChild; i++) {
                imgListLayout.removeViewAt(0);
            }

            imageLayout.setVisibility(View.GONE);
            selectImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ungenghuantouxiang));
        });
    }

    private void clearImageData(){
        this.imagePath=null;
        this.mBitmap=null;
        this.bitmapList=null;
        this.imageUriList=null;
        this.imagePathList=null;
    }

    /**
     * 获取控件里所有图片的路径
     * @return 返回list
     */
    public List<String> getImagePathList() {
        if(imagePathList!=null&&imagePathList.size()>0)
            return imagePathList;

        return null;
    }

    /**
     * 获取所有控件里图片的名称
     * @return 返回list
     */
    public List<String> getImageNames(){
        // Checks imagePathList for null but imageUriList for size; the two lists always grow and
        // shrink together.
        if(imagePathList==null||imageUriList.size()<=0)
            return null;

        List<String> names=new ArrayList<>();
        for (String imgPath :imagePathList) {
            // The cut keeps the leading separator, e.g. "/a/b/x.png" gives "/x.png".
            names.add(imgPath.substring(imgPath.lastIndexOf(File.separator)));
        }

        return names;
    }


    @Override
    public String getTAG() {

        // The tag is filled in lazily from a string resource the first time it is needed and a
        // context exists.
        if(StringUtil.isEmpty(super.getTAG())&&getContext()!=null){
            setTAG(getContext().getString(R.string.ControlImageList));
        }

        return super.getTAG();
    }
}
