/*
 * Shows a vertical list of sign-in or visit records taken from SelectRecords, inflating one item
 * view per record and colouring its header by sign type. When the Intent extra "Type" is "Visit",
 * each row also shows the client and remark and turns the record's comma-separated picture names
 * into image items. Each image with no bitmap yet is fetched by POST, and the response is read as
 * a zip archive and decoded into a bitmap on that item. The item's shared adapter is then
 * refreshed on the UI thread. onCreate must read type and run initView before initList, because
 * initList uses both type and the content container.
 */
package com.zalvodex.app.Feature.Sign.VisitRecord;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.Feature.Sign.SelectRecords;
import com.zalvodex.app.Feature.Sign.SignImageItem;
import com.zalvodex.app.Feature.Sign.SignRecord;
import com.zalvodex.app.Feature.Sign.SignType;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.PreViewImageDialog.PreViewImageDialog;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RecordDetailActivity extends AppCompatActivity {
    /**
     * Static, so it is filled once by getTAG from a string resource and then shared by every
     * instance.
     */
    private static String TAG;
    private LinearLayout content;
    private List<SignRecord> recordList;
    private TextView title;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_visit_record_detail);
            // Any value other than "Visit", including a missing extra (null), makes initList hide
            // the client and remark fields.
            type = getIntent().getStringExtra("Type");
            initView();
            initList();
        } catch (Exception ex) {
            // A failure anywhere in setup is shown as a toast prefixed with the tag instead of
            // crashing the activity.
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        try {
            title = findViewById(R.id.title_Content);
            content = findViewById(R.id.visit_record_list);
            title.setText(getString(R.string.txt_details));
            findViewById(R.id.title_btnBack).setOnClickListener(view -> {
                finish();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * 初始化列表
     */
    private void initList() {
        try {
            // A null result becomes an empty list, so the loop below renders no rows.
            recordList = SelectRecords.getVisitRecords();
            if (recordList == null) {
                recordList = new ArrayList<>();
            }
            // Clears any earlier rows so that calling initList again does not append duplicates.
            content.removeAllViews();
            if (recordList != null && recordList.size() > 0) {
                for (SignRecord item : recordList) {
                    View view = LayoutInflater.from(this).inflate(R.layout.visit_detail_list_item, null);
                    content.addView(view);
                    TextView title = view.findViewById(R.id.visit_detail_item_title);
                    TextView time = view.findViewById(R.id.visit_detail_item_time);
                    TextView area = view.findViewById(R.id.visit_detail_item_Area);
                    TextView user = view.findViewById(R.id.visit_detail_item_user);
                    TextView client = view.findViewById(R.id.visit_detail_item_client);
                    TextView remark = view.findViewById(R.id.visit_detail_item_remark);
                    RecyclerView image_view = (RecyclerView) view.findViewById(R.id.image_view);
                    SignType signType = SignType.getSignTypeByInt(item.getSignType());
                    // Sign-on and late records get a blue header and sign-off and early records an
                    // orange one; any other type leaves the title text and colour as the layout
                    // defines them.
                    if (signType == SignType.SignOn || signType == SignType.SignLate) {
                        title.setText(signType.getDescribe());
                        title.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                    } else if (signType == SignType.SignOFF || signType == SignType.SignEarly) {
                        title.setText(signType.getDescribe());
                        title.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    }
                    time.setText(item.getSignDate());
                    area.setText(item.getLocation());
                    user.setText(item.getUserName());
                    if ("Visit".equals(type)) {
                        //拜访记录
                        client.setText(item.getClientName());
                        remark.setText(item.getRemark());
                        // This must run before the size check below, since it is what fills the
                        // record's image list from its picture string.
                        setImageList(item);
                        if (item.getImageList() != null && item.getImageList().size() > 0) {
                            image_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                            // The click handler looks up the bitmap by position; while that image
                            // is still downloading its value is null and the tap does nothing.
                            BaseRecyclerAdapter<SignImageItem> adapter = new BaseRecyclerAdapter<SignImageItem>(this, item.getImageList(), R.layout.sign_image_item, (position, ivMovieSmallImage) -> {
                                Bitmap bitmap = item.getImageList().get(position).getValue();
                                if (bitmap != null) {
                                    PreViewImageDialog previewImageDialog = new PreViewImageDialog(this, bitmap);
                                    previewImageDialog.setImageDisplay(true).setClickCancel(true);
                                    previewImageDialog.show();
                                }
                            }) {
                                @Override
                                public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, SignImageItem data, int position) {
                                    ImageView image_view = (ImageView) holder.getView(R.id.image_view);
                                    AVLoadingIndicatorView loading = (AVLoadingIndicatorView) holder.getView(R.id.loading_Indicator);
                                    ViewGroup.LayoutParams layoutParams = image_view.getLayoutParams();
                                    // Each thumbnail is forced to a 50 dp square; the loading
                                    // indicator stays visible until the item has a bitmap.
                                    layoutParams.height = DensityUtil.dipToPx(RecordDetailActivity.this, 50);
                                    layoutParams.width = DensityUtil.dipToPx(RecordDetailActivity.this, 50);
                                    image_view.setLayoutParams(layoutParams);
                                    if (data.getValue() != null) {
                                        image_view.setImageBitmap(data.getValue());
                                        loading.setVisibility(View.GONE);
                                    }
                                }
                            };
                            image_view.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Every image item keeps this row's adapter so unZips can refresh the
                            // right list when that item's download finishes; only items without a
                            // bitmap start a download.
                            for (SignImageItem imageItem : item.getImageList()) {
                                imageItem.setAdapter(adapter);
                                if (imageItem.getValue() == null) {
                                    getImage(imageItem);
                                }
                            }
                        }
                    } else {
                        client.setVisibility(View.GONE);
                        remark.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitListFailure), ex);
        }
    }

    /**
     * 添加图片路径
     */
    public void setImageList(SignRecord record) {
        try {
            // Items are built only when there is a picture string and no items exist yet, so
            // repeated calls never add duplicates. For example, "a.jpg,b.jpg" yields two
            // SignImageItem objects, one per piece; "a,,b" also yields an empty middle piece,
            // because split keeps inner empty strings.
            if (!StringUtil.isEmpty(record.getSignPicture()) && (record.getImageList() == null || record.getImageList().size() <= 0)) {
                if (record.getImageList() == null) {
                    record.setImageList(new ArrayList<>());
                }
                for (String pic : record.getSignPicture().split(",")) {
                    SignImageItem imageItem = new SignImageItem(pic);
                    record.getImageList().add(imageItem);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitListFailure), ex);
        }
    }

    /**
     * 解压图片数据并设置到图片项
     */
    public void unZips(byte[] File, SignImageItem imageItem) {
        // This runs on the OkHttp callback thread, because getImage calls it from onResponse.
        try {
            //创建输入流读取压缩文件输入流
            ByteArrayInputStream byteais = new ByteArrayInputStream(File);
            ZipInputStream zipis = new ZipInputStream(byteais);
            //压缩文件条目
            ZipEntry zipentry = null;
            //每次读1k
            int size = 1024;
            //btye数组
            byte[] buf = new byte[size];
            //暂存每个文件内容
            Map<String, byte[]> map = new HashMap<String, byte[]>();

            //循环读取压缩内容，遇到目录条目时停止
            while ((zipentry = zipis.getNextEntry()) != null && !zipentry.isDirectory()) {
                String name = zipentry.getName();
                //输入流读取zip文件条目
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int num;

                while ((num = zipis.read(buf, 0, size)) > -1) {
                    bos.write(buf, 0, num);
                }
                byte[] b = bos.toByteArray();
                map.put(name, b);
                bos.close();
            }
            zipis.close();
            Bitmap bit = null;
            // bit ends up holding the bitmap of the last map entry visited, so a one-entry archive
            // yields that image. An empty archive, or bytes BitmapFactory cannot decode, leaves it
            // null.
            for (Map.Entry<String, byte[]> ent : map.entrySet()) {
                bit = BitmapFactory.decodeByteArray(ent.getValue(), 0, ent.getValue().length);
            }
            imageItem.setValue(bit);
            //更新原有线程UI
            AppUtil.setUI(this, (t) -> {
                imageItem.getAdapter().notifyDataSetChanged();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.UnZipFailure), ex);
        }
    }

    /**
     * 获取图片
     */
    private void getImage(SignImageItem imageItem) {
        try {
            OkHttpClient client = new OkHttpClient();
            // OkHttp's addHeader appends rather than replaces, so ProjectId is sent twice and
            // Token is sent twice, once from AppUtil.Token and once from ServerManager.Token.
            Request.Builder requestBuilder = new Request.Builder()
                    .addHeader("User-Agent", "Android")
                    .addHeader("Cache-Control", "max-age=" + 640000)
                    .addHeader("app-debug", AppUtil.isApkInDebug() ? "true" : "false")
                    .addHeader("AppCode", AppUtil.AppCode)
                    .addHeader("ProjectId", AppUtil.ProjectId)
                    .addHeader("MachineCode", AppUtil.getMachineCode())
                    .addHeader("Agent", "Android")
                    .addHeader("Token", AppUtil.Token)
                    .addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName())
                    .addHeader("app-server-code", AppUtil.getMachineCode())
                    .addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId)
                    .addHeader("ResId", AppUtil.ResId)
                    .addHeader("UserId", AppUtil.UserId)
                    .addHeader("bm_Token", StringUtil.isEmpty(ServerManager.Token) ? "" : ServerManager.Token)
                    .addHeader("Token", !StringUtil.isEmpty(ServerManager.Token) ? ServerManager.Token : "");
            // 链接地址
            String urlBase = ApiUtil.getBasUrl("http://" + ApiManager.getInstance().getIp() + ":" + ApiManager.getInstance().getPort());
            // The URL is the plain http address from ApiManager's IP and port, then its base path,
            // then the file/getSignImage endpoint.
            String url = ApiUtil.UrlCombine(urlBase, ApiManager.getInstance().getBasePath(), "file/getSignImage");
            /**
             * 设置链接地址，并添加对应的 参数
             */
            MediaType mediaType = MediaType.parse("application/json");
            // The request body is just the image item's name serialized as JSON.
            requestBuilder.url(url).post(RequestBody.create(mediaType, JsonUtil.toJson(imageItem.getName())));


            Request request = requestBuilder.build();
            /**
             * 将 Request Message 添加到 正在运行的队列中
             */
            client.newCall(request).enqueue(new Callback() {
                //请求失败
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network-level failure, such as no connection or a timeout, lands here; the
                    // item keeps a null value and its spinner keeps showing.
                    AppUtil.Toast(RecordDetailActivity.this, getString(R.string.GetImageFailure), e);
                }

                //请求成功
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        // Skips decoding if the item already got a bitmap while this request was
                        // in flight.
                        if (imageItem.getValue() == null) {
                            InputStream is = response.body().byteStream();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            int Length;
                            int size = 1024;
                            byte[] buf = new byte[size];

                            while ((Length = is.read(buf, 0, size)) != -1) {
                                bos.write(buf, 0, Length);
                            }

                            // The whole response body is buffered in memory before it is unzipped.
                            byte[] file = bos.toByteArray();
                            unZips(file, imageItem);
                        }
                    } else {
                        // Any status other than 200 is reported with its numeric code, and the
                        // image stays unloaded.
                        AppUtil.Toast(RecordDetailActivity.this, "", "获取图片失败，code：" + response.code());
                    }
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetImageFailure), ex);
        }
    }

    /**
     * 获取Tag
     */
    public String getTAG() {
        // The tag is loaded lazily because string resources need a Context, which the static field
        // cannot get at class load.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.RecordDetailActivity);
        }
        return TAG;
    }
}
