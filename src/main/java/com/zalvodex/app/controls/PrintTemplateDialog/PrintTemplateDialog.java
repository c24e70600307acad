/*
 * Dialog that lists the print templates for one function id and turns the chosen template into a
 * shared image. The constructor runs init, which builds the JSON request body, binds the views and
 * calls getTemplates. That method posts the body asynchronously, stores the returned list and
 * rebuilds the rows through AppUtil.setUI. Clicking a row calls getImage. Content that is null or
 * contains "jasperReport" goes to PrintMethods for remote rendering; anything else is parsed as a
 * GridTemplate and drawn locally into a cached PNG. Every step catches its own exceptions and
 * shows a toast prefixed by getTAG.
 */
package com.zalvodex.app.controls.PrintTemplateDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintMethods;
import com.zalvodex.app.controls.PrintSettingDialog.PrintTemplate;
import com.zalvodex.app.controls.PrintSettingDialog.SmallTicketParameter;
import com.zalvodex.app.controls.PrintSettingDialog.Template;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ShareUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.gridDraw.Class.GridColumnItem;
import com.zalvodex.app.gridDraw.Class.GridTemplate;
import com.zalvodex.app.gridDraw.GridSendItem;
import com.zalvodex.app.gridDraw.Util.GridDrawUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PrintTemplateDialog extends Dialog {
    /**
     * Whether touching outside the dialog cancels it
     */
    private boolean isClickDis = true;

    /**
     * Must be an Activity, because show casts it to check isFinishing.
     */
    private Context context;
    /**
     * Tag prefixed to error messages
     */
    private String TAG;

    private TextView title;

    private LinearLayout templateContent;

    private LayoutInflater inflater;

    /**
     * Stays null with the single-argument constructor, as does funId; getImage and the column
     * lookups then fail inside their try blocks and only toast.
     */
    private PrintData printData = null;

    private String funName;

    private Long funId;

    /**
     * Built once in init, before the request is made, and sent unchanged as the POST body.
     */
    private String templateData = null;

    /**
     * Replaced wholesale by the network callback on OkHttp's worker thread, then read on the path
     * passed to AppUtil.setUI.
     */
    private List<PrintTemplate> printTemplates = new ArrayList<>();

    public PrintTemplateDialog(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        init();
    }

    public PrintTemplateDialog(Context context, PrintData printData, Long funId, String funName) {
        super(context);
        try {

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.printData = printData;
            this.funId = funId;
            this.funName = funName;
            init();
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * funId is parsed with Long.valueOf, so "12" becomes 12L. A non-numeric string throws before
     * init runs, which leaves the dialog with no content view and only a toast.
     */
    public PrintTemplateDialog(Context context, PrintData printData, String funId, String funName) {
        super(context);
        try {

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.printData = printData;
            this.funId = Long.valueOf(funId);
            this.funName = funName;
            init();
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), ex);
        }
    }

    @Override
    public void show() {
        try {
            // The dialog is shown only while the Activity is still running; a non-Activity context
            // fails the cast and ends in the ShowFailure toast.
            if (!((Activity) context).isFinishing()) {
                super.show();

                Window window = this.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // The size is applied after super.show, using 270 by 300 dp converted to pixels
                // for the current density.
                wlp.width = DensityUtil.dipToPx(context, 270);
                wlp.height = DensityUtil.dipToPx(context, 300);

                window.setAttributes(wlp);
                // A transparent window background lets the layout's own background show without
                // the default dialog frame.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowFailure), ex);
        }
    }

    private void init() {
        try {
            // templateData must exist before initView, because initView starts the request that
            // posts it.
            setCanceledOnTouchOutside(isClickDis);
            setContentView(R.layout.print_template_dialog);
            this.templateData = getTemplateData();
            initView();
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InitFailure), ex);
        }
    }

    private void initView() {
        try {
            title = findViewById(R.id.template_list_title);
            templateContent = findViewById(R.id.template_list_content);

            getTemplates();
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InitViewFailure), ex);
        }
    }

    private void createContent() {
        try {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            templateContent.removeAllViews();
            if (printTemplates != null && printTemplates.size() > 0) {
                for (PrintTemplate printTemplate : printTemplates) {
                    createItemView(printTemplate);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.CreateContentFailure), ex);
        }
    }

    private void createItemView(PrintTemplate printTemplate) {
        try {
            // Inflated with a null parent, so the root's layout_ attributes are ignored and
            // addView supplies default layout params.
            View item_view = inflater.inflate(R.layout.print_template_list_item, null);
            templateContent.addView(item_view);

            ((TextView) item_view.findViewById(R.id.template_title)).setText(printTemplate.getName());

            // The template travels on the view tag and is read back at click time instead of being
            // captured.
            item_view.setTag(printTemplate);
            item_view.setOnClickListener(v -> {
                PrintTemplate template = (PrintTemplate) item_view.getTag();
                getImage(template);
            });
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.CreateItemViewFailure), ex);
        }
    }

    private String getTemplateData() {
        // Returns an empty string if serialization fails, and that empty string is then posted as
        // the body.
        String postData = "";
        try {
            Template template = new Template();
            template.setFunId(this.funId);
            postData = JsonUtil.toJson(template);
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetTemplateDataFailure), ex);
        }
        return postData;
    }

    private void getTemplates() {
        try {
            ApiManager apiManager = ApiManager.getInstance();
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            Request request = builder.addHeader("Agent", "Android")
                    .addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Token", AppUtil.Token)
                    .addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName())
                    .addHeader("app-server-code", AppUtil.getMachineCode())
                    .addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId)
                    .addHeader("ResId", AppUtil.ResId)
                    .addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                    .url("http://" + apiManager.getIp() + ":" + apiManager.getPort() + "/" + apiManager.getBasePath() + "/" + getContext().getString(R.string.printgetReportTemplateLis))
                    .post(RequestBody.create(MediaType.parse("application/json"), templateData))
                    .build();
            // enqueue returns at once and calls back on an OkHttp worker thread, so every toast
            // and view change inside is sent through AppUtil.setUI.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                    AppUtil.setUI(context, context -> AppUtil.Toast(context, context.getString(R.string.cannotgetprinttemplate), e));

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read once, before the status check, so it can be appended to
                        // the empty-list message.
                        String body = response.body().string();
                        int statusCode = response.code();
                        // Only status 200 counts as success; any other code is shown in the toast,
                        // e.g. "…500".
                        if (statusCode == 200) {
                            // Assigned on the worker thread before the UI block reads it; a null
                            // or empty result gives a toast that includes the raw body.
                            printTemplates = JsonUtil.toObject(body, new TypeToken<List<PrintTemplate>>() {
                            });
                            AppUtil.setUI(context, context -> {
                                if (printTemplates != null && printTemplates.size() > 0) {
                                    createContent();
                                } else {
                                    AppUtil.Toast(context, "", context.getString(R.string.getprinttemplateisempty) + body);
                                }
                            });
                        } else {
                            AppUtil.setUI(context, context -> AppUtil.Toast(context, "", context.getString(R.string.cannotgetprinttemplate) + statusCode));
                        }
                    } catch (Exception ex) {
                        AppUtil.setUI(context, context -> AppUtil.Toast(context, context.getString(R.string.cannotgetprinttemplate), ex));
                    }
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetPrintTemplateFailure), ex);
        }
    }

    public void getImage(PrintTemplate template) {
        try {
            SmallTicketParameter parameter = new SmallTicketParameter();
            parameter.setMaster(printData.getMaster());
            parameter.setDetailed(printData.getDetailed());
            parameter.setFunId(this.funId);
            parameter.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
            parameter.setUserName(CacheUtil.getCurrentErpUser().getUserName());
            // The output type comes from the txt_PNG string resource and is sent to the server
            // with the data.
            parameter.setType(context.getString(R.string.txt_PNG));
            // A one-element array holding the chosen template's id, sent as the templateId field.
            Long[] templateIds = new Long[1];
            parameter.setTemplateId(templateIds);
            if (template != null) {
                templateIds[0] = template.getId();
            }
            String postData = JsonUtil.toJson(parameter);
            // Picks the rendering path: missing content, or content whose UTF-8 text contains
            // "jasperReport", is rendered by PrintMethods from postData; any other content is
            // treated as grid JSON and drawn on the device.
            if (template.getContent() == null || new String(template.getContent(), "UTF-8").contains("jasperReport")) {
                AppUtil.setUI(context, uiContext -> {
                    // PrintMethods is created inside AppUtil.setUI; once it reports an image URL,
                    // the dialog shares that URL and dismisses itself.
                    new PrintMethods(context, postData, new PrintMethods.HadImgaeOver() {

                        @Override
                        public void getImageOver(String url) {
                            ShareUtil.shareImage(PrintTemplateDialog.this.context, url, "ticket");
                            PrintTemplateDialog.this.dismiss();
                        }
                    });
                });
            } else {
                // Content bytes are decoded as UTF-8 and parsed as a GridTemplate; a parse failure
                // lands in the GetImageFailure toast.
                GridTemplate gridTemplate = JsonUtil.toObject(new String(template.getContent(), "UTF-8"), GridTemplate.class);
                GridSendItem sendItem = new GridSendItem();
                sendItem.setTemplate(gridTemplate);
                sendItem.setMasterData(printData.getMaster());
                sendItem.setDetailedData(printData.getDetailed());
                sendItem.setMasterItems(getMasterColumnList());
                sendItem.setDetailedItems(getDetailColumnList());
                // Drawing errors reported by GridDrawUtil are toasted through this callback rather
                // than thrown.
                Bitmap bitmap = GridDrawUtil.drawBitmap(sendItem, (error, msg) -> AppUtil.Toast(context, getTAG() + msg, error));
                // Always the same file name in the external cache, so it is deleted and recreated
                // to hold only the latest image.
                String filePath = context.getExternalCacheDir() + "/cache_design.png";
                File f = new File(filePath);
                if (f.exists())
                    f.delete();
                f.createNewFile();
                FileOutputStream os = new FileOutputStream(f);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();

                // The file is shared only after the stream is flushed and closed, then the dialog
                // closes.
                ShareUtil.shareImage(context, filePath, "ticket");
                PrintTemplateDialog.this.dismiss();
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetImageFailure), ex);
        }
    }

    /**
     * Lazily built column lists that are reused for the dialog's lifetime; an empty list, or one
     * left partly built by an exception, is cached and returned as is.
     */
    private List<GridColumnItem> masterColumns;
    private List<GridColumnItem> detailColumns;

    private List<GridColumnItem> getMasterColumnList() {
        try {
            if (masterColumns != null)
                return masterColumns;
            masterColumns = new ArrayList<>();
            // Only controls with a non-null label become columns. A control with columnText "Amt"
            // maps to column "Amt"; without it, columnName is used. A null data type becomes
            // "String".
            List<MasterControl> controls = CacheUtil.getMasterControl(funId.toString());
            for (MasterControl item : controls) {
                if (item.getLabel() != null) {
                    GridColumnItem columnItem = new GridColumnItem();
                    columnItem.setLabel(item.getLabel()).setColumn(item.getColumnText() == null ? item.getColumnName() : item.getColumnText()).setDataType(item.getDataType() == null ? "String" : item.getDataType());
                    masterColumns.add(columnItem);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetMasterColumnListFailure), ex);
        }
        return masterColumns;
    }

    private List<GridColumnItem> getDetailColumnList() {
        try {
            if (detailColumns != null)
                return detailColumns;
            detailColumns = new ArrayList<>();
            // Same mapping as the master list, applied to the detailed controls cached for this
            // funId.
            List<DetailedControl> controls = CacheUtil.getDetailedControl(funId.toString());
            for (DetailedControl item : controls) {
                if (item.getLabel() != null) {
                    GridColumnItem columnItem = new GridColumnItem();
                    columnItem.setLabel(item.getLabel()).setColumn(item.getColumnText() == null ? item.getColumnName() : item.getColumnText()).setDataType(item.getDataType() == null ? "String" : item.getDataType());
                    detailColumns.add(columnItem);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetDetailColumnListFailure), ex);
        }
        return detailColumns;
    }

    /**
     * Tag prefixed to error messages, loaded from resources on first use
     *
     * @return TAG
     */
    public String getTAG() {
        // Loaded from resources once, then reused; it stays empty until a context is available.
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.PrintTemplateDialog);
        }
        return TAG;
    }

    public interface IButtonClick {

        void click(boolean isSend);
    }

}
