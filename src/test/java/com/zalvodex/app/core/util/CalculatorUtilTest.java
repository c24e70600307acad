/*
 * Evaluates arithmetic text with CalculatorUtil.calc at an optional scale. It also fills [field]
 * and sum(field) formulas from a row, a master map and the detail rows before evaluating them.
 */
package com.zalvodex.app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The arithmetic the price, amount and total code hands CalculatorUtil as text. */
public class CalculatorUtilTest {

    @Test
    public void expressionsFollowPrecedenceParenthesesSignsAndScale() {
        // 12/100 is 0.12, and times 3 is 0.36. Trailing zeros of the scale are dropped, and 2/3 at
        // scale 2 rounds up to 0.67.
        assertEquals("0.36", CalculatorUtil.calc("12/100*3", 4));
        assertEquals("11", CalculatorUtil.calc("2 + 3*(4-1)"));
        assertEquals("6", CalculatorUtil.calc("-2*-3"));
        assertEquals("0.3333", CalculatorUtil.calc("1/3", 4));
        assertEquals("0.67", CalculatorUtil.calc("2/3", 2));
        assertEquals("3.75", CalculatorUtil.calc("0+1.5+2.25", 4));
        assertThrows(IllegalArgumentException.class, () -> CalculatorUtil.calc("2+"));
        assertThrows(IllegalArgumentException.class, () -> CalculatorUtil.calc("(2+3"));
    }

    @Test
    public void formulasReadTheRowThenTheMasterAndSumTheDetails() {
        Map<String, Object> row = new HashMap<>();
        row.put("qty", 2L);
        row.put("price", "3.5");
        Map<String, Object> master = new HashMap<>();
        master.put("rate", 0.5);
        master.put("qty", 100);
        assertEquals("7", CalculatorUtil.getCalculateValue(null, "[qty]*[price]", row, master, null));
        // qty is taken from the row (2), not from the master's 100, and rate from the master:
        // 2*0.5=1.
        assertEquals("1", CalculatorUtil.getCalculateValue(null, "[qty]*[rate]", row, master, null));
        assertEquals("0", CalculatorUtil.getCalculateValue(null, "[qty]*[none]", row, null, null));

        Map<String, Object> second = new HashMap<>();
        second.put("amt", "3");
        List<Map> detailed = Arrays.asList(row, second);
        // The list holds this same map, so this later amt counts: sum(amt)=7+3=10, and divided by
        // qty 2 that gives 5.
        row.put("amt", 7.0);
        assertEquals("5", CalculatorUtil.getCalculateValue(null, "sum(amt)/[qty]", row, master, detailed));
    }
}
