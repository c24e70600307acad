/*
 * Exports a list of objects to an .xls sheet with the jxl library, and reads such a sheet back
 * into objects. Each object maps to a row and each declared field to a column by position. Only
 * String and ExcelItem fields carry text. On API 24 and above, both directions apply the same
 * FileUtil.getOrderedField reordering, so the columns written from a class line up with the fields
 * read back into it. All written cells share one lazily built Arial format, whose font, format and
 * size can be replaced through the static setters.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.os.Build;

import com.zalvodex.app.core.form.ExcelItem;
import com.zalvodex.app.core.form.MergeItem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelUtil {

    /**
     * 字体
     **/
    private static WritableFont deArialfont;

    /**
     * 单元格格式
     **/
    private static WritableCellFormat deArialformat;

    /**
     * 默认字体大小
     **/
    private static int defFontSize = 10;


    /**
     * 设置Excel样式
     */
    private static void format() {

        // Each piece is built only while it is still null, so a font or format set through the
        // setters wins. For the same reason, setDefFontSize() only matters before the font is
        // first created.
        try {
            if (deArialfont == null) {
                deArialfont = new WritableFont(WritableFont.ARIAL, defFontSize);
            }
            if (deArialformat == null) {
                deArialformat = new WritableCellFormat(deArialfont);
                // 设置单元格的文字格式 水平居中对齐
                deArialformat.setAlignment(Alignment.CENTRE);
                deArialformat.setVerticalAlignment(VerticalAlignment.CENTRE);
                deArialformat.setBorder(Border.ALL, BorderLineStyle.THIN);//设置边框
            }
        } catch (WriteException e) {
            e.printStackTrace();
        }

    }

    /**
     * These overloads pass null for the merge list and/or the listener; without a listener, the
     * result is reported by toast.
     */
    public static <T> void writeObjListToExcel(Context context, List<T> objList, String fileName) {
        writeObjListToExcel(context, objList, null, fileName, null);
    }

    public static <T> void writeObjListToExcel(Context context, List<T> objList, String fileName, final ExportListener exportListener) {
        writeObjListToExcel(context, objList, null, fileName, exportListener);
    }

    public static <T> void writeObjListToExcel(Context context, List<T> objList, List<MergeItem> mergeList, String fileName, final ExportListener exportListener) {
        // A null or empty list writes no file and triggers neither the listener nor a toast.
        if (objList != null && objList.size() > 0) {
            WritableWorkbook writeBook = null;
            format();
            try {
                File file = new File(fileName);
                // An existing file is removed and recreated first, so the workbook starts from an
                // empty file.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                writeBook = Workbook.createWorkbook(file);
                //创建Excel工作表 指定名称和位置
                WritableSheet sheet = writeBook.createSheet("Excel", 0);

                // For each column index, dic keeps the widest width seen in earlier rows, so
                // column widths only grow down the sheet.
                Map<Integer, Integer> dic = new HashMap<Integer, Integer>();
                for (int i = 0; i < objList.size(); i++) {
                    T t = objList.get(i);
                    // Row height starts at 350 for every row and is raised only by a taller
                    // ExcelItem height.
                    Integer rowheight = 350;
                    Field[] fields = t.getClass().getDeclaredFields();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fields= FileUtil.getOrderedField(fields);
                    }
                    for (int j = 0; j < fields.length; j++) {
                        String value = null;
                        // Width starts at 20 for a column not seen before.
                        Integer length = 20;
                        if (dic.containsKey(j)) {
                            length = dic.get(j);
                        }
                        if (fields[j].getType() == ExcelItem.class) {
                            fields[j].setAccessible(true);
                            ExcelItem excelItem = (ExcelItem) fields[j].get(t);
                            Integer len = 0;
                            Integer rowheightTmp = 0;
                            if (excelItem != null) {
                                value = excelItem.getText();
                                len = excelItem.getLength();
                                rowheightTmp = excelItem.getHeight();
                            }
                            if (value == null) {
                                value = "";
                            }
                            // The candidate width k is the text length plus 5, and the ExcelItem's
                            // own length wins when it is larger. For example, a length of 30 with
                            // text of length 10 (k = 15) against a current width of 20 gives 30.
                            // When len equals k, neither branch fires and the width stays.
                            Integer k = StringUtil.getLength(value) + 5;
                            if (len > k && len > length) {
                                length = len;
                            } else if (k > len && k > length) {
                                length = k;
                            }
                            if (rowheightTmp > rowheight) {
                                rowheight = rowheightTmp;
                            }
                        } else if (fields[j].getType() == String.class) {
                            fields[j].setAccessible(true);
                            value = (String) fields[j].get(t);
                            if (value == null) {
                                value = "";
                            }
                            // For example, text of length 18 gives k = 23, which widens a fresh
                            // column from 20 to 23; a shorter value in a later row keeps the width
                            // at 23.
                            Integer k = StringUtil.getLength(value) + 5;
                            if (k > length) {
                                length = k;
                            }
                        } else {
                            // Fields of other types still take a column index and are written as
                            // an empty label.
                            value = null;
                        }
                        dic.put(j, length);
                        // The column is the field index j and the row is the object index i, so
                        // the sheet has no header row.
                        sheet.addCell(new jxl.write.Label(j, i, value, deArialformat));
                        sheet.setColumnView(j, length);//重新设置列宽
                    }
                    sheet.setRowView(i, rowheight);
                }
                // Merges are applied after all cells are written, using the start and end column
                // and row indexes of each MergeItem.
                if (mergeList != null && mergeList.size() > 0) {
                    for (MergeItem item : mergeList) {
                        sheet.mergeCells(item.getStartCol(), item.getStartRow(), item.getEndCol(), item.getEndRow());
                    }
                }

                writeBook.write();
                // writeBook is set to null before close() so the finally block does not close it a
                // second time; the finally block closes it only when an earlier step threw.
                WritableWorkbook written = writeBook;
                writeBook = null;
                written.close();
                if (exportListener != null) {
                    exportListener.Over();
                } else {
                    AppUtil.Toast(context, "导出Excel成功:\n" + fileName);
                }
            } catch (Exception ex) {
                if (exportListener != null) {
                    exportListener.Error(ex);
                } else {
                    AppUtil.Toast(context, ex.toString(), ex);
                }
            } finally {
                try {
                    if (writeBook != null)
                        writeBook.close();
                } catch (Exception e) {
                    AppUtil.Toast(context, e.toString(), e);
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, when the sheet yields no rows, when a field type is
     * neither String nor ExcelItem, or on any of the caught exceptions. Otherwise it returns one
     * object per row, starting at row 0, so a header row is imported as data.
     */
    public static <T> List<T> ImportExcelData(Context context, String path, Class<T> object) {
        String filePath = path;
        List<T> list = new ArrayList<>();
        File file = new File(filePath);
        if (!file.exists()) {
            AppUtil.Toast(context, "文件不存在！！！");
            return null;
        }
        try {
            Workbook workbook = Workbook.getWorkbook(file);
            Sheet sheet = workbook.getSheet(0);
            int row = sheet.getRows();
            int col = sheet.getColumns();
            Field[] fields = object.getDeclaredFields();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fields= FileUtil.getOrderedField(fields);
            }
            for (int j = 0; j < row; j++) {
                // The target class needs a no-argument constructor that is accessible here;
                // otherwise a caught exception makes the method return null.
                T t = object.getDeclaredConstructor().newInstance();
                for (int i = 0; i < fields.length; i++) {//列
                    // Column i is read into field i, so the sheet's column order must match the
                    // field order.
                    String result = sheet.getCell(i, j).getContents();
                    if (fields[i].getType() == ExcelItem.class) {
                        ExcelItem excelItem = new ExcelItem(result);
                        fields[i].setAccessible(true);
                        fields[i].set(t, excelItem);
                    } else if (fields[i].getType() == String.class) {
                        fields[i].setAccessible(true);
                        fields[i].set(t, result);
                    } else {
                        AppUtil.Toast(context, "数据类型有误！！！");
                        return null;
                    }
                }
                list.add(t);
            }
            if (list.size() > 0) {
                return list;
            }
        } catch (IOException | BiffException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null arguments are ignored, keeping the current font; the same applies to the format setter
     * below.
     */
    public static void setDeArialfont(WritableFont font) {
        if (font != null) ExcelUtil.deArialfont = font;
    }

    public static void setDeArialformat(WritableCellFormat format) {
        if (format != null) ExcelUtil.deArialformat = format;
    }

    /**
     * A size of 0 is ignored, and the size is read only when format() builds a new font.
     */
    public static void setDefFontSize(int fontSize) {
        if (fontSize != 0) ExcelUtil.defFontSize = fontSize;
    }

    /**
     * Without a listener, the writer reports success or failure by toast instead.
     */
    public interface ExportListener {
        void Over();

        void Error(Exception ex);
    }
}
