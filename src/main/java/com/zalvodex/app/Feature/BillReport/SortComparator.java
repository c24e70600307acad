/*
 * Orders bill goods rows by up to three keys, which are supplier name, then quantity, then amount.
 * The keys are read on every comparison from the owner fragment's three custom buttons. Each
 * button's SortAttribute picks ascending (SERIALIZED), descending (DESERIALIZED) or skip (NORMAL).
 * Supplier names are compared by their pinyin head characters under a Chinese collator, while
 * quantity and amount are compared by the sign of their difference. Each lower key only breaks
 * ties left by the keys above it.
 */
package com.zalvodex.app.Feature.BillReport;

import com.zalvodex.app.controls.billgoodview.BillGoodItem;
import com.zalvodex.app.core.util.ChineseUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SortComparator implements Comparator<BillGoodItem> {
    private ReportTableFragment ownerFragment;

    public SortComparator(ReportTableFragment fragment)
    {
        this.ownerFragment = fragment;
    }

    @Override
    public int compare(BillGoodItem o1, BillGoodItem o2) {
        // The attributes are fetched from the buttons on each call, so the order follows whatever
        // the buttons hold at that moment. A null attribute is treated as NORMAL.
        SortAttribute sort1 = ((SortAttribute) ownerFragment.customButton1.getCustomAttribute());
        SortAttribute sort2 = ((SortAttribute) ownerFragment.customButton2.getCustomAttribute());
        SortAttribute sort3 = ((SortAttribute) ownerFragment.customButton3.getCustomAttribute());
        if (sort1 == null) sort1 = SortAttribute.NORMAL;
        if (sort2 == null) sort2 = SortAttribute.NORMAL;
        if (sort3 == null) sort3 = SortAttribute.NORMAL;

        // Both columns are parsed from their string form, so a non-numeric value, including a null
        // that becomes "null", throws NumberFormatException. Only the sign of each difference is
        // used. For example, quantities 3 and 5 give qty = -2, so under SERIALIZED o1 sorts first.
        double qty = Double.valueOf(String.valueOf(o1.getData(ownerFragment.qtyColumn))) - Double.valueOf(String.valueOf(o2.getData(ownerFragment.qtyColumn)));
        double amt = Double.valueOf(String.valueOf(o1.getData(ownerFragment.amtColumn))) - Double.valueOf(String.valueOf(o2.getData(ownerFragment.amtColumn)));

        int result = 0;

        switch (sort1) {
            case NORMAL:

                // With supplier skipped, quantity decides first and amount only settles equal
                // quantities. NORMAL quantity goes straight to the amount key.
                switch (sort2) {
                    case NORMAL:
                        result = compareResult(amt, sort3);
                        break;
                    case SERIALIZED:
                        if (qty == 0) {
                            result = compareResult(amt, sort3);
                        } else {
                            // The values ±2 here and ±3 in compareResult only mark which key
                            // decided, because sorting looks only at the sign.
                            result = qty < 0 ? -2 : 2;
                        }
                        break;
                    case DESERIALIZED:
                        if (qty == 0) {
                            result = compareResult(amt, sort3);
                        } else {
                            result = qty > 0 ? -2 : 2;
                        }
                        break;
                }
                break;
            case SERIALIZED:
                // Ascending supplier order reduces each "sup_name" value to its pinyin head
                // characters and compares them with a Chinese-locale Collator. The column name is
                // fixed here rather than taken from the fragment.
                result = Collator.getInstance(Locale.CHINESE).compare(ChineseUtils.getPinYinHeadChar(String.valueOf(o1.getData("sup_name"))), ChineseUtils.getPinYinHeadChar(String.valueOf(o2.getData("sup_name"))));

                // Only rows with equal supplier keys fall through to the quantity and amount
                // chain.
                if (result == 0) {
                    switch (sort2) {
                        case NORMAL:
                            result = compareResult(amt, sort3);
                            break;
                        case SERIALIZED:
                            if (qty == 0) {
                                result = compareResult(amt, sort3);
                            } else {
                                result = qty < 0 ? -2 : 2;
                            }
                            break;
                        case DESERIALIZED:
                            if (qty == 0) {
                                result = compareResult(amt, sort3);
                            } else {
                                result = qty > 0 ? -2 : 2;
                            }
                            break;
                    }
                }
                break;
            case DESERIALIZED:
                // Descending supplier order negates the collator result and returns at once. On a
                // tie, the same quantity and amount chain as in the other branches runs.
                int supCompare = Collator.getInstance(Locale.CHINESE).compare(ChineseUtils.getPinYinHeadChar(String.valueOf(o1.getData("sup_name"))), ChineseUtils.getPinYinHeadChar(String.valueOf(o2.getData("sup_name"))));
                if (supCompare != 0) {
                    return -supCompare;
                }

                switch (sort2) {
                    case NORMAL:
                        result = compareResult(amt, sort3);
                        break;
                    case SERIALIZED:
                        if (qty == 0) {
                            result = compareResult(amt, sort3);
                        } else {
                            result = qty < 0 ? -2 : 2;
                        }
                        break;
                    case DESERIALIZED:
                        if (qty == 0) {
                            result = compareResult(amt, sort3);
                        } else {
                            result = qty > 0 ? -2 : 2;
                        }
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * 金额排序
     */
    protected int compareResult(double amt, SortAttribute sort) {
        // With NORMAL, amount stays 0 and the rows count as equal. For example, amt = 12.5 - 20 =
        // -7.5 under DESERIALIZED gives 3, so o2 is placed before o1.
        int result = 0;

        switch (sort) {
            case SERIALIZED:
                if (amt == 0) result = 0;
                else {
                    result = amt < 0 ? -3 : 3;
                }
                break;
            case DESERIALIZED:
                if (amt == 0) result = 0;
                else {
                    result = amt > 0 ? -3 : 3;
                }
                break;
        }
        return result;
    }
}
