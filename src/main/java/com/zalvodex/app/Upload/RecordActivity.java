/*
 * Shows recorded or chosen photos, videos and audio clips in three swipeable list pages, and
 * uploads the selected items of the current page. A row of three tab buttons moves the pager and
 * opens a small two-button popup that is laid directly onto the window's decor view, above the
 * tapped button. The popup either captures new media (camera, video camera, audio recorder dialog)
 * or opens a picker. The file comes back through onActivityResult or the recorder callback and
 * goes into addItem. addItem appends it to the page's list and marks it selected, so upload sends
 * it and then removes it from the page once the upload succeeds.
 */
package com.zalvodex.app.Upload;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioRecord;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.Upload.AudioRecorderDialog.AudioRecorderDialog;
import com.zalvodex.app.Upload.RecordListView.RecordItem;
import com.zalvodex.app.Upload.RecordListView.RecordListView;
import com.zalvodex.app.Upload.RecordListView.RecordListViewAdapter;
import com.zalvodex.app.bill.ViewPaperAdapter;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BitmapUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.VideoUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.enums.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: RecordActivity
 * @Description: 录像录音可视化显示
 */
public class RecordActivity extends AppCompatActivity {

    /**
     * Popup view holding directBtn and selectBtn; it is inflated once in initFunButton and tagged
     * "CustomButtonView" so funButtonControl can tell from the decor view whether it is showing.
     */
    private View mButtonView;
    private LinearLayout buttonLayout;
    private Button directBtn, selectBtn;

    private ViewPager viewPager;
    private ViewPaperAdapter viewPagerAdapter;
    private View photoView, videoView, audioView;

    private RecordListView photoListView, videoListView, audioListView;
    private RecordListViewAdapter photoListViewAdapter, videoListViewAdapter, audioListViewAdapter;

    /**
     * Tab buttons in page order (photo, video, sound), so a button's index here equals its
     * ViewPager page index.
     */
    private List<Button> buttonList = new ArrayList<>();

    /**
     * Backing lists handed to the three adapters in initListView; addItem appends to them and a
     * successful upload removes the uploaded entries.
     */
    private List<RecordItem> photoVector = new ArrayList<>();
    private List<RecordItem> videoVector = new ArrayList<>();
    private List<RecordItem> audioVector = new ArrayList<>();

