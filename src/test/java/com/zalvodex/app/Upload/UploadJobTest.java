package com.zalvodex.app.Upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.Upload.AudioRecorder.AudioRecorder;
import com.zalvodex.app.Upload.RecordListView.RecordListViewAdapter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.stub.StubServers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The upload-only build (AppUtil.isDZ): the book login leads to the folder tree; a new folder; a new (admin) user;
 * a folder's 上传 takes a photo and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** A build flag (定制版); the other tests run the standard build. */
    @After
    public void flag() {
        AppUtil.isDZ = false;
    }

    @Test
    public void photoUploadsIntoAFolder() throws Exception {
        AppUtil.isDZ = true;
        Activity up = AppFlow.bookLogin(AppFlow.toBookLogin(), AppFlow.ERP_PASSWORD);
        assertEquals(UpMainActivity.class, up.getClass());
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(up.getWindow().getDecorView(), "资料") != null));

        // 新建目录: a folder named in the input dialog is created on the server and listed
        up.findViewById(R.id.btn_new).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input_text)).setText("合同");
        name.findViewById(R.id.tip_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(up.getWindow().getDecorView(), "合同") != null));
        assertTrue(AppFlow.waitFor(10000, () -> "创建成功".equals(AppFlow.toast())));
        int toasts = ShadowToast.shownToastCount();

        // 新建用户 (an admin's button): the dialog's 管理员 switch goes with the new user
        up.findViewById(R.id.create_user).performClick();
        Dialog user = ShadowDialog.getLatestDialog();
        ((EditText) user.findViewById(R.id.user_name)).setText("王五");
        ((EditText) user.findViewById(R.id.user_password)).setText("789");
        ((CompoundButton) user.findViewById(R.id.isadmin)).setChecked(true);
        user.findViewById(R.id.tip_confirm).performClick();
        // the folder's 创建成功 is still the latest toast: the user's own comes after it
        assertTrue(AppFlow.waitFor(10000, () -> ShadowToast.shownToastCount() > toasts && "创建成功".equals(AppFlow.toast())));
        JsonObject created = StubServers.erpRows("UploadUser").get(0);
        assertEquals("王五", created.get("name").getAsString());
        assertTrue(created.get("isAdmin").getAsBoolean());

        View folder = AppFlow.findText(up.getWindow().getDecorView(), "资料");
        while (folder.findViewById(R.id.upload_btn) == null) folder = (View) folder.getParent();
        folder.findViewById(R.id.upload_btn).performClick();
        Activity record = AppFlow.next(up, 3000);
        assertEquals(RecordActivity.class, record.getClass());
        assertEquals("/资料", record.getIntent().getStringExtra("Path"));

        record.findViewById(R.id.photo_btn).performClick();
        record.findViewById(R.id.direct_btn).performClick();
        // the camera writes the photo where the app asked (a file of its own behind the FileProvider URI)
        Intent camera = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(FileUtil.cachePath, output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(record).receiveResult(camera, Activity.RESULT_OK, null);

        record.findViewById(R.id.upload_btn).performClick();
        assertTrue(AppFlow.toast(), AppFlow.waitFor(15000, () -> "上传成功".equals(AppFlow.toast())));
        assertTrue(StubServers.files().contains(shot.getName()));
    }

    /** 上传 sends the ticked photos only: they leave the page, and an unticked one stays for a later upload. */
    @Test
    public void anUntickedPhotoStaysForALaterUpload() throws Exception {
        AppUtil.isDZ = true;
        Activity up = AppFlow.bookLogin(AppFlow.toBookLogin(), AppFlow.ERP_PASSWORD);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(up.getWindow().getDecorView(), "资料") != null));
        View folder = AppFlow.findText(up.getWindow().getDecorView(), "资料");
        while (folder.findViewById(R.id.upload_btn) == null) folder = (View) folder.getParent();
        folder.findViewById(R.id.upload_btn).performClick();
        Activity record = AppFlow.next(up, 3000);
        File kept = takePhoto(record);
        Thread.sleep(5); // the camera's files are named by the millisecond
        File sent = takePhoto(record);
        RecyclerView photos = record.findViewById(R.id.photo_list);
        assertTrue(AppFlow.waitFor(5000, () -> photos.getChildCount() == 2));
        photos.getChildAt(0).findViewById(R.id.select_btn).performClick(); // unticks the first photo

        record.findViewById(R.id.upload_btn).performClick();
        assertTrue(AppFlow.toast(), AppFlow.waitFor(15000, () -> "上传成功".equals(AppFlow.toast())));
        assertTrue(StubServers.files().contains(sent.getName()));
        assertFalse(StubServers.files().contains(kept.getName()));
        assertTrue(AppFlow.waitFor(5000, () -> photos.getAdapter().getItemCount() == 1));
        assertEquals(kept, ((RecordListViewAdapter) photos.getAdapter()).getVector().get(0).getFile());
    }

    /** A recording's PCM becomes a WAV whose header says what the recorder records: mono at 16000 Hz. */
    @Test
    public void aRecordingsWavHeaderIsMonoAt16000Hz() throws Exception {
        File pcm = File.createTempFile("rec", ".pcm");
        Files.write(pcm.toPath(), new byte[3200]);
        File wav = new File(pcm.getParent(), pcm.getName().replace(".pcm", ".wav"));
        assertTrue(AudioRecorder.getInstance(RuntimeEnvironment.getApplication())
                .PCMFileToWAVFile(pcm.getPath(), wav.getPath(), true));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
    }

    /** 拍照 on the photo page: the camera writes a photo where the app asked, and it is added ticked. */
    private static File takePhoto(Activity record) throws Exception {
        record.findViewById(R.id.photo_btn).performClick();
        record.findViewById(R.id.direct_btn).performClick();
        Intent camera = shadowOf(record).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(FileUtil.cachePath, output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(record).receiveResult(camera, Activity.RESULT_OK, null);
        return shot;
    }
}
