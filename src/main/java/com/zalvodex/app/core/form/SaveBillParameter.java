/*
 * Holds a bill being saved, with header ids such as client, shop, store and employee, a master
 * field map, and one map per detail row, and it evaluates numeric expressions over that data.
 * SubColumn adds up one column across all detail rows. SubFormat puts master values in place of
 * bracketed names and detail column totals in place of sum(...) calls, then evaluates the
 * resulting text with CalculatorUtil.calc. Lombok generates the accessors.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;
import lombok.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Data
public class SaveBillParameter {

    private String billId;
    private String billName;
    private boolean isNew;          //新增
    private String billType;        //单据类型
    private String manageType;      //经营类型
    private Date billDate;          //业务日期
    private String clientId;        //客户Id
    private String shipperId;       //承运商
    private String checkNo;         //期号
    private String shopId;          //门店ID
    private String dShopId;         //调入门店
    private String storeId;         //仓库ID
    private String rStoreId;        //调出仓库
    private String dStoreId;        //调入仓库
    private String deptId;          //部门ID
    private String empId;           //员工Id
    private Map master;             //主表数据
    private List<Map> detailed;     //明细表数据
    private  List<DetailedParameter> infoDetailed; //明细表信息

    /**
     * 明细表中某列的合计
     */
    public Double SubColumn(String column)
    {
        // When detailed is null the total stays 0.0; each row's value is read through
        // StringUtil.getData with 0.0 as the default.
        Double d=0.0;
        if(detailed!=null)
        {
            for (Map map : detailed) {
                d=d+StringUtil.getData(map,column,0.0);
            }
        }
        return d;
    }

    /**
     * 将 [列] 替换为主表数据、sum(列) 替换为明细合计后计算表达式
     */
    public Double SubFormat(String format) throws Exception {
        Double value = 0.0;
        // The lookbehind and lookahead capture only the text inside the brackets, so "[qty]*2"
        // yields "qty"; names containing brackets are not matched.
        Pattern p = Pattern.compile("(?<=\\[)([^\\[\\]]+)(?=\\])");
        // Captures the text inside "sum(...)" without the parentheses; names containing
        // parentheses are not matched.
        Pattern m = Pattern.compile("(?<=sum\\()([^\\(\\)]+)(?=\\))");
        Matcher matcher_p = p.matcher(format);
        Matcher matcher_m = m.matcher(format);
        List<String> list_p = new ArrayList<String>();
        List<String> list_m = new ArrayList<String>();
        while (matcher_p.find()) {
            if (StringUtil.isNotEmpty(matcher_p.group())) {
                list_p.add(matcher_p.group());
            }
        }
        while (matcher_m.find()) {
            if (StringUtil.isNotEmpty(matcher_m.group())) {
                list_m.add(matcher_m.group());
            }
        }
        // If master is null, the bracketed tokens stay in the expression and reach the calculator
        // unchanged.
        if(list_p.size()>0&&master!=null)
        {
            for (String str : list_p
            ) {
                String num = StringUtil.getData(master, str, "0");
                // String.replace swaps every occurrence, so a name captured twice is fully
                // replaced on the first pass.
                format = format.replace("[" + str + "]", num);
            }
        }
        if(list_m.size()>0&&detailed!=null)
        {
            for (String str : list_m
            ) {
                // Reset for each summed column so that totals do not carry over.
                value = 0.0;
                for (Map map : detailed
                ) {
                    Double num = StringUtil.getData(map, str, 0.0);
                    value = value + num;
                }
                // For "sum(amt)/[qty]" with detail amt values 10 and 20 and master qty "3", the
                // text becomes "30.0/3".
                format = format.replace("sum(" + str + ")", value.toString());
            }
        }
        // The calculator's result is parsed with Double.valueOf, which throws
        // NumberFormatException if the text is not numeric.
        value = Double.valueOf(CalculatorUtil.calc(format));
        return value;
    }
}
