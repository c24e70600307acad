package com.zalvodex.app.bill;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.DBSystem;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bill entry screen. Master controls hold the header, detail controls hold the current goods line,
 * and the adapter holds the entered lines.
 */
public class BillActivity extends AppCompatActivity {
    ////主界面
    private List<Control> masterControls;

    ////明细表
    private List<Control> detailedControls;
    private Control detailedBatch, detailedBatchSwitch, detailedReplace;
    /**
     * Each *MarkColumn names a goods-row column, and the matching value is the normalised "1"/"0"
     * text that marks the flag as set.
     */
    private String batchValue, batchMarkColumn, produceMarkColumn, produceMarkValue, effectiveMarkColumn, effectiveValue, negatOutMarkColumn, negatOutValue;
    private boolean success;

    SupListViewAdapter supListViewAdapter;

    private Object getEffectDay(String formula, BillItem billItem, SaveBillParameter parameter) throws Exception {
        Pattern p = Pattern.compile("(?<=\\[)([^\\[\\]]+)(?=\\])");
        Pattern p1 = Pattern.compile("(?<=\\{)([^\\{\\}]+)(?=\\})");
        Matcher m = p.matcher(formula);
        Matcher m1 = p1.matcher(formula);
        List<String> columnList = new ArrayList<>();
        List<String> systemList = new ArrayList<>();
        while (m.find()) {
            if (StringUtil.isNotEmpty(m.group()))
                columnList.add(m.group());
        }
        while (m1.find()) {
            if (StringUtil.isNotEmpty(m1.group()))
                systemList.add(m1.group());
        }
        Object val = null, val1 = null;
        // The formula is used only when it names exactly one [column] and one {system value}.
        // Otherwise the master value is returned unadjusted, or null.
        if (columnList.size() == 1 && parameter.getMaster() != null) {
            val = StringUtil.getData(parameter.getMaster(), columnList.get(0));
        }
        if (systemList.size() == 1) {
            val1 = getSystemVal(systemList.get(0), billItem);
        }
        if (val != null && val1 != null) {
            if (val instanceof Date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime((Date) val);
                // The checks run in the order day, month, year and only the first match applies.
                // "day(" is matched before "month(", so a formula naming both adds days. Example:
                // a master date of 2020-01-31 with month( and an offset of 1 gives 2020-02-29,
                // because Calendar clamps to the last day of the month.
                if (formula.toLowerCase().contains("day(")) {
                    // The system value must be an Integer, which means a DB cache entry of type
                    // "Int". Any other type makes this cast throw, and the exception propagates to
                    // the caller.
                    calendar.add(Calendar.DAY_OF_MONTH, (Integer) val1);
                    val = calendar.getTime();
                } else if (formula.toLowerCase().contains("month(")) {
                    calendar.add(Calendar.MONTH, (Integer) val1);
                    val = calendar.getTime();
                } else if (formula.toLowerCase().contains("year(")) {
                    calendar.add(Calendar.YEAR, (Integer) val1);
                    val = calendar.getTime();
                }
            }
        }
        return val;
    }

