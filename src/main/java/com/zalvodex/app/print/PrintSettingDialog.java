/*
 * A dialog that lets the user choose printers, print templates, copy counts and, for Bluetooth
 * printers, paper width, and then either saves those choices or submits print jobs. The
 * constructor stores the lists it is given, indexes saved remote options and templates into maps,
 * and builds one PrintSelectItem per remote printer and per Bluetooth device. Each item gets a row
 * whose check box, popup menu, buttons and text watchers write back into the item and its option
 * object. Confirm reads those same items: with isSet it sends remote options to the server and
 * caches Bluetooth options; otherwise two background threads build a PrintTask each and pass it to
 * the registered listeners.
 */
package com.zalvodex.app.print;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.PrintSettingDialog.BluetoothPrinterOption;
import com.zalvodex.app.controls.PrintSettingDialog.PrintDevices;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSelectItem;
import com.zalvodex.app.controls.PrintSettingDialog.PrintTemplate;
import com.zalvodex.app.controls.PrintSettingDialog.RemotePrinterOptionParam;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves either settings or printing, chosen by isSet at construction; all rows are
 * built once in the constructor, so later changes to the passed lists are not reflected in the
 * view.
 */
public class PrintSettingDialog extends Dialog {
    private static final String TAG = "PrintSettingDialog";

    private Context context;
    private LayoutInflater inflater;
    private TextView settingTitle;
    private TextView cancel;
    private TextView confirm;
    private LinearLayout settingContent;

    /**
     * Remote printers to list; each becomes one PrintSelectItem in remoteSelectItems, in the same
     * order.
     */
    private List<PrintDevices> printDevices;
    private List<RemotePrinterOption> remotePrinterOptions;
    private List<BluetoothDevice> bluetoothDevices;
    private List<BluetoothPrinterOption> bluetoothPrinterOptions;
    private List<PrintTemplate> printTemplates;
    //点击空白处是否消失
    private boolean isClickDis = true;
    //界面操作是否用于设置，用于区分打印或者设置逻辑
    private boolean isSet = true;
    /**
     * Function id copied into every new option, into the saved parameter and into each PrintTask
     * as its fun id.
     */
    private Long printId;

    //打印机id到已选模版id的映射
    private Map<Long, Long> printerTemplateMap = new HashMap<Long, Long>();
    /**
     * Saved remote option per printer id; together with printerTemplateMap it decides whether a
     * printer gets its saved settings or a fresh default in initRemoteData.
     */
    private Map<Long, RemotePrinterOption> printerOptionMap = new HashMap<Long, RemotePrinterOption>();
    //建立模版id到模版的映射
    private Map<Long, PrintTemplate> templateMap = new HashMap<Long, PrintTemplate>();

    /**
     * Row state for Bluetooth printers and remote printers; the confirm handler reads only these
     * lists, so anything not written into an item or its option is lost on confirm.
     */
    private List<PrintSelectItem> bluetoothSelectItems = new ArrayList<PrintSelectItem>();
    private List<PrintSelectItem> remoteSelectItems = new ArrayList<PrintSelectItem>();

    /**
     * Receivers of the finished PrintTask; a null listener makes the matching print thread do
     * nothing, so callers must set them before the user presses confirm in print mode.
     */
    private IPrintListenter remotePrintListenter;
    private IPrintListenter bluetoothPrintListenter;

    public IPrintListenter getRemotePrintListenter() {
        return remotePrintListenter;
    }

    /**
     * True once a remote listener has been set; checked inside the remote print thread at confirm
     * time, not at construction.
     */
    public boolean isRemotePrintListenter() {
        return getRemotePrintListenter() != null;
    }

    public void setRemotePrintListenter(IPrintListenter remotePrintListenter) {
        this.remotePrintListenter = remotePrintListenter;
    }

    public IPrintListenter getBluetoothPrintListenter() {
        return bluetoothPrintListenter;
    }

    public boolean isBluetoothPrintListenter() {
        return getBluetoothPrintListenter() != null;
    }

    public void setBluetoothPrintListenter(IPrintListenter bluetoothPrintListenter) {
        this.bluetoothPrintListenter = bluetoothPrintListenter;
    }

    /**
     * 打印设置构造函数
     *
     * @param context               上下文
     * @param printDevices          远程设备集合
     * @param remotePrinterOptions  远程设置选项集合
     * @param bluetoothDevices      蓝牙设备集合
     * @param bluetoothPrinterOptions  蓝牙打印选项集合
     * @param printId               打印功能Id
     */
    public PrintSettingDialog(Context context, Long printId, Boolean isSet, List<PrintDevices> printDevices,
                              List<RemotePrinterOption> remotePrinterOptions, List<BluetoothDevice> bluetoothDevices,
                              List<BluetoothPrinterOption> bluetoothPrinterOptions,List<PrintTemplate> printTemplates) {
        // isSet is unboxed into the boolean field, so a null argument throws here; every list must
        // be assigned before init runs, because init builds all views from them.
        super(context);
        this.context = context;
        this.printId = printId;
        this.isSet = isSet;
        inflater = LayoutInflater.from(context);
        this.printDevices = printDevices;
        this.remotePrinterOptions = remotePrinterOptions;
        this.bluetoothDevices = bluetoothDevices;
        this.bluetoothPrinterOptions = bluetoothPrinterOptions;
        this.printTemplates = printTemplates;
        this.init();
    }

