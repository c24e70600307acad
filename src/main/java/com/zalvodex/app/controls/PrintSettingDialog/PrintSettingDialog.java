/*
 * Lets the user choose server printers and paired Bluetooth printers, each with a template and
 * copy count, then saves those choices or prints the given records. init serializes request bodies
 * and enqueues HTTP loads of templates, the printer list and saved settings. Each successful
 * response sets a had flag and calls createContent, which builds rows only once every load the
 * print mode needs has arrived. Each row is a PrintSelectItem tied to a RemotePrinterOption or
 * BluetoothPrinterOption, and edits in the row write through to both. Confirm dismisses the
 * dialog, then saves settings and starts printing on background threads.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.DrawSmallTicket.DataDesign;
import com.zalvodex.app.controls.DrawSmallTicket.DrawUtil;
import com.zalvodex.app.controls.DrawSmallTicket.TemplateDesign;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.PrintMethod;
import com.zalvodex.app.enums.PrintSetMode;
import com.zalvodex.app.enums.PrintSetType;
import com.zalvodex.app.gridDraw.Class.GridColumnItem;
import com.zalvodex.app.gridDraw.Class.GridTemplate;
import com.zalvodex.app.gridDraw.GridSendItem;
import com.zalvodex.app.print.RemotePrinterOption;
import com.zalvodex.app.print.RemotePrinterParameter;
import com.zalvodex.app.print.SunmiPrintHelper;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * Network callbacks run on OkHttp worker threads and replace list fields such as printTemplates,
 * remotePrinters and remotePrinterOptions there. The had flags, createContent and all view work
 * run through AppUtil.setUI or from click listeners. The print paths later read the row lists from
 * plain Thread instances.
 */
public class PrintSettingDialog extends Dialog {
    /**
     * 上下文
     */
    Context context;
    /**
     * 主表和子表栏位
     */
    private List<GridColumnItem> masterColumns, detailColumns;

    /**
     * 打印的数据
     */
    private List<PrintData> printDataList = null;
    /**
     * 工作模式（设置/打印）
     */
    private PrintSetType type;
    /**
     * templateData is the JSON body of the template request and must be built before
     * getPrintTemplate posts it. defaultTemplateStr is the raw default grid template of the cached
     * AppFun and stays null when there is none; it is copied into every GridSendItem together with
     * its parsed form defaultTemplate.
     */
    private String templateData = null, defaultTemplateStr;
    /**
     * Maps template id to template and is filled from the template response. initRemoteData,
     * createSmallPrint and the failure message in postRemotePrint resolve saved report ids through
     * it, so an id missing from the current template list resolves to null.
     */
    Map<Long, PrintTemplate> templateMap = new HashMap<>();
    /**
     * Must be set before init, which calls funId.toString() to read the cached AppFun; the column
     * builders and send-item builder also call toString on it.
     */
    private Long funId;
    private String funName;
    /**
     * Shared JSON body of both settings requests, getSetOfBlueTooth and getSetOfRemote, built by
     * getPrinterSetting from the book id, funId and current user id.
     */
    private String printerSetting = null;
    /**
     * directPrint makes createContent start printing as soon as rows exist, using saved or default
     * selections without waiting for confirm. isClickDis is handed to setCanceledOnTouchOutside in
     * init and stays true unless the eight-argument constructor sets it.
     */
    private boolean directPrint = false, isClickDis = true;
    /**
     * Replaced by the template response. createContent only runs after that list proved non-empty,
     * which is what lets initRemoteData take printTemplates.get(0) as the default for printers
     * without a saved option.
     */
    private List<PrintTemplate> printTemplates = new ArrayList<>();
    /**
     * Server printer list, replaced by the device response; initRemoteData turns each entry into
     * one row.
     */
    private List<PrintDevices> remotePrinters = new ArrayList<>();
    /**
     * Maps printer id to name and is used only to name the printer in per-printer failure messages
     * after a remote print.
     */
    Map<Long, String> devicesMap = new HashMap<>();
    private IButtonClick iButtonClick;
    /**
     * Replaced with the current paired devices every time createSmallPrint runs.
     */
    public List<BluetoothDevice> boundedDevices = new ArrayList<>();
    /**
     * Rows shown in the Bluetooth and remote sections, in device order. Confirm validation, the
     * print starters and initPostSelectPrintSet read their select flag and count. Both lists are
     * only ever appended to.
     */
    private List<PrintSelectItem> bluetoothSelectItems = new ArrayList<>();
    private List<PrintSelectItem> remoteSelectItems = new ArrayList<>();
    /**
     * Options sent to the save endpoint. The remote settings response replaces this list,
     * initRemoteData extends it with a default option for each printer that had none, and
     * initPostSelectPrintSet trims the unselected printers from it.
     */
    private List<RemotePrinterOption> remotePrinterOptions = new ArrayList<>();
    /**
     * Both maps are keyed by printer id and filled together in getSetOfRemote. A printer found in
     * printerTemplateMap is treated as previously chosen, and its row starts checked.
     */
    private Map<Long, Long> printerTemplateMap = new HashMap<>();
    private Map<Long, RemotePrinterOption> printerOptionMap = new HashMap<>();
    /**
     * Holds one option per Bluetooth device, matched to paired devices by address. It comes from
     * the server, or from the local SQLite copy when the server returned none, and gains a default
     * entry for every unmatched paired device.
     */
    private List<BluetoothPrinterOption> bluetoothPrinterOptions = new ArrayList<>();
    /**
     * Payloads of the two save requests. initPostSelectPrintSet and initPostBluetoothPrintSet fill
     * them immediately before saveSetOfPrint and saveSmallPrintSet serialize them.
     */
    private RemotePrinterOptionParam remotePrinterOptionParam = new RemotePrinterOptionParam();
    private BluetoothOptionParam bluetoothOptionParam = new BluetoothOptionParam();
    /**
     * Built per record in startRemotePrint. It is reset to null for each record so
     * getRemoteParameter starts a fresh parameter, which is then posted once.
     */
    public RemotePrinterParameter printerParameter;
    /**
     * Overwritten for every record in getSmallTicketParameter, so after a Bluetooth print it holds
     * the last parameter built.
     */
    public SmallTicketParameter smallTicketParameter = new SmallTicketParameter();
    /**
     * Chooses which settings init loads, which sections createContent builds and which save and
     * print steps confirm runs; defaults to Remote.
     */
    private PrintSetMode printMode = PrintSetMode.Remote;
    public SqliteDBManager sqliteDBManager;
    private GridTemplate defaultTemplate;
    /**
     * Completion flags that gate createContent, each set through AppUtil.setUI after its load
     * succeeds. In Remote mode the rows need hadDevices, hadTemplates and hadRemoteSetting;
     * whichever of the three responses arrives last triggers the build. A failed load leaves its
     * flag false, so the content area stays empty.
     */
    private boolean hadDevices = false, hadTemplates = false, hadRemoteSetting = false, hadBlueSetting = false;
    /**
     * 内容
     */
    private LinearLayout settingContent;
    private TextView settingTitle, cancel, confirm;
    private LayoutInflater inflater;
    /**
     * Resolved lazily by getTAG and prefixed to every failure toast.
     */
    private String TAG;

    /**
     * This annotation attaches to the single-Context constructor below; the Javadoc between them
     * does not change its target.
     */
    @SuppressLint("ClickableViewAccessibility")

    /**
     *
     * @param context 上下文
     */
    public PrintSettingDialog(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Only context and inflater are set before init here; every other field keeps its declared
        // default.
        init();
    }