    private Object getSystemVal(String value, BillItem billItem) {
        Object newValue = null;
        try {
            switch (value) {
                case "当前用户Id":newValue = CacheUtil.getCurrentErpUser().getUserId();break;
                case "当前用户编码":newValue = CacheUtil.getCurrentErpUser().getUserCode();break;
                case "当前用户名称":newValue = CacheUtil.getCurrentErpUser().getUserName();break;
                case "当前机构Id":newValue = CacheUtil.getCurrentErpUser().getShopId();break;
                case "当前机构编码":newValue = CacheUtil.getCurrentErpUser().getShopCode();break;
                case "当前机构名称":newValue = CacheUtil.getCurrentErpUser().getShopName();break;
                // Names other than the fixed current-user and current-organisation keys are looked
                // up in the DB cache. A missing entry falls back to the item's default value.
                default:{
                    DBSystem dbSystem = CacheUtil.getDBCache(value);
                    String dataType = null;
                    if (dbSystem != null) {
                        value = dbSystem.getValue();
                        dataType = dbSystem.getDataType();
                        if (StringUtil.isEmpty(dataType))
                            dataType = "String";
                    } else {
                        value = null;
                    }
                    // The value is non-empty only when a cache entry exists, so dataType is never
                    // null in the switch below. An unlisted dataType, or a Boolean text outside
                    // 0/f/false/1/t/true, yields null.
                    if (StringUtil.isNotEmpty(value)) {
                        switch (dataType) {
                            case "Long":
                                newValue = Long.valueOf(value);
                                break;
                            case "Double":
                                newValue = Double.parseDouble(value);
                                break;
                            case "Int":
                                newValue = Integer.valueOf(value);
                                break;
                            case "String":
                                newValue = value;
                                break;
                            case "Boolean":
                                switch (value) {
                                    case "0":
                                    case "f":
                                    case "false":
                                        newValue = false;
                                        break;
                                    case "1":
                                    case "t":
                                    case "true":
                                        newValue = true;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case "DateTime":
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                newValue = StringUtil.isNotEmpty(value) ? simpleDateFormat.parse(value) : billItem.getDefValue();
                                break;
                        }
                    } else {
                        newValue = billItem.getDefValue();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // Parse errors, a missing current user, or a failed lookup are reported and make this
            // method return null.
            AppUtil.Toast(this, this.getTAG() + " GetSystemVal Failure:", ex);
        }
        return newValue;
    }

    private void getSaveMasterMap(Map saveBillParameterMap, BillItem billItem, SaveBillParameter saveBillParameter) {
        try {
            String name = billItem.getName();
            Object mapValue = null;
            String markName = billItem.getMarkName();
            if (StringUtil.isEmpty(markName))
                markName = "";
            switch (markName) {
                // Creator and maker columns always take the current user's id, whatever value the
                // form holds.
                case "制单人":
                case "创建人": {
                    mapValue = CacheUtil.getCurrentErpUser().getUserId();
                    break;
                }
                default: {
                    mapValue = getSaveValue(billItem, null, null, saveBillParameter);
                    break;
                }
            }
            String dateType = billItem.getDataType();
            if (StringUtil.isNotEmpty(dateType) && StringUtil.isNotEmpty(mapValue)) {
                switch (dateType) {
                    case "String":
                        if (mapValue instanceof Date) {
                            String formatStr = billItem.getValueFormat();
                            if (StringUtil.isEmpty(formatStr))
                                formatStr = "";
                            switch (formatStr) {
                                case "yyyy-MM-dd":
                                case "HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                    if (formatStr.contains(".fff")) {
                                        // SimpleDateFormat uses SSS for milliseconds, so the .fff
                                        // spelling is rewritten before the pattern is built.
                                        // Formats outside this list leave the value unchanged, so
                                        // a Date can stay a Date even when the declared type is
                                        // String.
                                        formatStr = formatStr.replace(".fff", ".SSS");
                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
                                    mapValue = sdf.format(mapValue);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            mapValue = mapValue.toString();
                        }
                        break;
                    case "Int":
                    case "Long":
                        if (StringUtil.isNotEmpty(mapValue))
                            mapValue = Double.valueOf(mapValue.toString()).intValue();
                        break;
                    case "Double":
                    case "Float":
                        if (StringUtil.isNotEmpty(mapValue)) {
                            // Scientific notation is kept as a BigDecimal of the parsed double, so
                            // "1.5E3" becomes 1500 rather than a Double that might print back in
                            // E-notation.
                            if (mapValue.toString().contains("E")) {
                                mapValue = new BigDecimal(Double.parseDouble(mapValue.toString()));
                            } else {
                                mapValue = Double.parseDouble(mapValue.toString());
                            }
                        }
                        break;
                    case "Boolean":
                        if (StringUtil.isNotEmpty(mapValue))
                            mapValue = Boolean.valueOf(mapValue.toString());
                        break;
                    case "DateTime":
                        if (mapValue instanceof String) {
                            String formatStr = billItem.getValueFormat();
                            if (StringUtil.isEmpty(formatStr))
                                formatStr = "";
                            switch (formatStr) {
                                case "yyyy-MM-dd":
                                case "HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                    if (formatStr.contains(".fff")) {
                                        formatStr = formatStr.replace(".fff", ".SSS");
                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
                                    // A ParsePosition-based parse returns null instead of throwing
                                    // on bad text. A failed parse therefore falls through to the
                                    // null/default handling below.
                                    mapValue = sdf.parse(mapValue.toString(), new ParsePosition(0));
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            if (mapValue != null) {
                // An existing key with the raw item name is reused as is. Otherwise the key is the
                // camelCase form of the name with underscores removed.
                if (!saveBillParameterMap.containsKey(name))
                    name = StringUtil.underlineToCamel(billItem.getName(), "_");
                saveBillParameterMap.put(name, mapValue);
            } else if (!"null".equalsIgnoreCase(billItem.getDefValue()) && !billItem.isNotNull()) {
                if ("todaytime".equalsIgnoreCase(billItem.getDefValue())) {
                    Date now = new Date();
                    if (!saveBillParameterMap.containsKey(name))
                        name = StringUtil.underlineToCamel(billItem.getName(), "_");
                    saveBillParameterMap.put(name, now);
                } else if ("\"\"".equalsIgnoreCase(billItem.getDefValue())) {
                    if (!saveBillParameterMap.containsKey(name))
                        name = StringUtil.underlineToCamel(billItem.getName(), "_");
                    saveBillParameterMap.put(name, "");
                }
            } else {
                if (!saveBillParameterMap.containsKey(name))
                    name = StringUtil.underlineToCamel(billItem.getName(), "_");
                saveBillParameterMap.put(name, null);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.GetSaveMasterMapFailure), ex);
        }
    }

    private void getSaveDetailedMap(Map saveGoodMap, Map selectGood, Map contentMap, BillItem billItem) {
        try {
            if (StringUtil.isEmpty(billItem.getControlType())){
                // Only items without a control type are copied from the goods row. Null values add
                // no key.
                Object mapValue = getSaveValue(billItem, selectGood, contentMap, null);
                if (mapValue != null) {
                    String mapName = billItem.getColumnName();
                    if (!saveGoodMap.containsKey(mapName))
                        mapName = StringUtil.underlineToCamel(billItem.getName(), "_");
                    saveGoodMap.put(mapName, mapValue);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.GetSaveDetailedMapFailure), ex);
        }
    }

    private void clearBillGood() {
        try {
            for (Control control : detailedControls) {
                control.clear();
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.ClearBillGoodFailure), ex);
        }
    }

    private void clearBill() {
        try {
            supListViewAdapter.clear();
            for (Control control : masterControls) {
                control.clear();
                control.setCanEdit(true);
            }
            // The adapter and master controls are reset first. Then the new bill is created, and
            // totals are recomputed last so they reflect the emptied list.
            createNewBill();
            SumData();
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.ClearBillFailure), ex);
        }
    }

    public boolean isBatch(Map selectGood) {
        try {
            // A goods row without the batch column is never batch-managed. The batch control is
            // cleared before it is hidden, so a hidden control keeps no value.
            if (!StringUtil.containColumn(selectGood, batchMarkColumn)) {
                if (detailedBatch != null) {
                    AppUtil.setUI(this, context -> {
                        detailedBatch.clear();
                        detailedBatch.getView().setVisibility(View.GONE);
                    });
                }
                return false;
            }
            Object obj = null;
            // A value set on the batch switch control takes priority over the goods row. The row
            // is used only while the switch is empty.
            if (detailedBatchSwitch != null) {
                obj = detailedBatchSwitch.getValue();
                if (obj == null) {
                    obj = StringUtil.getData(selectGood, batchMarkColumn);
                }
            } else {
                obj = StringUtil.getData(selectGood, batchMarkColumn);
            }
            // Boolean, Integer, Long and truthy strings are mapped to "1"/"0" before comparing
            // with batchValue. A null flag, or a flag that matches, leaves the control shown and
            // returns true. So does an exception, because the catch falls through.
            if (obj != null) {
                if (obj instanceof Boolean) {
                    if (obj.equals(true))
                        obj = "1";
                    else
                        obj = "0";
                } else if (obj instanceof Integer) {
                    if (obj.equals(1))
                        obj = "1";
                    else
                        obj = "0";
                } else if (obj instanceof Long) {
                    if (obj.equals(1L))
                        obj = "1";
                    else
                        obj = "0";
                } else if (obj instanceof String) {
                    if (String.valueOf(obj).equalsIgnoreCase("t")
                            || String.valueOf(obj).equalsIgnoreCase("true")
                            || String.valueOf(obj).equalsIgnoreCase("1"))
                        obj = "1";
                    else
                        obj = "0";
                }
                if (!obj.equals(batchValue)) {
                    if (detailedBatch != null) {
                        AppUtil.setUI(this, context -> {
                            detailedBatch.clear();
                            detailedBatch.getView().setVisibility(View.GONE);
                        });
                    }
                    return false;
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsBatchFailure), ex);
        }
        if (detailedBatch != null) {
            AppUtil.setUI(this, context -> {
                detailedBatch.getView().setVisibility(View.VISIBLE);
            });
        }
        return true;
    }

    public boolean isProduce(Map selectGood) {
        try {
            if (StringUtil.containColumn(selectGood, produceMarkColumn)) {
                Object obj = StringUtil.getData(selectGood, produceMarkColumn);
                if (obj != null) {
                    if (obj instanceof Boolean) {
                        if (obj.equals(true))
                            obj = "1";
                        else
                            obj = "0";
                    } else if (obj instanceof Integer) {
                        if (obj.equals(1))
                            obj = "1";
                        else
                            obj = "0";
                    } else if (obj instanceof String) {
                        if (String.valueOf(obj).equalsIgnoreCase("t")
                                || String.valueOf(obj).equalsIgnoreCase("true")
                                || String.valueOf(obj).equalsIgnoreCase("1"))
                            obj = "1";
                        else
                            obj = "0";
                    }
                    if (obj.equals(produceMarkValue)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsProduceFailure), ex);
        }
        // If the production flag does not match, the result falls back to isBatch, which also
        // shows or hides the batch control. Only Boolean, Integer and String flags are mapped to
        // "1"/"0" here.
        return isBatch(selectGood);
    }

    public boolean isEffective(Map selectGood) {
        try {
            if (StringUtil.containColumn(selectGood, effectiveMarkColumn)) {
                Object obj = StringUtil.getData(selectGood, effectiveMarkColumn);
                if (obj != null) {
                    if (obj instanceof Boolean) {
                        if (obj.equals(true))
                            obj = "1";
                        else
                            obj = "0";
                    } else if (obj instanceof Integer) {
                        if (obj.equals(1))
                            obj = "1";
                        else
                            obj = "0";
                    } else if (obj instanceof String) {
                        if (String.valueOf(obj).equalsIgnoreCase("t")
                                || String.valueOf(obj).equalsIgnoreCase("true")
                                || String.valueOf(obj).equalsIgnoreCase("1"))
                            obj = "1";
                        else
                            obj = "0";
                    }
                    if (obj.equals(effectiveValue)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsEffectiveFailure), ex);
        }
        // Non-matching rows fall back to isBatch, with the same visibility side effect.
        return isBatch(selectGood);
    }

    private boolean isReplace(Map selectGood) {
        try {
            if (detailedReplace != null) {
                Object value;
                // With a goods row, the flag is read from the row column bound to the replace
                // control. Without one, it is read from the control's current value. The flag
                // counts only when it maps to "1".
                if (selectGood != null) {
                    value = StringUtil.getData(selectGood, detailedReplace.getColumn());
                }else
                    value=detailedReplace.getValue();
                if (value != null) {
                    if (value instanceof Boolean) {
                        if (value.equals(true))
                            value = "1";
                        else
                            value = "0";
                    } else if (value instanceof Integer) {
                        if (value.equals(1))
                            value = "1";
                        else
                            value = "0";
                    } else if (value instanceof String) {
                        if (String.valueOf(value).toLowerCase().equals("t")
                                || String.valueOf(value).toLowerCase().equals("true")
                                || String.valueOf(value).equals("1"))
                            value = "1";
                        else
                            value = "0";
                    }
                    if (value.equals("1")) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsReplaceFailure), ex);
        }
        return false;
    }

    public boolean isNegatOut(Map selectGood) {
        try {
            if (StringUtil.containColumn(selectGood, negatOutMarkColumn)) {
                Object value = StringUtil.getData(selectGood, negatOutMarkColumn);
                Object newobj = negatOutValue;
                // A missing flag value never allows negative outbound stock.
                if (value == null)
                    return false;
                if (value instanceof Boolean) {
                    if (value.equals(true))
                        value = "1";
                    else
                        value = "0";
                } else if (value instanceof Integer) {
                    // Numeric flags are compared after parsing negatOutValue to the same type, so
                    // a configured "01" matches 1. Text that is not a number throws, which ends in
                    // false. String flags are compared exactly and case-sensitively.
                    newobj = Integer.valueOf(negatOutValue);
                } else if (value instanceof Long) {
                    newobj = Long.valueOf(negatOutValue);
                }
                if (value.toString().equals(newobj.toString()))
                    return true;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsOutFailure), ex);
        }
        return false;
    }

    private void setSelectGood(boolean isLocScanCode, Map selectGood) {
        try {
            if (detailedControls != null) {
                // Detail controls are filled from index 0. Stock is fetched only in the callback,
                // after the fill has run.
                setControl(detailedControls, selectGood, 0, isLocScanCode, (control, obj, isSuccess) -> {
                    getStore(isLocScanCode, selectGood);
                });
            }
        } catch (Exception ex) {
            // On failure, the barcode step is marked complete before the error is reported.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, this.getTAG() + getString(R.string.SetSelectGoodFailure), ex);
        }
    }

}
