// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data.format.count;

import java.math.BigDecimal;

/** 按小数累加的合计 */
public class DecimalCountFormat<T> implements ICountFormat<T, Double> {
    private BigDecimal total = BigDecimal.ZERO;

    @Override
    public void count(T t) {
        if (t instanceof Number) total = total.add(new BigDecimal(t.toString()));
        else if (t != null) {
            try {
                total = total.add(new BigDecimal(t.toString().trim()));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public Double getCount() {
        return total.doubleValue();
    }

    @Override
    public String getCountString() {
        return total.stripTrailingZeros().toPlainString();
    }

    @Override
    public void clearCount() {
        total = BigDecimal.ZERO;
    }
}
