/*
 * Orders objects by one property read through ReflectUtil, comparing it either as a number or as a
 * string.
 */
package com.zalvodex.app.core.util;

import com.orhanobut.logger.Logger;

import java.util.Comparator;

public class ListComparator implements Comparator {
    private boolean isConvertInteger = false;
    private String comparedProperty = "";

    public ListComparator(boolean isConvertInteger, String comparedProperty) {
        this.isConvertInteger = isConvertInteger;
        this.comparedProperty = comparedProperty;
    }

    public int compare(Object o1, Object o2) {
        int result = 0;

        // A null object or a null property value compares as equal (0), so such entries are not
        // pushed to either end.
        if (o1 == null || o2 == null)
            return result;

        try {
            Object oj1 = ReflectUtil.getObjectValue(o1, this.comparedProperty);
            Object oj2 = ReflectUtil.getObjectValue(o2, this.comparedProperty);

            if (oj1 == null || oj2 == null) {
                return result;
            }

            // Numeric mode parses text values, so "10" sorts after "9". String mode uses
            // character-wise compareTo, so "10" sorts before "9". A non-numeric value throws
            // NumberFormatException, which is an IllegalArgumentException, so it is caught and
            // yields 0.
            if (isConvertInteger) {
                int i1 = oj1 instanceof Integer ? ((Integer) oj1).intValue()
                        : Integer.parseInt(oj1.toString());
                int i2 = oj1 instanceof Integer ? ((Integer) oj2).intValue()
                        : Integer.parseInt(oj2.toString());

                if (i1 > i2) {
                    result = 1;
                } else if (i1 < i2) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                String s1 = oj1.toString();
                String s2 = oj2.toString();
                result = s1.compareTo(s2);
            }
        } catch (SecurityException e) {
            Logger.d(e);
        } catch (IllegalArgumentException ex) {
            Logger.d(ex);
        }
        return result;
    }
}
