/*
 * Holds one selectable print entry that links printer options, a device, a template and the report
 * to print. Selecting it through setSelect also updates the attached Bluetooth and remote printer
 * options.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.zalvodex.app.gridDraw.GridSendItem;
import com.zalvodex.app.print.RemotePrinterOption;

import lombok.Data;

@Data
public class PrintSelectItem {
    private Boolean isSelect = false;
    private RemotePrinterOption remotePrinterOption;
    private BluetoothPrinterOption bluetoothPrinterOption;
    private String printDeviceName;
    private PrintDevices printDevices;
    private String smallDeviceName;
    private BluetoothDevice smallDeviec;
    private String templateName;
    private PrintTemplate printTemplate;
    private GridSendItem printReport;
    private Integer num;
    private Integer pageSize = 58;
    private Boolean ticket;
    private View view;

    /**
     * Copies the selection into each attached option's usable flag and skips null options.
     * Lombok's generated setter for isSelect only assigns the field.
     */
    public void setSelect(Boolean select) {
        isSelect = select;
        if (bluetoothPrinterOption != null) {
            bluetoothPrinterOption.setUsable(isSelect);
        }
        if (remotePrinterOption != null) {
            remotePrinterOption.setUsable(isSelect);
        }
    }
}
