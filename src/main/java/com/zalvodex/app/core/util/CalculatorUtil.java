/*
 * Decimal arithmetic free of binary double rounding. calc feeds an expression to a
 * recursive-descent Parser that evaluates it as BigDecimal. getCalculateValue first rewrites a
 * formula, replacing each sum(col) with a detail-row total and each [col] with a parenthesised row
 * or master value, then hands the plain expression to calc. add, multiply and divide convert
 * Doubles through BigDecimal.valueOf and treat null as 0.
 */
package com.zalvodex.app.core.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 精确的四则运算：表达式求值（+ - * / 与括号）与公式计算
 */
public class CalculatorUtil {

    /**
     * 计算表达式，结果去掉多余的 0，如 calc("12/100*3") -> "0.36"
     */
    public static String calc(String expression) {
        // toPlainString after stripTrailingZeros avoids scientific notation, such as 1E+2 for 100.
        return new Parser(expression).parse().stripTrailingZeros().toPlainString();
    }

    /**
     * 计算表达式并四舍五入到 scale 位小数，如 calc("1/3", 4) -> "0.3333"
     */
    public static String calc(String expression, int scale) {
        // Rounding happens once on the final value; intermediate divisions still keep 16
        // significant digits.
        return new Parser(expression).parse().setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static Double add(Double a, Double b) {
        return decimal(a).add(decimal(b)).doubleValue();
    }

    public static Double multiply(Double a, Double b) {
        return decimal(a).multiply(decimal(b)).doubleValue();
    }

    /**
     * 相除并四舍五入到 scale 位小数（scale 为空时保留 16 位有效数字）
     */
    public static Double divide(Double a, Double b, Integer scale) {
        // Division by zero throws ArithmeticException in both branches.
        if (scale == null) return decimal(a).divide(decimal(b), MathContext.DECIMAL64).doubleValue();
        return decimal(a).divide(decimal(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static BigDecimal decimal(Double value) {
        // valueOf uses the Double's shortest decimal text, so 0.1 stays 0.1 rather than its binary
        // expansion.
        return value == null ? BigDecimal.ZERO : BigDecimal.valueOf(value);
    }

    /**
     * 计算公式：sum(列) 为明细各行该列之和，[列] 取数据行的值（行中没有时取主表），没有值为 0
     * 例：公式 "[qty]*[price]"，行 {qty:2, price:3.5} -> "7"
     */
    public static String getCalculateValue(Context context, String formula, Map map, Map master, List<Map> detailed) {
        String expression = formula;
        // Each sum(name) adds that column over every detail row. A missing or non-numeric cell
        // counts as 0, and a null detailed list gives 0. For example, rows {qty:2} and {qty:3}
        // turn sum(qty) into 5.
        Matcher sum = Pattern.compile("sum\\(([^()]+)\\)").matcher(expression);
        StringBuffer buffer = new StringBuffer();
        while (sum.find()) {
            BigDecimal total = BigDecimal.ZERO;
            if (detailed != null) {
                for (Map row : detailed) total = total.add(new BigDecimal(value(row, sum.group(1).trim())));
            }
            // quoteReplacement stops '$' or '\' in the inserted text from being read as group
            // references.
            sum.appendReplacement(buffer, Matcher.quoteReplacement(total.toPlainString()));
        }
        sum.appendTail(buffer);
        Matcher column = Pattern.compile("\\[([^\\[\\]]+)\\]").matcher(buffer.toString());
        buffer = new StringBuffer();
        while (column.find()) {
            String key = column.group(1);
            // The row wins when StringUtil.getMapKey finds the column in it. The master is used
            // only when the row lacks it and master is non-null.
            String value = StringUtil.getMapKey(map, key) != null || master == null ? value(map, key) : value(master, key);
            // Parentheses make each value a single factor whatever its sign. For example, 5-[b]
            // with b=-2 becomes 5-(-2), which is 7.
            column.appendReplacement(buffer, Matcher.quoteReplacement("(" + value + ")"));
        }
        column.appendTail(buffer);
        return calc(buffer.toString());
    }

    private static String value(Map map, String column) {
        String key = StringUtil.getMapKey(map, column);
        try {
            // Empty, missing or non-numeric text fails BigDecimal parsing and becomes "0". Valid
            // text is normalised, so ' 3.50 ' becomes 3.50.
            return new BigDecimal(key == null ? "" : StringUtil.getDataStr(map, key).trim()).toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /**
     * 表达式 := 项 {(+|-) 项}；项 := 因子 {(*|/) 因子}；因子 := [+|-] (数字 | "(" 表达式 ")")
     */
    private static class Parser {
        /**
         * Whitespace is stripped once in the constructor, so no parsing step has to skip spaces.
         */
        private final String text;
        /**
         * Index of the next unread character, shared by all the recursive methods.
         */
        private int pos;

        Parser(String text) {
            if (StringUtil.isEmpty(text)) throw new IllegalArgumentException("表达式为空");
            this.text = text.replaceAll("\\s+", "");
        }

        BigDecimal parse() {
            BigDecimal value = expression();
            // Leftover input is rejected; for example, '2)' leaves ')' unread.
            if (pos < text.length()) throw new IllegalArgumentException("无法计算的表达式：" + text);
            return value;
        }

        private BigDecimal expression() {
            // Loops left to right, so 8-3-2 is (8-3)-2, which is 3.
            BigDecimal value = term();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                char op = text.charAt(pos++);
                value = op == '+' ? value.add(term()) : value.subtract(term());
            }
            return value;
        }

        private BigDecimal term() {
            BigDecimal value = factor();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
                char op = text.charAt(pos++);
                // DECIMAL64 limits quotients to 16 significant digits, so non-terminating results
                // like 1/3 do not throw. Division by zero still throws ArithmeticException.
                value = op == '*' ? value.multiply(factor()) : value.divide(factor(), MathContext.DECIMAL64);
            }
            return value;
        }

        private BigDecimal factor() {
            if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                // Unary signs recurse, so '--2' is 2 and '-(1+2)' is -3.
                return text.charAt(pos++) == '-' ? factor().negate() : factor();
            }
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                BigDecimal value = expression();
                if (pos >= text.length() || text.charAt(pos) != ')') throw new IllegalArgumentException("括号不匹配：" + text);
                pos++;
                return value;
            }
            int start = pos;
            // Accepts digits, '.' and exponent forms such as 1.5e-3. A sign is consumed only right
            // after E or e; anywhere else it ends the number.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.' || text.charAt(pos) == 'E'
                    || text.charAt(pos) == 'e' || ((text.charAt(pos) == '-' || text.charAt(pos) == '+') && pos > start
                    && (text.charAt(pos - 1) == 'E' || text.charAt(pos - 1) == 'e')))) pos++;
            // Finding no number here is an error, as with an empty '()' or a trailing operator.
            if (start == pos) throw new IllegalArgumentException("无法计算的表达式：" + text);
            // Text such as '1.2.3' passes the scan, and BigDecimal then throws
            // NumberFormatException.
            return new BigDecimal(text.substring(start, pos));
        }
    }
}