    /**
     * Window size and background are applied after super.show, so they act on the window as shown;
     * any failure only produces a toast and leaves the dialog open.
     */
    public void show() {
        super.show();
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Fixed size of 270 by 300 dp, converted to pixels for the current screen density.
            lp.width = DensityUtil.dipToPx(context, 270);
            lp.height = DensityUtil.dipToPx(context, 300);
            window.setAttributes(lp);

            //设置window背景，默认的背景会有Padding值，不能全屏。当然不一定要是透明，你可以设置其他背景，替换默认的背景。
            window.setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception ex) {
            AppUtil.Toast(context, getString(context, R.string.ShowFailure), ex);
        }
    }

    /**
     * Order matters: the layout must be set before initView looks up its views, and both maps must
     * be filled before initRemoteData reads them.
     */
    private void init() {
        try {
            setCanceledOnTouchOutside(isClickDis);//点击空白处是否消失
            setContentView(R.layout.print_setting_dialog);
            // If two saved options share a printer id, the later one in the list overwrites the
            // earlier in both maps.
            if (remotePrinterOptions != null && remotePrinterOptions.size() > 0) {
                for (RemotePrinterOption printerOption : remotePrinterOptions) {
                    printerTemplateMap.put(printerOption.getPrinterId(), printerOption.getReportId());
                    printerOptionMap.put(printerOption.getPrinterId(),printerOption);
                }
            }

            if (printTemplates != null && printTemplates.size() > 0){
                for (PrintTemplate printTemplate:printTemplates ) {
                    templateMap.put(printTemplate.getId(), printTemplate);
                }
            }
            // Any exception in map building or view setup is caught and shown as a toast, so the
            // dialog may open with some rows missing.
            initView();
        } catch (Exception ex) {
            AppUtil.Toast(context, getString(context, R.string.InitFailure), ex);
        }
    }

    /**
     * Binds the title and buttons, wires cancel and confirm, then adds the remote section before
     * the Bluetooth section, which fixes their order on screen.
     */
    private void initView() {
        try {
            settingTitle = (TextView) findViewById(R.id.setting_list_title);
            settingContent = (LinearLayout) findViewById(R.id.setting_list_content);
            cancel = (TextView) findViewById(R.id.setting_list_cancel);
            confirm = (TextView) findViewById(R.id.setting_list_confirm);
            settingTitle.setText(getTitleTxt());
            cancel.setText(getCancelTxt());
            confirm.setText(getConfirmTxt());
            cancel.setOnClickListener((v) -> {
                dismiss();
            });

            confirm.setOnClickListener(v -> {
                try {
                    // Clearing focus first fires the page-size field's focus-lost check, so its
                    // toast appears before the dialog closes; the counts and sizes are already
                    // stored by the text watchers.
                    View focusView = getCurrentFocus();
                    if (null != focusView) {
                        focusView.clearFocus();
                    }
                    dismiss();

                    // Settings mode saves; print mode starts two independent threads, one per
                    // printer kind, so either can run without the other.
                    if(isSet){
                        //保存设置
                        saveOption(context);

                    }else {
                        //打印执行
                        new Thread(() -> {
                            try {
                                // Runs off the main thread; the header carries ids parsed from
                                // AppUtil strings, so a non-numeric value throws and ends in the
                                // catch toast.
                                if (isBluetoothPrintListenter()) {
                                    PrintTask printTask = new PrintTask();
                                    printTask.setResId(Long.valueOf(AppUtil.ResId));
                                    printTask.setProjectId(Long.valueOf(AppUtil.ProjectId));
                                    printTask.setBookId(Long.valueOf(AppUtil.BookId));
                                    printTask.setUserId(AppUtil.UserId);
                                    printTask.setUserName(AppUtil.UserName);
                                    printTask.setFunId(printId);
                                    printTask.setBluetooth(true);
                                    printTask.setCreateDate(AppUtil.now());
                                    printTask.setUpdateStamp(System.currentTimeMillis());

                                    List<PrintTaskDetailed> taskDetaileds = new ArrayList<>();
                                    // Only checked items become details; each takes its template
                                    // id and count from the item's option and item, and the page
                                    // width from the item, with state 0.
                                    for(PrintSelectItem printSelectItem : bluetoothSelectItems){
                                        if(printSelectItem.getIsSelect()){
                                            PrintTaskDetailed detailed = new PrintTaskDetailed();
                                            detailed.setReportId(printSelectItem.getBluetoothPrinterOption().getReportId());// 模版id
                                            detailed.setPrintNum(printSelectItem.getNum());
                                            detailed.setBeginDate(AppUtil.now());
                                            detailed.setPagetWidth(printSelectItem.getPageSize());
                                            detailed.setState(0);
                                            detailed.setUpdateStamp(System.currentTimeMillis());
                                            taskDetaileds.add(detailed);
                                        }
                                    }

                                    // With no checked Bluetooth item, no task is sent and the
                                    // listener is never called.
                                    if(taskDetaileds.size()>0){
                                        printTask.setDetaileds(taskDetaileds);
                                        getBluetoothPrintListenter().Print(context,printTask);
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(context, TAG, ex);
                            }
                        }).start();

                        new Thread(() -> {
                            try {
                                // Same header as the Bluetooth task, but marked not Bluetooth;
                                // remote details carry a printer id and no page width.
                                if (isRemotePrintListenter()) {
                                    PrintTask printTask = new PrintTask();
                                    printTask.setResId(Long.valueOf(AppUtil.ResId));
                                    printTask.setProjectId(Long.valueOf(AppUtil.ProjectId));
                                    printTask.setBookId(Long.valueOf(AppUtil.BookId));
                                    printTask.setUserId(AppUtil.UserId);
                                    printTask.setUserName(AppUtil.UserName);
                                    printTask.setFunId(printId);
                                    printTask.setBluetooth(false);
                                    printTask.setCreateDate(AppUtil.now());
                                    printTask.setUpdateStamp(System.currentTimeMillis());

                                    List<PrintTaskDetailed> taskDetaileds = new ArrayList<>();
                                    // Printer id and template id both come from the item's remote
                                    // option, which initRemoteData sets for every remote item.
                                    for(PrintSelectItem printSelectItem : remoteSelectItems){
                                        if(printSelectItem.getIsSelect()){
                                            PrintTaskDetailed detailed = new PrintTaskDetailed();
                                            detailed.setPrinterId(printSelectItem.getRemotePrinterOption().getPrinterId());
                                            detailed.setReportId(printSelectItem.getRemotePrinterOption().getReportId());
                                            detailed.setPrintNum(printSelectItem.getNum());
                                            detailed.setBeginDate(AppUtil.now());
                                            detailed.setState(0);
                                            detailed.setUpdateStamp(System.currentTimeMillis());
                                            taskDetaileds.add(detailed);
                                        }
                                    }
                                    // Nothing is sent when no remote row is checked.
                                    if(taskDetaileds.size()>0){
                                        printTask.setDetaileds(taskDetaileds);
                                        getRemotePrintListenter().Print(context,printTask);
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(context, TAG, ex);
                            }
                        }).start();
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(context, TAG, ex);
                }
            });

            // Remote items must be built before createIntenetPrint renders them; Bluetooth items
            // are built and rendered inside createSmallPrint.
            initRemoteData();
            createIntenetPrint();
            createSmallPrint();
        } catch (Exception ex) {
            AppUtil.Toast(context, getString(context, R.string.InitViewFailure), ex);
        }
    }

    /**
     * Settings mode shows the print-settings title, print mode the print title; the confirm label
     * follows the same rule.
     */
    public String getTitleTxt() {
        if(isSet)
            return context.getString(R.string.txt_printsetting);
        else
            return context.getString(R.string.txt_print);
    }

    public String getCancelTxt() {
        return context.getString(R.string.txt_cancel);
    }

    public String getConfirmTxt() {
        if(isSet)
            return context.getString(R.string.txt_confirm);
        else
            return context.getString(R.string.txt_print);
    }

    /**
     * Builds one PrintSelectItem per remote printer, restoring its saved option when one exists
     * and otherwise making an unchecked default with one copy.
     */
    private void initRemoteData() {
        try {
            if (printDevices == null) {
                return;
            }
            for (PrintDevices printDevice : printDevices) {
                PrintSelectItem printSelectItem = new PrintSelectItem();
                //打印机名称
                printSelectItem.setTicket(false);
                printSelectItem.setPrintDeviceName(printDevice.getName());
                printSelectItem.setPrintDevices(printDevice);
        
                //设置默认远程模版
                Long printerId = printDevice.getId();
                // A saved option for this printer id means its template, count and checked state
                // are restored.
                if (printerTemplateMap.containsKey(printerId)) {
                    //根据已选的远程option设置对应的数据到selectItem
                    RemotePrinterOption option = printerOptionMap.get(printerId);
                    if(option != null){
                        printSelectItem.setRemotePrinterOption(option);
                        printSelectItem.setNum(option.getNum());
                    }
                    
                    //根据远程模版id，查询模版对象信息，取模版名称设置显示
                    Long reportId = printerTemplateMap.get(printerId);
                    PrintTemplate printTemplate = null;
                    String tempName = "";
                    // A saved template id that is not among the given templates leaves the item
                    // without a template and with no template name.
                    if (templateMap.containsKey(reportId)) {
                        printTemplate = templateMap.get(reportId);
                        tempName = printTemplate.getName();
                    }

                    //保存已选的模版到selectItem
                    if(printTemplate != null) {
                        printSelectItem.setPrintTemplate(printTemplate);
                    }

                    if (StringUtil.isNotEmpty(tempName)) {
                        printSelectItem.setTemplateName(tempName);
                    }

                    //设置此打印机是否已被勾选使用
                    Boolean isSelect = option.getUsable();
                    // A saved option with no usable flag counts as checked; for example, usable
                    // null gives a checked row, usable false an unchecked one.
                    if (isSelect == null)  isSelect = true;
                    printSelectItem.setSelect(isSelect);
                } else {

                    //没有已保存的选项，新建一个默认选项
                    RemotePrinterOption remotePrinterOption = new RemotePrinterOption();
                    // New default for an unsaved printer: one copy, with book, function, printer,
                    // resource and user ids filled in so it can be saved as it is.
                    remotePrinterOption.setNum(1);
                    remotePrinterOption.setBookId(Long.valueOf(AppUtil.BookId));
                    remotePrinterOption.setFunId(printId);
                    remotePrinterOption.setPrinterId(printDevice.getId());
                    remotePrinterOption.setResId(Long.valueOf(AppUtil.ResId));
                    remotePrinterOption.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
                    // The default is appended to the caller's list too, so later readers of
                    // remotePrinterOptions see it.
                    if (remotePrinterOptions != null) {
                        remotePrinterOptions.add(remotePrinterOption);
                    }


                    //将最后一个非小票模版作为该打印机的默认选项
                    if (printTemplates != null && printTemplates.size() > 0) {
                        // The loop does not stop, so each non-ticket template overwrites the
                        // previous one and the last one in the list wins; with templates
                        // A(ticket), B, C the default is C.
                        for (PrintTemplate printTemplate : printTemplates) {
                            if(!printTemplate.getTicket()){
                                remotePrinterOption.setReportId(printTemplate.getId());
                                printSelectItem.setTemplateName(printTemplate.getName());
                                printSelectItem.setPrintTemplate(printTemplate);

                            }
                        }
                    }

                    //默认不勾选，份数为1
                    printSelectItem.setRemotePrinterOption(remotePrinterOption);
                    // A fresh default starts unchecked, so it is neither printed nor marked usable
                    // until the user ticks it.
                    printSelectItem.setSelect(false);
                    printSelectItem.setNum(1);
                }

                remoteSelectItems.add(printSelectItem);
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getString(context, R.string.InitIntentDataFailure), ex);
        }
    }

    /**
     * Adds one section under the remote-print heading and one row per remote item; the section is
     * added even when there are no remote printers.
     */
    private void createIntenetPrint() {
        try {
            if (remoteSelectItems == null) {
                return;
            }

            // Passing a null parent inflates the section layout without attaching it, and addView
            // then places it in the dialog's content area.
            View customerView = inflater.inflate(R.layout.print_setting_list_view, null);
            settingContent.addView(customerView);
            TextView deviceTitle = (TextView) customerView.findViewById(R.id.setting_title);
            deviceTitle.setText(this.context.getString(R.string.txt_remoteprint));
            LinearLayout container = (LinearLayout) customerView.findViewById(R.id.device_content);
            for (PrintSelectItem printSelectItem : remoteSelectItems) {
                createItemView(container, printSelectItem, printSelectItem.getTicket());
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getString(context, R.string.CreateIntenetPrintFailure), ex);
        }
    }

    /**
     * With a null device list nothing is added, not even the built-in printer row; the section
     * heading appears only when at least one Bluetooth item exists.
     */
    private void createSmallPrint() {
        try {
            if (bluetoothDevices == null) {
                return;
            }

            /***********************************手动处理内置打印***********************************************/
            if ("SUNMI".equalsIgnoreCase(AppUtil.getMachineBuild())
                    && SunmiPrintHelper.getInstance().hasPrinter()) {
                // Adds a built-in printer row ahead of the paired devices when the build check and
                // the helper both find one; its address key "Sunmi-Printer" is what saved options
                // must match, and it has no BluetoothDevice.
                createBluetoothItem(getString(this.context, R.string.InBuildPrinter), "Sunmi-Printer", null);
            }
             
            // Each paired device is keyed by its hardware address, which is matched against saved
            // options in createBluetoothItem.
            for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                createBluetoothItem(bluetoothDevice.getName(), bluetoothDevice.getAddress(), bluetoothDevice);
            }
            
            // The null check on bluetoothSelectItems never fails since the field is initialised at
            // declaration; only the size test decides whether the section is shown.
            if (bluetoothSelectItems != null && bluetoothSelectItems.size() > 0) {

                View customerView = inflater.inflate(R.layout.print_setting_list_view, null);
                settingContent.addView(customerView);
                TextView deviceTitle = (TextView) customerView.findViewById(R.id.setting_title);
                deviceTitle.setText(this.context.getString(R.string.txt_bluetoothprint));
                LinearLayout container = (LinearLayout) customerView.findViewById(R.id.device_content);
                for (PrintSelectItem printSelectItem : bluetoothSelectItems) {
                    createItemView(container, printSelectItem, printSelectItem.getTicket());
                }
            }
            
        } catch (Exception ex) {
            AppUtil.Toast(context, getString(context, R.string.CreateSmallPrintFailure), ex);
        }
    }

    /**
     * 创建蓝牙项
     *  @param name
     * @param address
     * @param device*/
    private void createBluetoothItem(String name, String address, BluetoothDevice device) {
        // Builds the item for one Bluetooth target: restores the first saved option whose device
        // string equals the address, or creates an unchecked default and appends it to
        // bluetoothPrinterOptions.
        PrintSelectItem printSelectItem = new PrintSelectItem();
        printSelectItem.setTicket(true);
        printSelectItem.setSmallDeviceName(name);
        printSelectItem.setSmallDeviec(device);
        printSelectItem.setNum(1);
        boolean isExist = false;
        //蓝牙打印机默认使用纸张大小为58mm
        Integer pageSize = 58;
        // Linear search; with duplicate saved options for one address only the first is used.
        if (bluetoothPrinterOptions != null && bluetoothPrinterOptions.size() > 0) {
            for (BluetoothPrinterOption bluetoothPrinterOption : bluetoothPrinterOptions) {
                // The address must be non-null here, since equals is called on it.
                if (address.equals(bluetoothPrinterOption.getBluetoothDevice())) {
                    Boolean isSelect = bluetoothPrinterOption.getUsable();
                    if(isSelect == null)  isSelect = true;
                    printSelectItem.setSelect(isSelect);
                    // An unknown saved template id yields a null template and leaves the template
                    // name unset.
                    printSelectItem.setPrintTemplate(templateMap.get(bluetoothPrinterOption.getReportId()));
                    if(templateMap.get(bluetoothPrinterOption.getReportId())!=null)
                        printSelectItem.setTemplateName(templateMap.get(bluetoothPrinterOption.getReportId()).getName());
                    printSelectItem.setNum(bluetoothPrinterOption.getNum());
                    //设置纸张大小
                    printSelectItem.setBluetoothPrinterOption(bluetoothPrinterOption);
                    // A saved option with no page size falls back to 58 mm; a saved 80 stays 80.
                    if(bluetoothPrinterOption.getPagesize()== null){
                        printSelectItem.setPageSize(pageSize);
                    }else {
                        printSelectItem.setPageSize(bluetoothPrinterOption.getPagesize());
                    }


                    isExist = true;
                    break;
                }
            }
        }else {
            // Creates an empty option list when none was given, so the defaults added below have
            // somewhere to go and are written to the cache on save.
            bluetoothPrinterOptions = new ArrayList<BluetoothPrinterOption>();
            isExist = false;
        }

        // A new default: one copy, 58 mm paper, unchecked, tied to this address, function, book,
        // user and resource.
        if (isExist == false) {
            BluetoothPrinterOption bluetoothPrinterOption = new BluetoothPrinterOption();
            bluetoothPrinterOption.setBluetoothDevice(address);
            bluetoothPrinterOption.setBookId(Long.valueOf(AppUtil.BookId));
            bluetoothPrinterOption.setFunId(printId);
            bluetoothPrinterOption.setNum(1);
            bluetoothPrinterOption.setPagesize(pageSize);
            bluetoothPrinterOption.setUserId(Long.valueOf(CacheUtil.getCurrentErpUser().getUserId()));
            bluetoothPrinterOption.setResId(Long.valueOf(AppUtil.ResId));
            printSelectItem.setBluetoothPrinterOption(bluetoothPrinterOption);
            printSelectItem.setSelect(false);

            //将第一个小票模版作为该蓝牙打印机的默认选项
            if (printTemplates != null && printTemplates.size() > 0) {
                // Unlike remote printers, the loop breaks, so the first ticket template becomes
                // the default.
                for (PrintTemplate printTemplate : printTemplates) {
                    if(printTemplate.getTicket()){
                        bluetoothPrinterOption.setReportId(printTemplate.getId());
                        printSelectItem.setPrintTemplate(printTemplate);
                        printSelectItem.setTemplateName(printTemplate.getName());
                        break;
                    }
                }
            }
            printSelectItem.setNum(bluetoothPrinterOption.getNum());
            // The option list is shared, so this default is saved together with restored options
            // when confirm runs in settings mode.
            bluetoothPrinterOptions.add(bluetoothPrinterOption);
        }
        // Each call adds one row, so the built-in printer plus N paired devices give N+1 Bluetooth
        // rows.
        bluetoothSelectItems.add(printSelectItem);
    }

    /**
     * Builds one row: a check box, a toggle that expands template, count and (for Bluetooth) page
     * size, and inputs that write straight into printSelectItem and its option.
     */
    private void createItemView(ViewGroup parentContainer, PrintSelectItem printSelectItem, boolean isBlueTooth) {
        try {
            View customerView = inflater.inflate(R.layout.print_setting_list_item, null);
            parentContainer.addView(customerView);

            CheckBox selector = (CheckBox) customerView.findViewById(R.id.select_button);
            TextView name = (TextView) customerView.findViewById(R.id.device_name);
            ImageView detail = (ImageView) customerView.findViewById(R.id.device_detail);

            RelativeLayout templateLayout = (RelativeLayout) customerView.findViewById(R.id.Template_Layout);
            RelativeLayout numLayout = (RelativeLayout) customerView.findViewById(R.id.Num_Layout);

            RelativeLayout pageSizeLayout = (RelativeLayout) customerView.findViewById(R.id.PageSize_Layout);
            EditText templateName = (EditText) customerView.findViewById(R.id.templateName);
            ImageView templateIcon = (ImageView) customerView.findViewById(R.id.template_image);


            EditText num = (EditText) customerView.findViewById(R.id.numName);
            ImageView reduceImage = (ImageView) customerView.findViewById(R.id.reduce_button);
            ImageView addImage = (ImageView) customerView.findViewById(R.id.add_button);

            EditText pageSizenum = (EditText) customerView.findViewById(R.id.pageSize_input);

            // Only Bluetooth rows fill the page-size field; remote rows keep the field but never
            // show its layout.
            if (isBlueTooth) {
                name.setText(printSelectItem.getSmallDeviceName());
                pageSizenum.setText(printSelectItem.getPageSize().toString());
                pageSizenum.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                name.setText(printSelectItem.getPrintDeviceName());
            }
            templateName.setText(printSelectItem.getTemplateName());
            num.setText(printSelectItem.getNum().toString());
            num.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The detail arrow is shown for rows that start checked; unchecking hides it and
            // collapses all three sub-layouts.
            selector.setChecked(printSelectItem.getIsSelect());
            if (selector.isChecked()) {
                detail.setVisibility(View.VISIBLE);
            }
            // The check box is the only place the item's selected flag changes after construction,
            // and the print threads read that flag.
            selector.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                if (isChecked) {
                    detail.setVisibility(View.VISIBLE);
                   }
                else {
                    detail.setVisibility(View.INVISIBLE);
                    templateLayout.setVisibility(View.GONE);
                    numLayout.setVisibility(View.GONE);
                    pageSizeLayout.setVisibility(View.GONE);
                    detail.setBackgroundResource(R.drawable.icon_zhankai);
                    }
                printSelectItem.setSelect(isChecked);
            });

            // The two visibility tests move together, so the arrow toggles between fully expanded
            // and fully collapsed; a mixed state makes a click do nothing.
            detail.setOnClickListener((v) -> {
                if ((templateLayout.getVisibility() == View.GONE) && (numLayout.getVisibility() == View.GONE)) {
                    templateLayout.setVisibility(View.VISIBLE);
                    numLayout.setVisibility(View.VISIBLE);
                    //蓝牙打印机的设置界面中，多设置一项纸张大小
                    if(isBlueTooth)
                        pageSizeLayout.setVisibility(View.VISIBLE);
                    detail.setBackgroundResource(R.drawable.icon_shouqi);
                } else if ((templateLayout.getVisibility() == View.VISIBLE) && (numLayout.getVisibility() == View.VISIBLE)) {
                    templateLayout.setVisibility(View.GONE);
                    numLayout.setVisibility(View.GONE);
                    if(isBlueTooth)
                        pageSizeLayout.setVisibility(View.GONE);
                    detail.setBackgroundResource(R.drawable.icon_zhankai);
                }

            });

            // The menu is built once per row, so the template list it offers is fixed at this
            // moment.
            PopupMenu popupMenu = createPopupMenu(templateIcon, printSelectItem, templateName);
            templateIcon.setOnClickListener(view -> {
                popupMenu.show();
            });

            //为打印机构建一个TextWatcher--NumberWatcher，重写了这个Watcher的beforeTextChanged、onTextChanged、afterTextChanged，主要用于输入数字越界的处理
            TextWatcher NumberWatcher = new TextWatcher() {
                //oldNum用于记录数字越界之前的数字
                Integer oldNum = null;
                boolean overNum = false;
                // Stores the value before the edit so afterTextChanged can restore it; an empty
                // old text gives 0, and text that is not an integer throws and only shows a toast.
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    try{
                    overNum = false;
                    if (StringUtil.isNotEmpty(s.toString())) {
                        oldNum = Integer.valueOf(s.toString());
                     }
                    else if(StringUtil.isEmpty(s.toString()) || s.toString().equalsIgnoreCase("null")){
                            oldNum=0;
                        }

                    }catch (Exception ex) {
                        AppUtil.Toast(context, getString(context, R.string.BeforeTextChangedFailure), ex);
                    }
                }
                // Flags empty text or a value above 999; for example "1000" is flagged while "999"
                // is not.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                    //判断输入的是否为空或者输入的数字超过999
                    if (StringUtil.isEmpty(s.toString())) {
                        overNum = true;
                    } else if (StringUtil.isNotEmpty(s.toString()) && Double.valueOf(s.toString()) > 999) {
                        overNum = true;
                    }

                   }catch (Exception ex) {
                        AppUtil.Toast(context, getString(context, R.string.OnTextChangedFailure), ex);
                    }
                }

                // On a flagged edit the old value is written back to the item, both options and
                // the field; typing a fourth digit into "999" restores "999", and deleting the
                // last digit of "5" brings back "5".
                @Override
                public void afterTextChanged(Editable s) {
                    try{
                    if (overNum == true) {
                        overNum = false;
                        //如果不处于有效范围，就恢复成数字越界之前输入的数据
                        printSelectItem.setNum(oldNum);

                        //判断打印机存在情况，对谁做出修改
                        if(printSelectItem.getRemotePrinterOption()!=null)
                            printSelectItem.getRemotePrinterOption().setNum(oldNum);
                        if(printSelectItem.getBluetoothPrinterOption()!=null)
                            printSelectItem.getBluetoothPrinterOption().setNum(oldNum);
                        // setText re-enters this watcher with an in-range value, so the restore
                        // path settles after one extra pass; the cursor is then placed at the end.
                        num.setText(oldNum.toString());
                        num.setSelection(num.getText().length());

                    } else {
                        //如果处于有效范围，就改变原数据，使用现在的新数据，
                        printSelectItem.setNum(Integer.valueOf(s.toString()));
                        if(printSelectItem.getRemotePrinterOption()!=null)
                            printSelectItem.getRemotePrinterOption().setNum(Integer.valueOf(s.toString()));
                        if(printSelectItem.getBluetoothPrinterOption()!=null)
                            printSelectItem.getBluetoothPrinterOption().setNum(Integer.valueOf(s.toString()));
                    }
                    }catch (Exception ex) {
                        AppUtil.Toast(context, getString(context, R.string.AfterTextChangedFailure), ex);
                    }
                }


            };
            //用NumberWatcher给打印机的num进行监听
            num.addTextChangedListener(NumberWatcher);

            // Decrements only while the count is above 1, so the button never goes below 1;
            // setText also passes through the watcher, which stores the same value.
            reduceImage.setOnClickListener((v) -> {
                try {
                    if(num.getText()!=null && Integer.valueOf(num.getText().toString())>1 ){
                        Integer temp = Integer.valueOf(num.getText().toString())-1;
                        num.setText(String.valueOf(temp));
                        printSelectItem.setNum(temp);
                        if(printSelectItem.getBluetoothPrinterOption()!=null)
                            printSelectItem.getBluetoothPrinterOption().setNum(temp);
                        if(printSelectItem.getRemotePrinterOption()!=null)
                            printSelectItem.getRemotePrinterOption().setNum(temp);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(context, getString(context, R.string.ReduceFailure), ex);
                }
            });

            // Increments only below 999, matching the watcher's upper bound; the Bluetooth option
            // gets the new count through the watcher triggered by setText.
            addImage.setOnClickListener((v) -> {
                try {
                    if(num.getText()!=null && Integer.valueOf(num.getText().toString())<999 ){
                        Integer temp = Integer.valueOf(num.getText().toString())+1;
                        num.setText(String.valueOf(temp));
                        printSelectItem.setNum(temp);
                        if(printSelectItem.getRemotePrinterOption()!=null)
                            printSelectItem.getRemotePrinterOption().setNum(temp);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(context, getString(context, R.string.AddFailure), ex);
                }
            });

            //与前面的numberWatcher类似，除了检测纸张大小是否正确，还检测是否为空，并且监听输入是否在58-inf内
            TextWatcher pageSizeWatcher = new TextWatcher() {

                // Same pattern as the count watcher but with a lower bound of 58 and no upper
                // bound.
                Integer oldNum = null;
                boolean overNum = false;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The old value is raised to at least 58, so an old text of "5" restores as 58
                    // while "60" restores as 60.
                    try{
                        overNum = false;
                        if (StringUtil.isNotEmpty(s.toString())) {
                            if(Integer.valueOf(s.toString())<58)
                                oldNum = 58;
                            else
                                oldNum = Integer.valueOf(s.toString());
                        }
                        else if(StringUtil.isEmpty(s.toString()) || s.toString().equalsIgnoreCase("null")){
                            oldNum=58;
                        }

                    }catch (Exception ex) {
                        AppUtil.Toast(context, getString(context, R.string.BeforeTextChangedFailure), ex);
                    }
                }
                // Empty text or a value under 58 is flagged; "57" is flagged, "58" is not.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        //判断输入的是否为空或者输入的数字在58~inf之间
                        if (StringUtil.isEmpty(s.toString())) {
                            overNum = true;
                        } else if (StringUtil.isNotEmpty(s.toString()) && Double.valueOf(s.toString()) < 58) {
                            overNum = true;
                        }

                    }catch (Exception ex) {
                        AppUtil.Toast(context, getString(context, R.string.OnTextChangedFailure), ex);
                    }
                }

                // Unlike the count watcher, a flagged edit does not rewrite the field, so the box
                // can show "5" while the item and option hold the restored width; the focus-lost
                // toast warns about this.
                @Override
                public void afterTextChanged(Editable s) {
                    try{
                        if (overNum == true) {
                            overNum = false;
                            printSelectItem.setPageSize(oldNum);
                            if(printSelectItem.getBluetoothPrinterOption()!=null)
                                printSelectItem.getBluetoothPrinterOption().setPagesize(oldNum);
                        } else {
                            //如果处于有效范围，就改变原数据，使用现在的新数据，
                            printSelectItem.setPageSize(Integer.valueOf(s.toString()));
                            if(printSelectItem.getBluetoothPrinterOption()!=null)
                                printSelectItem.getBluetoothPrinterOption().setPagesize(Integer.valueOf(s.toString()));
                        }
                    }catch (Exception ex) {
                        AppUtil.Toast(context, getString(context, R.string.AfterTextChangedFailure), ex);
                    }
                }
            };

            //对蓝牙打印机的界面输入纸张大小进行监听，并且进行离焦有效性判定
            pageSizenum.addTextChangedListener(pageSizeWatcher);
            // Runs when the field loses focus, including through the confirm handler's clearFocus;
            // it only warns and changes no value.
            pageSizenum.setOnFocusChangeListener((v,hasFocus)->{
                if(!hasFocus ){
                    String inputInfo = pageSizenum.getText().toString();
                    if(StringUtil.isEmpty(inputInfo)){
                        AppUtil.Toast(context, "PageInput Failure:", "纸张大小不能为空，将自动使用默认值");
                    }else if(58  > Integer.valueOf(inputInfo)){
                        AppUtil.Toast(context, "PageInput Failure:", "纸张大小不能小于58mm，将自动使用默认值");
                    }


                }
            });

        } catch (Exception ex) {
            AppUtil.Toast(context, getString(context, R.string.CreateItemViewFailure), ex);
        }
    }

    /**
     * The menu is anchored to the template text; the trigger icon only opens it from the caller's
     * click listener.
     */
    private PopupMenu createPopupMenu(ImageView trigger, PrintSelectItem printSelectItem, TextView templateText) {

        PopupMenu popupMenu = new PopupMenu(context, templateText);
        try {
            Menu menu = popupMenu.getMenu();
            // Lists only templates whose ticket flag matches the row's kind, with ids starting at
            // 1 and order following the template list.
            int i = 0;
            for (PrintTemplate printTemplate : printTemplates) {
                // getTicket is compared with ==, which for Boolean objects compares references
                // rather than values; selecting from the result goes by name.
                if ( printTemplate.getTicket() == printSelectItem.getTicket() ) {
                    menu.add(0, i + 1, i, printTemplate.getName());
                    i++;
                }
            }
            // The chosen title is shown and stored at once; the template and report id are then
            // looked up by name across all templates.
            popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
                templateText.setText(item.getTitle());
                printSelectItem.setTemplateName(item.getTitle().toString());

                // The loop does not break, so if two templates share a name each match is applied
                // in turn and the last one in the list wins.
                for(PrintTemplate printTemplate : printTemplates){
                    if(printTemplate.getName().equals(item.getTitle().toString())){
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
        } catch (Exception ex) {
            AppUtil.Toast(context, getString(context, R.string.CreatePopupMenuFailure), ex);
        }
        return popupMenu;
    }

    /**
     * Sends every remote item's option, checked or not, as one parameter for this function id,
     * then caches the Bluetooth options locally whether or not any remote printers exist.
     */
    private void saveOption(Context context) {
        if (remoteSelectItems != null && remoteSelectItems.size() > 0) {
            List<RemotePrinterOption> options = new ArrayList<RemotePrinterOption>();
            for (PrintSelectItem printSelectItem : remoteSelectItems) {
                if (printSelectItem.getRemotePrinterOption() != null) {
                    options.add(printSelectItem.getRemotePrinterOption());
                }
            }
            // The request is skipped when no remote option was collected, which cannot happen for
            // a non-empty item list since every remote item has one.
            if (options.size() > 0) {
                RemotePrinterOptionParam printOption = new RemotePrinterOptionParam();
                printOption.setFunId(printId);
                printOption.setAppPrintOptions(options);
                
                saveOption(context, printOption);
            }
        }
        // Runs right after the request is queued, not after it completes.
        CacheUtil.writeData(bluetoothPrinterOptions); 
    }

    /**
     * Sends the content to the print-option save address and, on success, caches the option list
     * the server returns.
     */
    private void saveOption(Context context,Object content) {
        HttpOnNextListener<BaseResultEntity> listener = new HttpOnNextListener<BaseResultEntity>() {

            @Override
            public void onNext(BaseResultEntity subjects) {
                // Only result code 1 counts as success; any other code, a null result or an error
                // leaves the cache untouched.
                if (subjects != null && subjects.getCode() == 1) {
                    try {
                        // A content of "[]" means nothing to cache; otherwise the JSON is parsed
                        // into a list of remote options with Gson's type token.
                        if (subjects.getContent() != null && !subjects.getContent().toString().equals("[]")) {
                            List<RemotePrinterOption> printerOptions = (List<RemotePrinterOption>) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<RemotePrinterOption>>() {
                            }.getType());
                            if (printerOptions != null && printerOptions.size() > 0) {
                                CacheUtil.writeData(printerOptions);
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(context, PrintSettingDialog.this.getString("saveOption"), ex);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        };
        // The request address comes from a string resource, so it can change per build variant or
        // locale without code changes.
        SendMsg(context, listener, context.getString(R.string.printoptionSave), content);
    }

    /**
     * Convenience form for requests that carry no body.
     */
    private void SendMsg(Context context, HttpOnNextListener listener, String url) {
        SendMsg(context, listener, url, null);
    }

    /**
     * Builds a WebApi with the listener and address and hands it to the shared ApiManager; the
     * body is attached only when non-null.
     */
    private void SendMsg(Context context, HttpOnNextListener listener, String url, Object content) {
        // An empty address throws instead of queuing a request with no target.
        if(StringUtil.isEmpty(url)) throw new RuntimeException("访问路径不能为空！");
        WebApi webApi = new WebApi(listener, context);
        webApi.setUrl(url);
        if(content != null)
            webApi.setContent(content);
        ApiManager.getInstance().sendMsg(webApi);
    }

    /**
     * Builds the toast label for a failure from a string resource, such as "PrintSettingDialog_"
     * followed by the text; with a null context the plain tag is used.
     */
    private String getString(Context context,Integer i){
        if(context != null) return getString(context.getString(i));
        return TAG;
    }

    /**
     * An empty or null name gives the tag alone, so every label begins with the dialog's tag.
     */
    private String getString(String funName){
        if(StringUtil.isNotEmpty(funName))
            return TAG+ "_" + funName;
        return TAG;
    }
}