    /**
     *
     * @param context 上下文
     * @param printDataList 构建数据
     * @param funId FunId
     * @param funName 模块
     * @param directPrint 是否直接打印
     */
    public PrintSettingDialog(Context context, List<PrintData> printDataList, Long funId, String funName, PrintSetMode printMode, PrintSetType type, boolean directPrint) {
        super(context);
        try {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.printDataList = printDataList;
            this.funId = funId;
            this.funName = funName;
            this.printMode = printMode;
            this.type = type;
            this.directPrint = directPrint;
            // init runs last because it reads funId to load the cached AppFun, printMode to choose
            // which settings to request, and type, through initView, to label the buttons.
            init();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     *
     * @param context 上下文
     * @param printDataList 构建数据
     * @param funId FunId
     * @param funName 模块
     * @param directPrint 是否直接打印
     * @param isClickDis 是否可通过点击外部关闭
     */
    public PrintSettingDialog(Context context, List<PrintData> printDataList, Long funId, String funName, PrintSetMode printMode, PrintSetType type, boolean directPrint, boolean isClickDis) {
        super(context);
        try {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.printDataList = printDataList;
            this.funId = funId;
            this.funName = funName;
            this.printMode = printMode;
            this.type = type;
            this.directPrint = directPrint;
            // Set before init, because init passes it to setCanceledOnTouchOutside.
            this.isClickDis = isClickDis;
            init();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     *
     * @param context 上下文
     * @param master 主数据
     * @param details 子表数据
     */
    public PrintSettingDialog(Context context, Map master, List<Map> details) {
        super(context);
        try {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // This constructor never calls init and sets no content view. It merges a built-in
            // TemplateDesign with the given master map and detail rows via DrawUtil.unionData,
            // then renders the result with DrawUtil.drawBitmapNew.
            TemplateDesign templateDesign = TemplateDesign.createTemplate();
            JsonUtil.toJson(templateDesign);
            DataDesign dataDesign = DrawUtil.unionData(templateDesign.getTitleData(), templateDesign.getContentData(), templateDesign.getEndData(), master, details);
            Integer width = templateDesign.getPageWidth();
            // A template without a page width falls back to 1280 before drawing.
            if (width == null) {
                width = 1280;
            }
            DrawUtil.drawBitmapNew(width, dataDesign);
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     *
     * @return 工作模式
     */
    public PrintSetMode getPrintMode() {
        return printMode;
    }

    /**
     *
     * @return 标题
     */
    public String getTitleTxt() {
        String titleTxt = "";
        // type must be set before initView runs. Switching on a null enum throws
        // NullPointerException, which initView's catch reports before the click listeners are
        // attached.
        switch (type) {
            case Set:
                titleTxt = context.getString(R.string.txt_printsetting);
                break;
            case Print:
                titleTxt = context.getString(R.string.txt_print);
                break;
            default:
                break;
        }
        return titleTxt;
    }

    /**
     *
     * @return 取消
     */
    public String getCancelTxt() {
        return context.getString(R.string.txt_cancel);
    }

    /**
     *
     * @return 确认
     */
    public String getConfirmTxt() {
        // In Print mode the confirm button reuses the print label, so it reads the same as the
        // title.
        String confirmTxt = "";
        switch (this.type) {
            case Set:
                confirmTxt = context.getString(R.string.txt_confirm);
                break;
            case Print:
                confirmTxt = context.getString(R.string.txt_print);
                break;
            default:
                break;
        }
        return confirmTxt;
    }

    /**
     *
     * @return 回调接口
     */
    public IButtonClick getiButtonClick() {
        return iButtonClick;
    }

    /**
     *
     * @param iButtonClick 回调接口
     */
    public void setiButtonClick(IButtonClick iButtonClick) {
        // Stored callback; it receives false from cancel and true from confirm.
        this.iButtonClick = iButtonClick;
    }

    /**
     * 重写Show方法，Activity未结束时显示并设置窗口大小
     */
    @Override
    public void show() {
        try {
            // context must be an Activity; otherwise the cast throws and the catch shows the
            // toast. The dialog is not shown over an activity that is already finishing.
            if (!((Activity) context).isFinishing()) {
                // show dialog
                super.show();
                Window dialogWindow = getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The window size is fixed at 270 by 300 dp, converted to pixels for the current
                // density. It is applied after super.show so the shown window uses it.
                int widthValue =DensityUtil.dipToPx(context,270);
                int heightValue = DensityUtil.dipToPx(context,300);
                lp.width = widthValue;
                lp.height = heightValue;
                dialogWindow.setAttributes(lp);
                // A transparent window background leaves only the layout's own drawing visible.
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG()+   context.getString(R.string.ShowFailure),ex);
        }
    }

    /**
     * 初始化模板和本地数据库
     */
    private void init() {
        try {
            // defaultTemplate stays null when the cached AppFun or its default template is
            // missing; setPrintDataSend copies both forms into every send item.
            AppFun appFun = CacheUtil.getAppFun(funId.toString());
            if (appFun != null && StringUtil.isNotEmpty(appFun.getDefaultTemplate())) {
                defaultTemplateStr = appFun.getDefaultTemplate();
                defaultTemplate = JsonUtil.toObject(defaultTemplateStr,
                        new TypeToken<GridTemplate>() {
                        });
            }
            // setContentView must come before initView, whose findViewById calls need the inflated
            // layout. The two request bodies are built next because the loads below post them.
            this.setCanceledOnTouchOutside(isClickDis);
            setContentView(R.layout.print_setting_dialog);
            sqliteDBManager = SqliteDBManager.getInstance(context);
            templateData = getTemplateData();
            printerSetting = getPrinterSetting();
            // All loads are enqueued asynchronously, so initView below runs before any response
            // arrives. Rows are added later, once createContent sees every needed flag.
            getPrintTemplate();
            // BlueTooth mode skips the server printer list, since Bluetooth rows come from locally
            // paired devices in createSmallPrint; BlueRemote loads everything.
            switch (getPrintMode()) {
                case BlueTooth:
                    getSetOfBlueTooth();
                    break;
                case Remote:
                    getSetOfRemote();
                    getIntenetDevice();
                    break;
                case BlueRemote:
                    getSetOfBlueTooth();
                    getSetOfRemote();
                    getIntenetDevice();
                    break;
            }
            initView();
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG()+   context.getString(R.string.InitFailure),ex);
        }
    }

    /**
     * 初始化打印弹窗
     */
    private void initView() {
        try {
            settingTitle = findViewById(R.id.setting_list_title);
            settingContent = findViewById(R.id.setting_list_content);
            cancel = findViewById(R.id.setting_list_cancel);
            confirm = findViewById(R.id.setting_list_confirm);
            settingTitle.setText(getTitleTxt());
            cancel.setText(getCancelTxt());
            confirm.setText(getConfirmTxt());
            // Cancel dismisses the dialog and reports false; no settings are saved.
            cancel.setOnClickListener(v -> {
                dismiss();
                if (iButtonClick != null) {
                    iButtonClick.click(false);
                }
            });
            confirm.setOnClickListener(v -> {
                // Clearing focus first fires the page-size field's focus listener, so an empty or
                // too-small value is reported before the dialog closes.
                View view = getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }
                dismiss();
                switch (type) {
                    case Set:
                        // Set mode saves only. Each initPost step must precede its save, because
                        // the save serializes the parameter object that step fills.
                        switch (getPrintMode()) {
                            case BlueTooth:
                                initPostBluetoothPrintSet();
                                saveSmallPrintSet();
                                break;
                            case Remote:
                                initPostSelectPrintSet();
                                saveSetOfPrint();
                                break;
                            case BlueRemote:
                                initPostSelectPrintSet();
                                saveSetOfPrint();
                                initPostBluetoothPrintSet();
                                saveSmallPrintSet();
                                break;
                        }
                        break;
                    case Print:
                        // flag becomes true when at least one selected row in either list has a
                        // count above zero, and each selected row with count zero adds its own
                        // warning. Example: a selected remote row at 0 and a selected Bluetooth
                        // row at 2 give one warning, and printing still proceeds.
                        boolean flag = false;
                        for (PrintSelectItem item : remoteSelectItems) {
                            if (item.getIsSelect()) {
                                if (item.getNum() > 0) {
                                    flag = true;
                                } else {
                                    AppUtil.setUI(context, context -> AppUtil.Toast(context, context.getString(R.string.pleaseinputprintnum), 0));
                                }
                            }
                        }
                        for (PrintSelectItem item : bluetoothSelectItems) {
                            if (item.getIsSelect()) {
                                if (item.getNum() > 0) {
                                    flag = true;
                                } else {
                                    AppUtil.setUI(context, context -> AppUtil.Toast(context, context.getString(R.string.pleaseinputprintnum), 0));
                                }
                            }
                        }
                        // This return comes after dismiss, so the dialog closes without printing
                        // or saving, and iButtonClick is not called.
                        if (!flag) {
                            return;
                        }
                        switch (getPrintMode()) {
                            case BlueTooth:
                                if (printDataList != null && printDataList.size() > 0) {
                                    // Printing runs on a plain background thread. The choices used
                                    // are then saved too, so printing also persists the selection.
                                    new Thread(() -> {
                                        startBlueToothPrint(printDataList);
                                        initPostBluetoothPrintSet();
                                        saveSmallPrintSet();
                                    }).start();
                                }
                                break;
                            case Remote:
                                if (printDataList != null && printDataList.size() > 0) {
                                    new Thread(() -> {
                                        startRemotePrint(printDataList);
                                        initPostSelectPrintSet();
                                        saveSetOfPrint();
                                    }).start();
                                }
                                break;
                            case BlueRemote:
                                if (printDataList != null && printDataList.size() > 0) {
                                    // BlueRemote starts two independent threads, so the remote and
                                    // Bluetooth jobs and their saves run with no ordering between
                                    // them.
                                    new Thread(() -> {
                                        startRemotePrint(printDataList);
                                        initPostSelectPrintSet();
                                        saveSetOfPrint();
                                    }).start();
                                }
                                new Thread(() -> {
                                    startBlueToothPrint(printDataList);
                                    initPostBluetoothPrintSet();
                                    saveSmallPrintSet();
                                }).start();
                                break;
                        }
                        break;
                }
                // Reached right after the threads start, so true means the work was launched, not
                // that printing succeeded.
                if (iButtonClick != null) {
                    iButtonClick.click(true);
                }
            });
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.InitViewFailure),e);
        }
    }

    /**
     * 创建内容
     *
     */
    private void createContent() {
        try{
            // Called by every load callback; it only builds once all of the mode's flags are set.
            // Example: in BlueRemote the first three responses return here without effect, and the
            // fourth builds both sections.
            switch (getPrintMode()) {
                case BlueTooth:
                    if (hadTemplates && hadBlueSetting) {
                        // The content area is cleared before the sections are added.
                        settingContent.removeAllViews();
                        createSmallPrint();
                        // With directPrint, printing starts as soon as rows exist, using the saved
                        // or default selections, without the confirm button being pressed.
                        if (directPrint) {
                            if (printDataList != null && printDataList.size() > 0) {
                                new Thread(() -> startBlueToothPrint(printDataList)).start();
                            }
                        }
                    }
                    break;
                case Remote:
                    if (hadDevices && hadTemplates && hadRemoteSetting) {
                        settingContent.removeAllViews();
                        // initRemoteData must run before createIntenetPrint, which only draws the
                        // rows it built.
                        initRemoteData();
                        createIntenetPrint();
                        if (directPrint) {
                            if (printDataList != null && printDataList.size() > 0) {
                                new Thread(() -> startRemotePrint(printDataList)).start();
                            }
                        }
                    }
                    break;
                case BlueRemote:
                    if (hadDevices && hadTemplates && hadRemoteSetting && hadBlueSetting) {
                        settingContent.removeAllViews();
                        initRemoteData();
                        createIntenetPrint();
                        createSmallPrint();
                        if (directPrint) {
                            if (printDataList != null && printDataList.size() > 0) {
                                new Thread(() -> startRemotePrint(printDataList)).start();
                                new Thread(() -> startBlueToothPrint(printDataList)).start();
                            }
                        }
                    }
                    break;
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.CreateContentFailure),e);
        }

    }

    /**
     * 初始化数据库蓝牙打印设置
     */
    private void initPostBluetoothPrintSet() {
        try{
            // Points the parameter at the live option list just before saveSmallPrintSet
            // serializes it. The list includes the entries of unchecked devices.
            bluetoothOptionParam.setFunId(funId);
            bluetoothOptionParam.setAppBluetoothOptions(bluetoothPrinterOptions);
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.InitPostBlueToothPrintSetFailure),e);
        }
    }

    /**
     * 初始化数据库网络打印设置
     *
     */
    private void initPostSelectPrintSet() {
        try{
            // Options of unchecked rows are removed from the list sent to the server, so only
            // checked printers are saved. Example: three printers with one unchecked leave two
            // options. The removal changes remotePrinterOptions itself, not a copy.
            for (PrintSelectItem item : remoteSelectItems) {
                if (!item.getIsSelect()) { //调用的Item未选择
                    if (item.getRemotePrinterOption() != null) {
                        remotePrinterOptions.remove(item.getRemotePrinterOption());
                    }
                }
            }
            remotePrinterOptionParam.setFunId(funId);
            remotePrinterOptionParam.setFunName(funName);
            remotePrinterOptionParam.setAppPrintOptions(remotePrinterOptions);
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.InitPostSelectPrintSetFailure),e);
        }
    }

    /**
     * 构造网络打印选择Item对象
     *
     */
    private void initRemoteData() {
        try{
            // Builds one row per server printer. A printer with a saved option starts checked,
            // with the saved count and template. Any other printer gets a new default option with
            // one copy and the first template, appended to remotePrinterOptions. Its check state
            // is left at PrintSelectItem's default.
            for (PrintDevices printDevice : remotePrinters) {
                PrintSelectItem printSelectItem = new PrintSelectItem();
                printSelectItem.setPrintDeviceName(printDevice.getName());
                printSelectItem.setPrintDevices(printDevice);
                Long printerId = printDevice.getId();
                // printerTemplateMap and printerOptionMap are filled together. The null check
                // skips copying the count and option when the option map has no entry.
                if (printerTemplateMap.containsKey(printerId)) {
                    RemotePrinterOption printerOption = printerOptionMap.get(printerId);
                    if (printerOption != null) {
                        printSelectItem.setRemotePrinterOption(printerOption);
                        printSelectItem.setNum(printerOption.getNum());
                    }
                    Long templateId = printerTemplateMap.get(printerId);
                    PrintTemplate printTemplate = null;
                    String templateName = "";
                    // A saved template id absent from the current template list leaves the row
                    // without a template or name, though the row is still checked.
                    if (templateMap.containsKey(templateId)) {
                        printTemplate = templateMap.get(templateId);
                        templateName = printTemplate.getName();
                    }
                    if (printTemplate != null) {
                        printSelectItem.setPrintTemplate(printTemplate);
                    }
                    if (StringUtil.isNotEmpty(templateName)) {
                        printSelectItem.setTemplateName(templateName);
                    }
                    printSelectItem.setSelect(true);
                } else {
                    RemotePrinterOption printerOption = new RemotePrinterOption();
                    printerOption.setNum(1);
                    // printTemplates is non-empty here because createContent requires
                    // hadTemplates, which is only set for a non-empty list.
                    printerOption.setReportId(printTemplates.get(0).getId());
                    // BookId, ResId and the user id are parsed as Long. A non-numeric value
                    // throws, and the catch below stops building the remaining rows.
                    printerOption.setBookId(Long.valueOf(AppUtil.BookId));
                    printerOption.setFunId(funId);
                    printerOption.setPrinterId(printDevice.getId());
                    printerOption.setResId(Long.valueOf(AppUtil.ResId));
                    printerOption.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
                    remotePrinterOptions.add(printerOption);
                    printSelectItem.setTemplateName(printTemplates.get(0).getName());
                    printSelectItem.setPrintTemplate(printTemplates.get(0));
                    printSelectItem.setRemotePrinterOption(printerOption);
                    printSelectItem.setNum(1);
                }
                remoteSelectItems.add(printSelectItem);
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.InitIntentDataFailure),e);
        }

    }

    /**
     * 创建网络打印列表
     *
     */
    private void createIntenetPrint() {
        try{
            // The section is inflated without a parent and then added. Its title is the
            // remote-print label, and each row goes into device_content.
            View content = inflater.inflate(R.layout.print_setting_list_view, null);
            settingContent.addView(content);
            TextView contentTitle = content.findViewById(R.id.setting_title);
            contentTitle.setText(context.getString(R.string.txt_remoteprint));
            LinearLayout deviceContent = content.findViewById(R.id.device_content);
            for (PrintSelectItem printSelectItem : remoteSelectItems) {
                createItemView(deviceContent, printSelectItem, false);
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.CreateIntenetPrintFailure),e);
        }
    }

    /**
     * 创建蓝牙打印列表
     */
    private void createSmallPrint() {
        try{
            // Paired devices are re-read on each call, and one row is added per device.
            boundedDevices = PrintMethods.getBoundedDevices(context);
            if (bluetoothPrinterOptions == null || bluetoothPrinterOptions.size() == 0) {
                // When the server sent no Bluetooth options, the local copy is used. Its key joins
                // the user id, funId and SmallPrintSetting with hyphens: user 12 and funId 34 give
                // 12-34-SmallPrintSetting, the same key saveSmallPrintSet writes.
                SqliteUnit printSetting = sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + "-" + funId + "-" + "SmallPrintSetting");
                if (printSetting != null) {
                    bluetoothPrinterOptions = JsonUtil.toObject(printSetting.getJsonValue(), new TypeToken<List<BluetoothPrinterOption>>() {
                    });
                }
            }
            for (BluetoothDevice device : boundedDevices) {
                PrintSelectItem printSelectItem = new PrintSelectItem();
                printSelectItem.setSmallDeviceName(device.getName());
                printSelectItem.setSmallDeviec(device);
                boolean flag = false;
                printSelectItem.setNum(1);
                // A device matches an option by address, and the first match wins. The match
                // supplies the check state from its usable flag, plus its template, count and page
                // size.
                if (bluetoothPrinterOptions != null && bluetoothPrinterOptions.size() > 0) {
                    for (BluetoothPrinterOption item : bluetoothPrinterOptions) {
                        if (device.getAddress().equals(item.getBluetoothDevice())) {
                            flag = true;
                            printSelectItem.setSelect(item.getUsable());
                            printSelectItem.setPrintTemplate(templateMap.get(item.getReportId()));
                            if (templateMap.get(item.getReportId()) != null) {
                                printSelectItem.setTemplateName(templateMap.get(item.getReportId()).getName());
                            }
                            printSelectItem.setNum(item.getNum());
                            printSelectItem.setBluetoothPrinterOption(item);
                            // A missing page size becomes 58 on both the row and the option, so
                            // the next save stores it.
                            if (item.getPagesize() == null) {
                                printSelectItem.setPageSize(58);
                                item.setPagesize(58);
                            } else {
                                printSelectItem.setPageSize(item.getPagesize());
                            }
                            break;
                        }
                    }
                } else {
                    // An empty or null option list is replaced by a new list so the default option
                    // added below has a place; this new list is what gets saved.
                    bluetoothPrinterOptions = new ArrayList<>();
                }
                // An unmatched device gets a default option with one copy, page size 58 and the
                // first template when any exist, and its row starts unchecked. The option is
                // appended so it is saved with the rest.
                if (!flag) {
                    BluetoothPrinterOption bluetoothPrinterOption = new BluetoothPrinterOption();
                    bluetoothPrinterOption.setBluetoothDevice(device.getAddress());
                    bluetoothPrinterOption.setBookId(Long.valueOf(AppUtil.BookId));
                    bluetoothPrinterOption.setFunId(funId);
                    bluetoothPrinterOption.setNum(1);
                    bluetoothPrinterOption.setPagesize(58);
                    if (printTemplates != null && printTemplates.size() > 0) {
                        bluetoothPrinterOption.setReportId(printTemplates.get(0).getId());
                    }
                    bluetoothPrinterOption.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
                    bluetoothPrinterOption.setResId(Long.valueOf(AppUtil.ResId));
                    printSelectItem.setBluetoothPrinterOption(bluetoothPrinterOption);
                    printSelectItem.setSelect(false);
                    if (printTemplates != null && printTemplates.size() > 0) {
                        printSelectItem.setPrintTemplate(printTemplates.get(0));
                        printSelectItem.setTemplateName(printTemplates.get(0).getName());
                    }
                    printSelectItem.setNum(bluetoothPrinterOption.getNum());
                    bluetoothPrinterOptions.add(bluetoothPrinterOption);
                }
                bluetoothSelectItems.add(printSelectItem);
            }
            // The Bluetooth section is added only when at least one row exists, so with no paired
            // devices nothing appears.
            if (bluetoothSelectItems != null && bluetoothSelectItems.size() > 0) {
                View content = inflater.inflate(R.layout.print_setting_list_view, null);
                settingContent.addView(content);
                TextView contentTitle = content.findViewById(R.id.setting_title);
                contentTitle.setText(context.getString(R.string.txt_bluetoothprint));
                LinearLayout deviceContent = content.findViewById(R.id.device_content);
                for (PrintSelectItem printSelectItem : bluetoothSelectItems) {
                    createItemView(deviceContent, printSelectItem, true);
                }
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.CreateSmallPrintFailure),e);
        }
    }

    /**
     * 创建模板选择菜单
     *
     * @param printSelectItem 打印列表项
     * @param textView 显示模板名称的控件
     */
    @SuppressLint("ClickableViewAccessibility")
    private PopupMenu createPopupMenu(ImageView imageView, PrintSelectItem printSelectItem, TextView textView) {
        // The menu anchors at the template name field and lists every template in printTemplates
        // order, with item id index + 1 and order index.
        PopupMenu popupMenu = new PopupMenu(context, textView);
        try {
            Menu menu = popupMenu.getMenu();
            int index = 0;
            for (PrintTemplate template : printTemplates) {
                menu.add(0, index + 1, index, template.getName());
                index++;
            }
            // The chosen title is matched back to a template by name, and the loop does not stop
            // at the first match, so among templates sharing a name the last one wins. Example:
            // name A for ids 5 and 9 leaves id 9. The id goes into whichever option the row
            // carries.
            popupMenu.setOnMenuItemClickListener(item -> {
                textView.setText(item.getTitle());
                printSelectItem.setTemplateName(item.getTitle().toString());
                for (PrintTemplate printTemplate : printTemplates) {
                    if (printTemplate.getName().equals(item.getTitle().toString())) {
                        printSelectItem.setPrintTemplate(printTemplate);
                        if (printSelectItem.getRemotePrinterOption() != null) {
                            printSelectItem.getRemotePrinterOption().setReportId(printTemplate.getId());
                        }
                        if (printSelectItem.getBluetoothPrinterOption() != null) {
                            printSelectItem.getBluetoothPrinterOption().setReportId(printTemplate.getId());
                        }
                    }
                }
                return true;
            });
        }catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.CreatePopupMenuFailure),e);
        }

        return popupMenu;
    }

    /**
     * 创建单个打印列表项
     *
     * @param parent 父容器
     * @param printSelectItem 打印列表项
     * @param isBlueTooth 是否蓝牙打印
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createItemView(ViewGroup parent, PrintSelectItem printSelectItem, boolean isBlueTooth) {
        try{
            // Each row is inflated and attached before its views are looked up. The page-size
            // field only gets a value and number input for Bluetooth rows.
            View content = inflater.inflate(R.layout.print_setting_list_item, null);
            parent.addView(content);
            CheckBox selectButton = content.findViewById(R.id.select_button);
            TextView deviceName = content.findViewById(R.id.device_name);
            ImageView deviceDetail = content.findViewById(R.id.device_detail);
            RelativeLayout templateLayout = content.findViewById(R.id.Template_Layout);
            RelativeLayout numLayout = content.findViewById(R.id.Num_Layout);
            RelativeLayout pageSizeLayout = content.findViewById(R.id.PageSize_Layout);
            EditText templateName = content.findViewById(R.id.templateName);
            ImageView templateImage = content.findViewById(R.id.template_image);
            EditText numName = content.findViewById(R.id.numName);
            ImageView reduceButton = content.findViewById(R.id.reduce_button);
            ImageView addButton = content.findViewById(R.id.add_button);
            EditText pageInput = content.findViewById(R.id.pageSize_input);
            if (isBlueTooth) {
                deviceName.setText(printSelectItem.getSmallDeviceName());
                pageInput.setText(printSelectItem.getPageSize().toString());
                pageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                deviceName.setText(printSelectItem.getPrintDeviceName());
            }
            templateName.setText(printSelectItem.getTemplateName());
            numName.setText(printSelectItem.getNum().toString());
            numName.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The detail toggle is visible only on checked rows.
            selectButton.setChecked(printSelectItem.getIsSelect());
            if (selectButton.isChecked()) {
                deviceDetail.setVisibility(View.VISIBLE);
            }
            // Unchecking hides the toggle, collapses all detail sections and restores the expand
            // icon, so a re-checked row starts collapsed.
            selectButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    deviceDetail.setVisibility(View.VISIBLE);
                } else {
                    deviceDetail.setVisibility(View.INVISIBLE);
                    templateLayout.setVisibility(View.GONE);
                    numLayout.setVisibility(View.GONE);
                    pageSizeLayout.setVisibility(View.GONE);
                    deviceDetail.setBackgroundResource(R.drawable.icon_zhankai);
                }
                printSelectItem.setSelect(isChecked);
            });
            deviceDetail.setOnClickListener(v -> {
                // The toggle expands when both the template and count sections are hidden, and
                // collapses when both are shown. The page-size section follows only for Bluetooth
                // rows.
                if (templateLayout.getVisibility() == View.GONE && numLayout.getVisibility() == View.GONE) {
                    templateLayout.setVisibility(View.VISIBLE);
                    numLayout.setVisibility(View.VISIBLE);
                    if (isBlueTooth) {
                        pageSizeLayout.setVisibility(View.VISIBLE);
                    }
                    deviceDetail.setBackgroundResource(R.drawable.icon_shouqi);
                } else if (templateLayout.getVisibility() == View.VISIBLE && numLayout.getVisibility() == View.VISIBLE) {
                    templateLayout.setVisibility(View.GONE);
                    numLayout.setVisibility(View.GONE);
                    if (isBlueTooth) {
                        pageSizeLayout.setVisibility(View.GONE);
                    }
                    deviceDetail.setBackgroundResource(R.drawable.icon_zhankai);
                }
            });
            // One popup per row is built here and reused on every tap of the template icon.
            PopupMenu popupMenu = createPopupMenu(templateImage, printSelectItem, templateName);
            templateImage.setOnClickListener((v) -> {
                popupMenu.show();
            });
            // Copy-count watcher. beforeTextChanged remembers the old value, and onTextChanged
            // marks an empty or above-999 result. afterTextChanged then writes the new value to
            // the row and both options, or restores the old one. Example: typing 9 after 998 gives
            // 9989, which is reset to 998. The restoring setText runs this watcher again with an
            // accepted value, so it settles. Zero is accepted here and is caught at confirm.
            numName.addTextChangedListener(new TextWatcher() {
                Integer oldNum = null;
                boolean overNum = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    try {
                        overNum = false;
                        if (StringUtil.isNotEmpty(s.toString())) {
                            oldNum = Integer.valueOf(s.toString());
                        } else if (StringUtil.isEmpty(s.toString()) || s.toString().equalsIgnoreCase("null")) {
                            // An empty or null text before the edit records 0 as the value to
                            // restore.
                            oldNum = 0;
                        }
                    }
                    catch (Exception e){
                        AppUtil.Toast(context,getTAG()+context.getString(R.string.BeforeTextChangedFailure),e);
                    }

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (StringUtil.isEmpty(s.toString())) {
                            overNum = true;
                        } else if (StringUtil.isNotEmpty(s.toString()) && Double.valueOf(s.toString()) > 999) {
                            overNum = true;
                        }
                    }
                    catch (Exception e){
                        AppUtil.Toast(context,getTAG()+context.getString(R.string.OnTextChangedFailure),e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try{
                        // The flag is cleared before the restoring setText re-enters the watcher.
                        if (overNum) {
                            overNum = false;
                            printSelectItem.setNum(oldNum);
                            if (printSelectItem.getRemotePrinterOption() != null) {
                                printSelectItem.getRemotePrinterOption().setNum(oldNum);
                            }
                            if (printSelectItem.getBluetoothPrinterOption() != null) {
                                printSelectItem.getBluetoothPrinterOption().setNum(oldNum);
                            }
                            numName.setText(oldNum.toString());
                            numName.setSelection(numName.getText().length());
                        } else {
                            // Accepted text is written as an Integer to the row and to whichever
                            // options it carries.
                            printSelectItem.setNum(Integer.valueOf(s.toString()));
                            if (printSelectItem.getRemotePrinterOption() != null) {
                                printSelectItem.getRemotePrinterOption().setNum(Integer.valueOf(s.toString()));
                            }
                            if (printSelectItem.getBluetoothPrinterOption() != null) {
                                printSelectItem.getBluetoothPrinterOption().setNum(Integer.valueOf(s.toString()));
                            }
                        }
                    }
                    catch (Exception e){
                        AppUtil.Toast(context,getTAG()+context.getString(R.string.AfterTextChangedFailure),e);
                    }
                }
            });
            // The minus button only acts above 1, so it never takes the count below 1. Its setText
            // also fires the count watcher.
            reduceButton.setOnClickListener(v -> {
                try {
                    if (numName.getText() != null && Integer.valueOf(numName.getText().toString()) > 1) {
                        Integer data = (Integer.valueOf(numName.getText().toString())) - 1;
                        numName.setText(String.valueOf(data));
                        printSelectItem.setNum(data);
                        if (printSelectItem.getBluetoothPrinterOption() != null) {
                            printSelectItem.getBluetoothPrinterOption().setNum(data);
                        }
                        if (printSelectItem.getRemotePrinterOption() != null) {
                            printSelectItem.getRemotePrinterOption().setNum(data);
                        }
                    }
                }
                catch (Exception e){
                    AppUtil.Toast(context,getTAG()+ context.getString(R.string.ReduceFailure),e);
                }
            });
            // The plus button only acts below 999. Its setText fires the count watcher, which
            // writes the new value to the row and to both options.
            addButton.setOnClickListener(v -> {
                try {
                    if (numName.getText() != null && Integer.valueOf(numName.getText().toString()) < 999) {
                        Integer data = (Integer.valueOf(numName.getText().toString())) + 1;
                        numName.setText(String.valueOf(data));
                        printSelectItem.setNum(data);
                        if (printSelectItem.getRemotePrinterOption() != null) {
                            printSelectItem.getRemotePrinterOption().setNum(data);
                        }
                    }
                }
                catch (Exception e){
                    AppUtil.Toast(context,getTAG()+ context.getString(R.string.AddFailure),e);
                }
            });
            // Page-size watcher with a floor of 58. An empty or below-58 result stores the
            // previous value instead, or 58 when that was also below 58 or empty. Unlike the count
            // watcher, it never rewrites the field. Example: typing 100 into an empty field stores
            // 58, 58, then 100.
            TextWatcher pageWacther = new TextWatcher() {
                Integer oldNum = null;
                boolean overNum = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    try {
                        overNum = false;
                        if (StringUtil.isNotEmpty(s.toString())) {
                            if (Integer.valueOf(s.toString()) < 58) {
                                oldNum = 58;
                            } else {
                                oldNum = Integer.valueOf(s.toString());
                            }
                        } else if (StringUtil.isEmpty(s.toString()) || s.toString().equalsIgnoreCase("null")) {
                            oldNum = 58;
                        }
                    }
                    catch (Exception e){
                        AppUtil.Toast(context,getTAG()+context.getString(R.string.BeforeTextChangedFailure),e);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (StringUtil.isEmpty(s.toString())) {
                            overNum = true;
                        } else if (StringUtil.isNotEmpty(s.toString()) && Double.valueOf(s.toString()) < 58) {
                            overNum = true;
                        }
                    }
                    catch (Exception e){
                        AppUtil.Toast(context,getTAG()+context.getString(R.string.OnTextChangedFailure),e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try{
                        if (overNum) {
                            overNum = false;
                            printSelectItem.setPageSize(oldNum);
                            if (printSelectItem.getBluetoothPrinterOption() != null) {
                                printSelectItem.getBluetoothPrinterOption().setPagesize(oldNum);
                            }
                        } else {
                            printSelectItem.setPageSize(Integer.valueOf(s.toString()));
                            if (printSelectItem.getBluetoothPrinterOption() != null) {
                                printSelectItem.getBluetoothPrinterOption().setPagesize(Integer.valueOf(s.toString()));
                            }
                        }
                    }
                    catch (Exception e){
                        AppUtil.Toast(context,getTAG()+context.getString(R.string.AfterTextChangedFailure),e);
                    }
                }
            };
            pageInput.addTextChangedListener(pageWacther);
            // On losing focus the field only warns about empty or below-58 text; the stored page
            // size was already settled by the watcher.
            pageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String inputNum = pageInput.getText().toString();
                        if (StringUtil.isEmpty(inputNum)) {
                            AppUtil.Toast(context, "PageInput Failure:", "纸张大小不能为空，将自动使用默认值");
                        } else if (58 > Integer.valueOf(inputNum)) {
                            AppUtil.Toast(context, "PageInput Failure:", "纸张大小不能小于58mm，将自动使用默认值");
                        }
                    }
                }
            });
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.CreateItemViewFailure),e);
        }
    }

    /**
     * 获取主表栏位
     *
     */
    private List<GridColumnItem> getMasterColumnList() {
        try{
            // Built once per dialog and cached. Controls without a label are skipped, the column
            // uses the column text when present and otherwise the column name, and a missing data
            // type becomes String.
            if (masterColumns != null) {
                return masterColumns;
            }
            masterColumns = new ArrayList<>();
            List<MasterControl> masterControlList = CacheUtil.getMasterControl(funId.toString());
            for (MasterControl master : masterControlList) {
                if (master.getLabel() == null) {
                    continue;
                }
                GridColumnItem item = new GridColumnItem();
                item.setLabel(master.getLabel())
                        .setColumn(master.getColumnText() == null ? master.getColumnName() : master.getColumnText())
                        .setDataType(master.getDataType() == null ? "String" : master.getDataType());
                masterColumns.add(item);
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG()+ context.getString(R.string.GetMasterColumnListFailure),e);
        }
        return masterColumns;
    }

    /**
     * 获取子表栏位
     *
     */
    private List<GridColumnItem> getDetailColumnList() {
        try{
            // Same caching and mapping as getMasterColumnList, over the detail controls.
            if (detailColumns != null) {
                return detailColumns;
            }
            detailColumns = new ArrayList<>();
            List<DetailedControl> detailControlList = CacheUtil.getDetailedControl(funId.toString());
            for (DetailedControl detail : detailControlList) {
                if (detail.getLabel() == null) {
                    continue;
                }
                GridColumnItem item = new GridColumnItem();
                item.setLabel(detail.getLabel())
                        .setColumn(detail.getColumnText() == null ? detail.getColumnName() : detail.getColumnText())
                        .setDataType(detail.getDataType() == null ? "String" : detail.getDataType());
                detailColumns.add(item);
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG()+ context.getString(R.string.GetDetailColumnListFailure),e);
        }
        return detailColumns;
    }

    /**
     * 转化打印数据
     *
     * @param printDataList 打印数据
     * @param printSelectItem 打印列表项
     * @param createNew 是否生成新的打印数据
     * @param isRemote 是否设置纸张名称
     */
    private List<PrintData> setPrintDataSend(List<PrintData> printDataList, PrintSelectItem printSelectItem, boolean createNew, boolean isRemote) {
        List<PrintData> sendPrintData = new ArrayList<>();
        try {
            // Only templates of type 2 get a GridSendItem, and a null type counts as 0. Other
            // types return the input list unchanged.
            if ((printSelectItem.getPrintTemplate().getType() == null ? 0 : printSelectItem.getPrintTemplate().getType()) == 2) {
                int index = 0;
                // With createNew true, new PrintData objects are built that share the records'
                // master and detail, so each Bluetooth row gets its own items. With false, the
                // send item is written into the caller's records and the same list is returned,
                // which startRemotePrint relies on.
                sendPrintData = createNew ? sendPrintData : printDataList;
                for (PrintData printData : printDataList) {
                    PrintData sendData = createNew ? new PrintData() : printData;
                    sendData.setMaster(printData.getMaster());
                    sendData.setDetailed(printData.getDetailed());
                    GridSendItem gridSendItem = new GridSendItem();
                    // Serial numbers follow list order from 0. The printer name prefers the remote
                    // device name and falls back to the Bluetooth one. The paper name comes from
                    // the row's page size only when isRemote is true.
                    gridSendItem.setFunId(funId.toString())
                            .setProjectId(AppUtil.ProjectId)
                            .setUserId(CacheUtil.getCurrentErpUser().getUserId())
                            .setName(printSelectItem.getTemplateName())
                            .setSerial(index++)
                            .setReport(new String(printSelectItem.getPrintTemplate().getContent(), StandardCharsets.UTF_8))
                            .setMasterData(printData.getMaster())
                            .setDetailedData(printData.getDetailed())
                            .setMasterItems(getMasterColumnList())
                            .setDetailedItems(getDetailColumnList())
                            .setPrinterName(printSelectItem.getPrintDeviceName() == null ? printSelectItem.getSmallDeviceName() : printSelectItem.getPrintDeviceName())
                            .setPaperName(isRemote ? printSelectItem.getPageSize().toString() : null)
                            .setPrintCount(printSelectItem.getNum());
                    // The report JSON is also parsed back so the item carries the template in
                    // object form.
                    gridSendItem.setTemplate(JsonUtil.toObject(gridSendItem.getReport(), new TypeToken<GridTemplate>() {
                    }));
                    gridSendItem.setDefaultReport(defaultTemplateStr);
                    gridSendItem.setDefTemplate(defaultTemplate);
                    sendData.setGridSendItem(gridSendItem);
                    if (createNew) {
                        sendPrintData.add(sendData);
                    }
                }
            } else {
                sendPrintData = printDataList;
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG()+ context.getString(R.string.SetPrintDataSendFailure),e);
        }
        return sendPrintData;
    }

    /**
     * 序列化远程打印参数，参数为空时新建，否则追加明细
     *
     * @param printerParameter 已有的远程打印参数
     * @param printData 打印数据
     * @param printSelectItem 打印列表项
     */
    private RemotePrinterParameter getRemoteParameter(RemotePrinterParameter printerParameter, PrintData printData, PrintSelectItem printSelectItem) {
        // The first selected printer for a record creates the parameter with that record's data
        // and the current user. Every selected printer then appends one PrintDetailed with
        // template, printer and copies, plus the record's send item. Example: one record with two
        // selected printers yields one parameter with two entries in each list and one request.
        RemotePrinterParameter remotePrinterParameter = printerParameter;
        try {
            if (remotePrinterParameter == null) {
                remotePrinterParameter = new RemotePrinterParameter();
                remotePrinterParameter.setMaster(printData.getMaster());
                remotePrinterParameter.setDetailed(printData.getDetailed());
                remotePrinterParameter.setFunId(funId);
                remotePrinterParameter.setFunName(funName);
                remotePrinterParameter.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
                remotePrinterParameter.setUserName(CacheUtil.getCurrentErpUser().getUserName());
                remotePrinterParameter.setDetailedList(new ArrayList<>());
                remotePrinterParameter.setPrintTemplateList(new ArrayList<>());
            }
            PrintDetailed detailed = new PrintDetailed();
            detailed.setTemplateId(printSelectItem.getPrintTemplate().getId());
            detailed.setPrinterId(printSelectItem.getPrintDevices().getId());
            detailed.setShare(printSelectItem.getNum());
            remotePrinterParameter.getDetailedList().add(detailed);
            // setPrintDataSend has just stored a new GridSendItem on this record, so entries added
            // for earlier printers keep their own items.
            remotePrinterParameter.getPrintTemplateList().add(printData.getGridSendItem());
            return remotePrinterParameter;
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG()+   context.getString(R.string.GetSmallTicketParameterFailure),ex);
        }
        return remotePrinterParameter;
    }

    /**
     * 序列化蓝牙打印参数
     *
     * @param printDataList 打印数据
     * @param printSelectItem 打印列表项
     */
    private List<SmallTicketParameter> getSmallTicketParameter(List<PrintData> printDataList, PrintSelectItem printSelectItem) {
        List<SmallTicketParameter> smallTicketParameterList = new ArrayList<>();
        try {
            // Fresh copies keep this row's send items separate, and one parameter is built per
            // record.
            for (PrintData printData : setPrintDataSend(printDataList, printSelectItem, true, false)) {
                smallTicketParameter = new SmallTicketParameter();
                smallTicketParameter.setMaster(printData.getMaster());
                smallTicketParameter.setDetailed(printData.getDetailed());
                smallTicketParameter.setFunId(funId);
                smallTicketParameter.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
                smallTicketParameter.setUserName(CacheUtil.getCurrentErpUser().getUserName());
                smallTicketParameter.setType(context.getString(R.string.txt_PNG));
                // The one-element array is attached before its slot is filled. Because the
                // reference is shared, the parameter still sees the id set below, and the slot
                // stays null when the row has no template.
                Long[] templateIds = new Long[1];
                smallTicketParameter.setTemplateId(templateIds);
                smallTicketParameter.setPrintTemplate(printData.getGridSendItem());
                if (printSelectItem.getPrintTemplate() != null) {
                    templateIds[0] = printSelectItem.getPrintTemplate().getId();
                }
                smallTicketParameterList.add(smallTicketParameter);
            }
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG()+   context.getString(R.string.GetSmallTicketParameterFailure),ex);
        }
        return smallTicketParameterList;
    }

    /**
     * 开始远程打印
     */
    public void startRemotePrint(List<PrintData> printDataList) {
        try{
            // Each record gets its own request covering every selected remote printer. For each
            // printer, setPrintDataSend first rebuilds the send items of the whole list in place,
            // and then the current record's item is taken.
            for (PrintData printData : printDataList) {
                printerParameter = null;
                for (PrintSelectItem printSelectItem : remoteSelectItems) {
                    if (printSelectItem.getIsSelect()) {
                        setPrintDataSend(printDataList, printSelectItem, false, false);
                        printerParameter = getRemoteParameter(printerParameter, printData, printSelectItem);
                    }
                }
                // A null parameter means no remote row is selected, so nothing is posted for that
                // record.
                if (printerParameter != null) {
                    postRemotePrint(printerParameter);
                }
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG()+ context.getString(R.string.StartRemotePrintFailure),e);
        }

    }

    /**
     * 开始蓝牙打印
     *
     * @param printDataList 打印数据
     */
    public void startBlueToothPrint(List<PrintData> printDataList) {
        try{
            // Parameters are built on the calling background thread. The PrintMethods job is
            // created through AppUtil.setUI, one per selected Bluetooth row.
            for (PrintSelectItem printSelectItem : bluetoothSelectItems) {
                if (printSelectItem.getIsSelect()) {
                    List<SmallTicketParameter> smallTicketParameterList = getSmallTicketParameter(printDataList, printSelectItem);
                    AppUtil.setUI(context, (uiContext) -> {
                        PrintMethod printMethod = PrintMethod.Default;
                        // The built-in Sunmi path is chosen only when the device build reports
                        // SUNMI, the helper reports a printer, and the row's device name equals
                        // the InBuildPrinter string. Every other device uses the default method.
                        if ("SUNMI".equalsIgnoreCase(AppUtil.getMachineBuild()) && SunmiPrintHelper.getInstance().hasPrinter()
                                && getString(R.string.InBuildPrinter).equals(printSelectItem.getSmallDeviceName())) {
                            printMethod = PrintMethod.SunMi;
                        }
                        // The row's paired device, copy count and page size go to PrintMethods
                        // together with the chosen method.
                        new PrintMethods(context, smallTicketParameterList, printSelectItem.getSmallDeviec(), printSelectItem.getNum(), printSelectItem.getPageSize(), printMethod);
                    });
                }
            }
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG()+ context.getString(R.string.StartBlueToothPrintFailure),e);
        }

    }

    /**
     * 初始化模板请求参数
     */
    private String getTemplateData() {
        // The template request body carries only funId; if building it throws, the empty string is
        // returned.
        String templateData="";
        try{
            Template template = new Template();
            template.setFunId(funId);
            templateData = JsonUtil.toJson(template);
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.GetTemplateDataFailure),e);
        }
        return templateData;
    }

    /**
     * 初始化打印设置请求参数
     */
    private String getPrinterSetting() {
        String printSetting = "";
        try {
            // Request body for both settings loads, scoped by book, function and current user.
            PrintSetting printerSetting = new PrintSetting();
            printerSetting.setBookId(AppUtil.BookId);
            printerSetting.setFunId(funId);
            printerSetting.setUserId(CacheUtil.getCurrentErpUser().getUserId());
            printSetting = JsonUtil.toJson(printerSetting);
        }
        catch (Exception e){
           AppUtil.Toast(context,getTAG() + context.getString(R.string.GetPrintSettingFailure),e);
        }
        return printSetting;
    }

    /**
     * 获取网络打印设备列表
     */
    private void getIntenetDevice() {
        try {
            ApiManager apiManager = ApiManager.getInstance();
            // Each request uses a new OkHttpClient. The URL is built from ApiManager's host, port
            // and base path plus a path string resource.
            OkHttpClient okHttpClient = new OkHttpClient();
            // Every request in this class carries the same header set: token, app codes, machine
            // name and code, and book, project, resource and user ids. This one posts an empty
            // body with no content type.
            Request request = new Request.Builder().addHeader("Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName()).addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId).addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                    .url("http://" + apiManager.getIp() + ":" + apiManager.getPort() + "/" + apiManager.getBasePath() + "/" + this.getContext().getString(R.string.printgetPrinterList))
                    .post(new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return null;
                        }

                        @Override
                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                        }
                    }).build();
            // Callbacks run on OkHttp worker threads. remotePrinters and devicesMap are filled
            // there, and only the flag update and createContent go through AppUtil.setUI.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotgetprintdevicelist), e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseText = response.body().string();
                        int code = response.code();
                        if (code == 200) {
                            remotePrinters = JsonUtil.toObject(responseText, new TypeToken<List<PrintDevices>>() {
                            });
                            for (PrintDevices remotePrinter : remotePrinters) {
                                devicesMap.put(remotePrinter.getId(), remotePrinter.getName());
                            }
                            AppUtil.setUI(context, (context) -> {
                                // hadDevices is set only for a non-empty list. An empty list shows
                                // the raw response, and the remote section is never built.
                                if (remotePrinters != null && remotePrinters.size() > 0) {
                                    hadDevices = true;
                                    createContent();
                                } else {
                                    AppUtil.Toast(context, "", context.getString(R.string.getprintdevicelistisempty) + responseText);
                                }
                            });
                        } else {
                            AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.cannotgetprintdevicelist) + code));
                        }
                    } catch (Exception e) {
                        AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotgetprintdevicelist), e));
                    }
                }
            });
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG()+   context.getString(R.string.GetIntenetDeviceFailure),ex);
        }
    }

    /**
     * 获取打印模板
     */
    private void getPrintTemplate() {
        try{
            ApiManager apiManager = ApiManager.getInstance();
            OkHttpClient okHttpClient = new OkHttpClient();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, templateData);
            Request request = new Request.Builder().addHeader("Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName()).addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId).addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                    .url("http://" + apiManager.getIp() + ":" + apiManager.getPort() + "/" + apiManager.getBasePath() + "/" + this.getContext().getString(R.string.printgetReportTemplateLis))
                    .post(body).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotgetprinttemplate), e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseText = response.body().string();
                        int code = response.code();
                        if (code == 200) {
                            // Same pattern for templates. Requiring a non-empty list here is what
                            // later guarantees that printTemplates.get(0) exists.
                            printTemplates = JsonUtil.toObject(responseText, new TypeToken<List<PrintTemplate>>() {
                            });
                            for (PrintTemplate printTemplate : printTemplates) {
                                templateMap.put(printTemplate.getId(), printTemplate);
                            }
                            AppUtil.setUI(context, (context) -> {
                                if (printTemplates != null && printTemplates.size() > 0) {
                                    hadTemplates = true;
                                    createContent();
                                } else {
                                    AppUtil.Toast(context, "", context.getString(R.string.getprinttemplateisempty) + responseText);
                                }
                            });
                        } else {
                            AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.cannotgetprinttemplate) + code));
                        }
                    } catch (Exception e) {
                        AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotgetprinttemplate), e));
                    }
                }
            });
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG()+   context.getString(R.string.GetPrintTemplateFailure),ex);
        }
    }

    /**
     * 获取蓝牙打印设置
     */
    private void getSetOfBlueTooth() {
        try{
            ApiManager apiManager = ApiManager.getInstance();
            OkHttpClient okHttpClient = new OkHttpClient();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, printerSetting);
            Request request = new Request.Builder().addHeader("Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName()).addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId).addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                    .url("http://" + apiManager.getIp() + ":" + apiManager.getPort() + "/" + apiManager.getBasePath() + "/" + this.getContext().getString(R.string.bluetoothOptionList))
                    .post(body).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotgetbluetoothsetting), e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseText = response.body().string();
                        int code = response.code();
                        if (code == 200) {
                            bluetoothPrinterOptions = JsonUtil.toObject(responseText, new TypeToken<List<BluetoothPrinterOption>>() {
                            });
                            // A null result becomes an empty list, and hadBlueSetting is set even
                            // then, because createSmallPrint falls back to the local copy and adds
                            // defaults.
                            if (bluetoothPrinterOptions == null) {
                                bluetoothPrinterOptions = new ArrayList<>();
                            }
                            AppUtil.setUI(context, (context) -> {
                                hadBlueSetting = true;
                                createContent();
                            });
                        } else {
                            AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.cannotgetbluetoothsetting) + code));
                        }
                    } catch (Exception e) {
                        AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotgetbluetoothsetting), e));
                    }
                }
            });
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG() + context.getString(R.string.GetSetOfBluetoothFailure),ex);
        }
    }

    /**
     * 获取网络打印设置
     */
    private void getSetOfRemote() {
        try {
            ApiManager apiManager = ApiManager.getInstance();
            OkHttpClient okHttpClient = new OkHttpClient();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, printerSetting);
            Request request = new Request.Builder().addHeader("Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName()).addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId).addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                    .url("http://" + apiManager.getIp() + ":" + apiManager.getPort() + "/" + apiManager.getBasePath() + "/" + this.getContext().getString(R.string.printoptionList))
                    .post(body).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotgetremoteprintsetting), e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseText = response.body().string();
                        int code = response.code();
                        if (code == 200) {
                            remotePrinterOptions = JsonUtil.toObject(responseText, new TypeToken<List<RemotePrinterOption>>() {
                            });
                            if (remotePrinterOptions == null) {
                                remotePrinterOptions = new ArrayList<>();
                            }
                            // Both maps are keyed by printer id, so a later option for the same
                            // printer replaces an earlier one. hadRemoteSetting is set even for an
                            // empty list, and every printer then gets a default row.
                            for (RemotePrinterOption printerOption : remotePrinterOptions) {
                                printerTemplateMap.put(printerOption.getPrinterId(), printerOption.getReportId());
                                printerOptionMap.put(printerOption.getPrinterId(), printerOption);
                            }
                            AppUtil.setUI(context, (context) -> {
                                hadRemoteSetting = true;
                                createContent();
                            });
                        } else {
                            AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.cannotgetremoteprintsetting) + code));
                        }
                    } catch (Exception e) {
                        AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotgetremoteprintsetting), e));
                    }
                }
            });
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG() + context.getString(R.string.GetSetOfRemoteFailure),ex);
        }
    }

    /**
     * 保存数据库蓝牙打印设置
     */
    private void saveSmallPrintSet() {
        try{
            // The option list is stored locally first, updating the existing entry or inserting a
            // new one under the key createSmallPrint reads. It is then sent to the server.
            if (sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + "-" + funId + "-" + "SmallPrintSetting") != null) {
                sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + "-" + funId + "-" + "SmallPrintSetting", JsonUtil.toJson(this.bluetoothPrinterOptions));
            } else {
                sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + "-" + funId + "-" + "SmallPrintSetting", JsonUtil.toJson(this.bluetoothPrinterOptions));
            }
            ApiManager apiManager = ApiManager.getInstance();
            OkHttpClient okHttpClient = new OkHttpClient();
            // bluetoothOptionParam must already have been filled by initPostBluetoothPrintSet.
            String body1 = JsonUtil.toJson(bluetoothOptionParam);
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, body1);
            Request request = new Request.Builder().addHeader("Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName()).addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId).addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                    .url("http://" + apiManager.getIp() + ":" + apiManager.getPort() + "/" + apiManager.getBasePath() + "/" + this.getContext().getString(R.string.bluetoothOptionSave))
                    .post(body).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.savebluetoothsettingfailure), e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseText = response.body().string();
                        // Success needs status 200 and a non-empty body. The success toast shows
                        // only in Set mode, so saves after printing stay silent unless they fail.
                        if (response.code() == 200 && !responseText.equals("")) {
                            if (type == PrintSetType.Set) {
                                AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.savebluetoothsettingsuccess)));
                            }
                        } else {
                            AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.savebluetoothsettingfailure) + responseText));
                        }
                    } catch (Exception e) {
                        AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.savebluetoothsettingfailure), e));
                    }
                }
            });
        }
        catch (Exception ex){
            AppUtil.Toast(context,  getTAG() + context.getString(R.string.SaveSmallPrintSetFailure),ex);
        }
    }

    /**
     * 保存服务器网络打印设置
     */
    private void saveSetOfPrint() {
        try{
            ApiManager apiManager = ApiManager.getInstance();
            OkHttpClient okHttpClient = new OkHttpClient();
            // Serializes the parameter that initPostSelectPrintSet filled, which holds only the
            // checked printers' options.
            String body1 = JsonUtil.toJson(remotePrinterOptionParam);
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, body1);
            Request request = new Request.Builder().addHeader("Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName()).addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId).addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                    .url("http://" + apiManager.getIp() + ":" + apiManager.getPort() + "/" + apiManager.getBasePath() + "/" + this.getContext().getString(R.string.printoptionSave))
                    .post(body).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.saveremoteprintsettingfailure), e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseText = response.body().string();
                        if (response.code() == 200 && !responseText.equals("")) {
                            if (type == PrintSetType.Set) {
                                AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.saveremoteprintsettingsuccess)));
                            }
                        } else {
                            AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.saveremoteprintsettingfailure) + responseText));
                        }
                    } catch (Exception e) {
                        AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.saveremoteprintsettingfailure), e));
                    }
                }
            });
        }
        catch (Exception ex){
            AppUtil.Toast(context, getTAG()+ context.getString(R.string.SaveSetOfPrintFailure),ex);
        }
    }

    /**
     * 打印网络数据
     *
     * @param printerParameter 远程打印参数
     */
    private void postRemotePrint(RemotePrinterParameter printerParameter) {
        try {
            ApiManager apiManager = ApiManager.getInstance();
            // Only this print request sets a 10-second connect timeout.
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).build();
            String body1 = JsonUtil.toJson(printerParameter);
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, body1);
            Request request = new Request.Builder().addHeader("Agent", "Android").addHeader("Cache-Control", "max-age=640000")
                    .addHeader("Content-Type", "application/json; charset=utf-8").addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode)
                    .addHeader("app-name", AppUtil.getMachineName()).addHeader("app-server-code", AppUtil.getMachineCode()).addHeader("BookId", AppUtil.BookId)
                    .addHeader("ProjectId", AppUtil.ProjectId).addHeader("ResId", AppUtil.ResId).addHeader("UserId", CacheUtil.getCurrentErpUser().getUserId())
                    .url("http://" + apiManager.getIp() + ":" + apiManager.getPort() + "/" + apiManager.getBasePath() + "/" + this.getContext().getString(R.string.printreport))
                    .post(body).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.uploaddatafailure), e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseText = response.body().string();
                        if (response.code() == 200) {
                            // The body is a ResultMsg whose content is parsed again as a
                            // PrintResult list. Every failed result gets its own toast, and the
                            // success toast appears only when all results succeeded; an empty list
                            // shows nothing.
                            AppUtil.setUI(context, (context) -> {
                                ResultMsg msg = JsonUtil.toObject(responseText, new TypeToken<ResultMsg>() {
                                });
                                String content = msg.getContent().toString();
                                List<PrintResult> printResults = JsonUtil.toObject(content, new TypeToken<List<PrintResult>>() {
                                });
                                if (printResults != null && printResults.size() > 0) {
                                    boolean flag = true;
                                    for (PrintResult printResult : printResults) {
                                        if (!printResult.isFlag()) {
                                            flag = false;
                                            // Printer and template names come from devicesMap and
                                            // templateMap, both filled by the loads that built the
                                            // rows.
                                            AppUtil.Toast(context, "", context.getString(R.string.print_failure) + "\n" + context.getString(R.string.txt_printer) + "：" + devicesMap.get(printResult.getPrinterId()) + "\n" + context.getString(R.string.txt_printtemplate) + "：" + templateMap.get(printResult.getTemplateId()).getName() + "\n" + context.getString(R.string.txt_e) + "：" + printResult.getMsg());
                                        }
                                    }
                                    if (flag) {
                                        AppUtil.Toast(context, "", context.getString(R.string.uploaddatasuccess));
                                    }
                                }
                            });
                        } else {
                            AppUtil.setUI(context, (context) -> AppUtil.Toast(context, "", context.getString(R.string.cannotstartprint) + responseText));
                        }
                    } catch (Exception e) {
                        AppUtil.setUI(context, (context) -> AppUtil.Toast(context, context.getString(R.string.cannotstartprint), e));
                    }
                }
            });
        }
        catch (Exception ex){
            AppUtil.Toast(context, getTAG()+ context.getString(R.string.PostRemotePrintFailure),ex);
        }
    }

    /**
     * 获取TAG
     * @return TAG
     */
    public String getTAG(){
        // Resolved from resources once and cached in TAG for later calls.
        if(StringUtil.isEmpty(TAG)&&context!=null){
            TAG=context.getString(R.string.PrintSettingDialog);
        }
        return TAG;
    }

    /**
     * 获取资源文件
     * @param id 资源ID
     * @return 字符串，取不到时为空字符串
     */
    private String getString(int id){
        // Falls back to an empty string when there is no context or the lookup returns null, so
        // callers can compare the result without a null check.
        String str="";
        if(context!=null){
            str=context.getString(id);
        }
        if(str==null){
            str="";
        }
        return str;
    }


    /**
     * 回调接口
     */
    public interface IButtonClick {
        /**
         * 按钮回调
         *
         * @param isSuccess 是否点击确认
         */
        public void click(boolean isSuccess);
    }


}