    /**
     * Target file returned by FileUtil.takePhoto or takeVideo when a capture starts;
     * onActivityResult reads it for TAKE_PHOTO and TAKE_VIDEO and then clears it, so it must be
     * set before that result arrives.
     */
    private File selectFile;
    /**
     * Taken from the "Path" extra and sent as the "path" parameter of every upload.
     */
    private String selectPath;
    private String fileName;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 retries opening the photo album and code 2 the video album once
        // permission is granted; any other code is ignored, and a denial only shows a toast.
        switch (requestCode) {
            case 1:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FileUtil.openPhoto(this);
                    } else {
                        AppUtil.Toast(this, "", "你拒绝了权限申请，可能无法打开相册哟");
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.OnRequestPermissionsResultFailaure), e);
                }
                break;
            case 2:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FileUtil.openVideos(this);
                    } else {
                        AppUtil.Toast(this, "", "你拒绝了权限申请，可能无法打开影集哟");
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.OnRequestPermissionsResultFailaure), e);
                }
                break;
        }
    }

    private AudioRecord audioRecord = null;
    private boolean isRecording = false;// 设置正在录制的状态
    private int recordBufsize = 0;

    private Thread recordingThread;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, so selectFile keeps its value after a
        // cancelled capture.
        if (resultCode == RESULT_OK) {
            try {
                String realPath;
                switch (ActivityFunCode.getByValue(requestCode)) {
                    case TAKE_PHOTO:
                        addItem(selectFile, FileType.Photo);
                        selectFile = null;
                        break;
                    case TAKE_VIDEO:
                        addItem(selectFile, FileType.Video);
                        selectFile = null;
                        break;
                    case CHOOSE_VIDEO:
                        // Picker results carry a content Uri in data, which is turned into a file
                        // path before it is wrapped in a File; captures instead use the file
                        // prepared beforehand in selectFile.
                        realPath = FileUtil.getRealPathByUri(this, data.getData());
                        addItem(new File(realPath), FileType.Video);
                        break;
                    case CHOOSE_PHOTO:
                        realPath = FileUtil.getRealPathByUri(this, data.getData());
                        addItem(new File(realPath), FileType.Photo);
                        break;
                    case CHOOSE_AUDIO:
                        realPath = FileUtil.getRealPathByUri(this, data.getData());
                        addItem(new File(realPath), FileType.Audio);
                        break;
                }
            } catch (Exception e) {
                AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.OnActivityResultFailure), e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_record);
            // "Name" becomes the toolbar title in initView, so both extras must be read before
            // init runs.
            selectPath = getIntent().getStringExtra("Path");
            fileName = getIntent().getStringExtra("Name");
            // initView must run before initListView, because the pager's page listener calls
            // funButtonShow, which walks the buttonList filled in initView.
            init();
            initView();
            initListView();
            initFunButton();
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     * 初始化分配的参数
     */
    private void init() {
        // do nothing
    }

    /**
     * @Method: initView
     * @Description: 初始化空间
     */
    private void initView() {
        try {
            ImageView backButton = findViewById(R.id.btnBack);
            TextView toolbarTitle = findViewById(R.id.toolbar_title);
            Button uploadBtn = findViewById(R.id.upload_btn);
            Button photoBtn = findViewById(R.id.photo_btn);
            Button videoBtn = findViewById(R.id.video_btn);
            Button soundBtn = findViewById(R.id.sound_btn);
            // The back icon sends a synthetic back key-down through onKeyDown, so it shows the
            // same quit confirmation as the hardware back key.
            backButton.setOnClickListener(v -> {
                try {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } catch (Exception e) {
                    AppUtil.Toast(RecordActivity.this, getClass().getSimpleName() + "btnBack.setOnClickListener", e);
                }
            });
            toolbarTitle.setText(fileName);
            // The order of these adds must match the page order built in initListView; upload and
            // funButtonControl rely on that index match.
            buttonList.add(photoBtn);
            buttonList.add(videoBtn);
            buttonList.add(soundBtn);
            uploadBtn.setOnClickListener(v -> upload());
            photoBtn.setOnClickListener(v -> funButtonControl(photoBtn));
            videoBtn.setOnClickListener(v -> funButtonControl(videoBtn));
            soundBtn.setOnClickListener(v -> funButtonControl(soundBtn));
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * @Method: initListView
     * @Description: 初始化listview控件
     */
    private void initListView() {
        try {
            viewPager = findViewById(R.id.viewpager);
            // The pages are inflated against the pager for layout params but not attached; the
            // adapter receives them through viewList.
            photoView = LayoutInflater.from(RecordActivity.this).inflate(R.layout.record_photo_layout, viewPager, false);
            videoView = LayoutInflater.from(RecordActivity.this).inflate(R.layout.record_video_layout, viewPager, false);
            audioView = LayoutInflater.from(RecordActivity.this).inflate(R.layout.record_sound_layout, viewPager, false);
            List<View> viewList = new ArrayList<>();
            List<String> titleList = new ArrayList<>();
            viewList.add(photoView);
            viewList.add(videoView);
            viewList.add(audioView);
            titleList.add("拍照");
            titleList.add("视频");
            titleList.add("录音");
            // Page titles follow the same photo, video, audio order as viewList and buttonList.
            viewPagerAdapter = new ViewPaperAdapter(RecordActivity.this, viewList, titleList);
            viewPager.setAdapter(viewPagerAdapter);
            viewPagerAdapter.notifyDataSetChanged();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping keeps the tab highlight in step with the visible page.
                    funButtonShow(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // do nothing
                }
            });
            photoListView = photoView.findViewById(R.id.photo_list);
            // Each adapter gets the activity's own list, and addItem adds to that list, so each
            // page shows exactly what addItem appended.
            photoListViewAdapter = new RecordListViewAdapter(RecordActivity.this, photoListView, photoVector);
            photoListViewAdapter.setDefPreview(BitmapFactory.decodeResource(getResources(), R.drawable.prephoto));
            AppUtil.addViewDivider(this, photoListView, 1, R.color.colorGray);
            photoListViewAdapter.notifyDataSetChanged();
            videoListView = videoView.findViewById(R.id.video_list);
            videoListViewAdapter = new RecordListViewAdapter(RecordActivity.this, videoListView, videoVector);
            videoListViewAdapter.setDefPreview(BitmapFactory.decodeResource(getResources(), R.drawable.prevideo));
            AppUtil.addViewDivider(this, videoListView, 1, R.color.colorGray);
            videoListViewAdapter.notifyDataSetChanged();
            audioListView = audioView.findViewById(R.id.sound_list);
            audioListViewAdapter = new RecordListViewAdapter(RecordActivity.this, audioListView, audioVector);
            audioListViewAdapter.setDefPreview(BitmapFactory.decodeResource(getResources(), R.drawable.preaudio));
            AppUtil.addViewDivider(this, audioListView, 1, R.color.colorGray);
            audioListViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.InitListViewFailure), e);
        }
    }

    /**
     * @Method: initFunButton
     * @Description: 初始化功能按钮
     */
    private void initFunButton() {
        try {
            // The null guard keeps the popup inflated once; later calls reuse it and only relabel
            // it in showFunButton.
            if (mButtonView == null) {
                mButtonView = LayoutInflater.from(RecordActivity.this).inflate(R.layout.record_fun_button_layout, null);
                mButtonView.setTag("CustomButtonView");
                buttonLayout = mButtonView.findViewById(R.id.button_layout);
                directBtn = mButtonView.findViewById(R.id.direct_btn);
                selectBtn = mButtonView.findViewById(R.id.select_btn);
                directBtn.setOnClickListener(v -> {
                    // The action is chosen by the label showFunButton gave the button, so these
                    // strings must match the labels set there exactly. For a capture, the returned
                    // File is kept in selectFile until onActivityResult.
                    switch (directBtn.getText().toString()) {
                        case "拍照":
                            selectFile = FileUtil.takePhoto(this);
                            break;
                        case "视频":
                            selectFile = FileUtil.takeVideo(this);
                            break;
                        case "录音":
                            showAudioDialog();
                            break;
                    }
                    // Each tap on the popup closes it, whatever action was chosen.
                    dismissFunButton();
                });
                selectBtn.setOnClickListener(v -> {
                    // Picker choices also switch on the label; the picked file comes back through
                    // onActivityResult under a CHOOSE_* code.
                    switch (selectBtn.getText().toString()) {
                        case "从相册选择":
                            FileUtil.choosePhoto(this);
                            break;
                        case "从影集选择":
                            FileUtil.chooseVideo(this);
                            break;
                        case "从目录选择":
                            FileUtil.chooseAudio(this);
                            break;
                    }
                    dismissFunButton();
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.InitFunButtonFailure), e);
        }
    }

    /**
     * @Method: funButtonShow
     * @Description: 功能按钮显示
     */
    private void funButtonShow(int index) {
        // The button at index turns orange and all others blue; an index of -1 (button not in the
        // list) turns every button blue.
        for (int i = 0; i < buttonList.size(); i++) {
            Button button = buttonList.get(i);
            if (i == index) {
                button.setTextColor(ContextCompat.getColor(RecordActivity.this, R.color.colorOrange));
            } else {
                button.setTextColor(ContextCompat.getColor(RecordActivity.this, R.color.colorBlue));
            }
        }
    }

    /**
     * @Method: funButtonControl
     * @Description: 功能按钮功能
     */
    private void funButtonControl(Button localView) {
        try {
            funButtonShow(buttonList.indexOf(localView));
            // Moving the pager also fires onPageSelected, which repeats the highlight for the same
            // index.
            viewPager.setCurrentItem(buttonList.indexOf(localView));
            FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
            // The tag lookup on the decor view shows whether the popup is attached. Tapping the
            // button whose label the popup already shows closes it; tapping another button closes
            // it and reopens it above the new button. For example, with the popup open for "拍照",
            // tapping the video tab gives a label mismatch, so it reopens labelled "视频".
            if (frameLayout.findViewWithTag("CustomButtonView") == null) {
                showFunButton(localView);
            } else {
                dismissFunButton();
                if (!directBtn.getText().equals(localView.getText())) {
                    showFunButton(localView);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.FunButtonControlFailure), e);
        }
    }

    /**
     * @Method: showFunButton
     * @Description: 显示选择按钮
     */
    private void showFunButton(Button localView) {
        try {
            // A view that already has a parent cannot be added again, so the popup is detached
            // before it is re-added to the decor view.
            if (mButtonView.getParent() != null) ((ViewGroup) mButtonView.getParent()).removeView(mButtonView);
            FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
            // Tab button texts are expected to be one of these three labels; any other text leaves
            // the popup's previous labels in place.
            switch (localView.getText().toString()) {
                case "拍照":
                    directBtn.setText("拍照");
                    selectBtn.setText("从相册选择");
                    break;
                case "视频":
                    directBtn.setText("视频");
                    selectBtn.setText("从影集选择");
                    break;
                case "录音":
                    directBtn.setText("录音");
                    selectBtn.setText("从目录选择");
                    break;
            }
            // The popup is as wide as the tapped button and starts at the button's screen x.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(localView.getMeasuredWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
            // With gravity BOTTOM the bottom margin lifts the popup's bottom edge to about the
            // button's top. For example, decor height 1920, button at screen y 1700, height 120
            // and padding 10+10 gives getMoveHeight 1840; 1840 - 120 = 1720, so the margin is 1920
            // - 1720 = 200 and the popup's bottom sits at y 1720, the button top plus its padding.
            params.setMargins(getMoveLeft(localView), 0, 0, (frameLayout.getMeasuredHeight() - (getMoveHeight(localView) - localView.getMeasuredHeight())));
            params.gravity = Gravity.BOTTOM;
            frameLayout.addView(mButtonView, params);
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.ShowBtnLayoutFailure), e);
        }
    }

    /**
     * @Method: dismissFunButton
     * @Description: 隐藏选择按钮
     */
    private void dismissFunButton() {
        try {
            ((ViewGroup) mButtonView.getParent()).removeView(mButtonView);
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.DismissFailure), e);
        }
    }

    /**
     * @Method: showAudioDialog
     * @Description: 展示录音dialog
     */
    private void showAudioDialog() {
        try {
            AudioRecorderDialog audioRecorderDialog = new AudioRecorderDialog(RecordActivity.this);
            // The recorder result is handled through AppUtil.setUI; the dialog is dismissed either
            // way, and only a non-null path is added to the audio page.
            audioRecorderDialog.setTrunOverListener(path -> AppUtil.setUI(RecordActivity.this, activity -> {
                audioRecorderDialog.dismiss();
                if (path != null) {
                    selectFile = new File(path);
                    addItem(selectFile, FileType.Audio);
                }
            }));
            audioRecorderDialog.show();
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * @Method: addItem
     * @Description: 将选择的内容转换为item
     */
    private void addItem(File localData, FileType fileType) {
        try {
            // New items start selected and are also added to the adapter's selection, so they will
            // be uploaded unless the user deselects them.
            RecordItem item = new RecordItem();
            RecordListViewAdapter adapter = null;
            List<RecordItem> vector = null;
            item.setFile(localData);
            item.setSelect(true);
            switch (fileType) {
                // Audio items get no preview here; each adapter was given a default preview bitmap
                // in initListView.
                case Audio:
                    adapter = audioListViewAdapter;
                    vector = audioVector;
                    break;
                case Photo:
                    adapter = photoListViewAdapter;
                    item.setPreview(BitmapUtil.getBitmapByFile(localData));
                    vector = photoVector;
                    break;
                case Video:
                    adapter = videoListViewAdapter;
                    item.setPreview(VideoUtil.getVideoBitmap(localData.getPath()));
                    vector = videoVector;
                    break;
            }
            // The item's date string comes from the file's last-modified time, read after the
            // per-type switch.
            item.setDateStr(FileUtil.getFileLastModifiedTime(localData));
            vector.add(item);
            adapter.getSelectList().add(item);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.AddItemFailure), e);
        }
    }

    /**
     * @Method: upload
     * @Description: 上传
     */
    private void upload() {
        // The dialog is a non-cancellable progress view with no buttons; it is shown only once
        // there is something to send, and it closes on completion or on an exception.
        TipDialog dialog = new TipDialog(this, getString(R.string.txt_up), getString(R.string.txt_uploading));
        dialog.setShowLoading(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setShowCancel(false);
        dialog.setShowConfirm(false);
        try {
            FileType fileType = null;
            RecordListViewAdapter adapter = null;
            // The page index picks the type and adapter, following the photo 0, video 1, audio 2
            // order of initListView.
            switch (viewPager.getCurrentItem()) {
                case 1:
                    fileType = FileType.Video;
                    adapter = videoListViewAdapter;
                    break;
                case 0:
                    fileType = FileType.Photo;
                    adapter = photoListViewAdapter;
                    break;
                case 2:
                    fileType = FileType.Audio;
                    adapter = audioListViewAdapter;
                    break;
            }
            Map<String, String> params = new HashMap<>();
            params.put("path", selectPath);
            List<RecordItem> recordList = adapter.getSelectList();
            List<File> files = new ArrayList<>();
            // With nothing selected on the current page, a toast appears and no dialog is shown.
            if (recordList.size() == 0) {
                AppUtil.Toast(this, "无待上传数据");
                return;
            }
            for (RecordItem item : recordList) {
                files.add(item.getFile());
            }
            dialog.show();
            // The lambda below needs an effectively final reference, and adapter is reassigned in
            // the switch.
            RecordListViewAdapter finalAdapter = adapter;
            FileUtil.filesUpLoadByFile(RecordActivity.this, files, params, getString(R.string.fileUpload), (currentBytes, contentLength) -> AppUtil.setUI(RecordActivity.this, activity -> {
                double val1 = currentBytes;
                double val2 = contentLength;
                // Progress is a percentage minus one, so it only reaches 100 through the success
                // callback. For example, 50 of 200 bytes gives 50 / 200 * 100 - 1 = 24, shown as
                // "上传进度:24/100".
                Double rate = val1 / val2 * 100 - 1;
                dialog.setTipText("上传进度:" + rate.intValue() + "/100");
                Log.d("Progress", "upload: " + rate);
            }), isUploadSuccess -> {
                // A failed upload only closes the dialog; the items stay on the page and stay
                // selected.
                if (isUploadSuccess) {
                    dialog.setTipText("上传进度:" + 100 + "/100");
                    dialog.dismiss();
                    AppUtil.Toast(RecordActivity.this, "上传成功");
                    // On success, the selected items are removed from the adapter's list and its
                    // selection is emptied, so the uploaded items leave the page.
                    AppUtil.setUI(RecordActivity.this, activity -> {
                        // removeAll must run before clear, since it uses the selection to know
                        // which items to drop; reversing the order would remove nothing.
                        finalAdapter.getVector().removeAll(finalAdapter.getSelectList());
                        finalAdapter.getSelectList().clear();
                        finalAdapter.notifyDataSetChanged();
                    });
                } else {
                    dialog.dismiss();
                }
            }, fileType);
        } catch (Exception e) {
            dialog.dismiss();
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.UploadFailure), e);
        }
    }

    /**
     * @Method: getMoveHeight
     * @Description: 获取view的向上高度
     */
    private int getMoveHeight(View view) {
        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location); // 得到按钮的左上方坐标
            // Returns the screen y of the view's top plus its height and its top and bottom
            // padding; showFunButton subtracts the measured height again to place the popup. The
            // fallback on failure is 0.
            return location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.GetMoveHeightFailure), e);
            return 0;
        }
    }

    /**
     * @Method: getMoveLeft
     * @Description: 获取view的向左边界
     */
    private int getMoveLeft(View view) {
        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location); // 得到按钮的左上方坐标
            // Only the screen x of the view's left edge is needed, for the popup's left margin.
            return location[0];
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.GetMoveHeightFailure), e);
            return 0;
        }
    }

    /**
     * @Method: onKeyDown
     * @Description: 重写退出键方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // A back key-down opens a confirmation, and only a confirmed dialog finishes the
            // activity. Returning true consumes the key so the default back handling does not
            // close the screen first. Other keys, and the exception path, fall through to the
            // superclass.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog dialog = new TipDialog(RecordActivity.this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
                dialog.SetTipConfirmListener(flag -> {
                    if (flag) {
                        finish();
                    }
                });
                dialog.show();
                return true; // 一定要在此处返回，不能执行下面语句
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getClass().getSimpleName() + getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

}
