/*
 * Builds a fixed receipt layout as a tree of DataDesign nodes. createTemplate makes a
 * TemplateDesign 1520 units wide and fills its title, content and end sections from getTitle,
 * getContent and getEnd. Each section is a root DataDesign whose content list holds leaves
 * (literal text, data columns, dotted lines, formulas) and horizontal rows that carry their own
 * child lists. The helpers share no state, and each call builds new objects. getTemplate2 builds a
 * separate bordered layout in which a second block is copied from the first.
 */
package com.zalvodex.app.controls.DrawSmallTicket;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 模板设计
 */
@Data
public class TemplateDesign {

    /* 主键 */
    private Long id;
    /* 模板名称 */
    private String name;
    /* 功能ID */
    private Long funId;
    private Long bookId;
    /* 是否小票打印 */
    private Boolean ticket;
    /* 宽度 */
    private Integer pageWidth;
    /* 高度 */
    private Integer pageHeight;
    /* 标题 */
    private DataDesign titleData;
    /* 单据行 */
    private DataDesign contentData;
    /* 合计行 */
    private DataDesign endData;

    /**
     * Only pageWidth and the three sections are set here; id, name, funId, bookId, ticket and
     * pageHeight stay null.
     */
    public static TemplateDesign createTemplate()
    {
        TemplateDesign template=new TemplateDesign();
        // The absolute coordinates in getContent are measured against this width; the rightmost
        // anchor, 1500, sits 20 inside 1520.
        template.setPageWidth(1520);
        template.setTitleData(getTitle());
        template.setContentData(getContent());
        template.setEndData(getEnd());
        return template;
    }

    /* 标题 */
    private static DataDesign getTitle()
    {
       // The title root starts at the origin, and its only spacing is a top margin of 20.
       DataDesign mainT=new DataDesign();
       mainT.setMarginTop(20.0f);
       mainT.setStartX(0.0f);
       mainT.setStartY(0.0f);


       //主块内容
        List<DataDesign>  Tcontent=new ArrayList<>();
        // Nodes are added to Tcontent in this order: heading, bill number, customer, address,
        // date, dotted line, column headers, dotted line.
        mainT.setContent(Tcontent);

        DataDesign shopName=new DataDesign();
        shopName.setColor(Color.BLACK);
        shopName.setText("星河甜品销售单");
        shopName.setBorderWidth(-1.0f);
        shopName.setMarginTop(50.0f);
        shopName.setMarginHorizon(30.0f);
        shopName.setMarginBottom(50.0f);
        shopName.setSize(95);
        shopName.setAlign("center");
        Tcontent.add(shopName);

        //销售单号
        DataDesign billNo=new DataDesign();
        // Each labelled field uses the same pattern. A horizontal parent with side margin 30 holds
        // a literal label, followed by a value leaf whose drawType is column and whose column
        // names the data field, here FBillNo.
        billNo.setSize(85);
        billNo.setHorizontal(true);
        billNo.setMarginHorizon(30.0f);
        List<DataDesign> billNoC=new ArrayList<>();
        billNo.setContent(billNoC);
        Tcontent.add(billNo);
        DataDesign no1=new DataDesign();
        no1.setColor(Color.BLACK);
        no1.setMarginHorizon(0.0f);
        no1.setText("销售单号：");
        no1.setSize(95);
        billNoC.add(no1);
        DataDesign no2=new DataDesign();
        no2.setColor(Color.BLACK);
        // The value's left margin of 20 is the only gap between it and its label.
        no2.setMarginLeft(20.0f);
        no2.setColumn("FBillNo");
        no2.setDrawType("column");
        no2.setSize(85);
        billNoC.add(no2);


        //客户名称
        DataDesign cust=new DataDesign();
        cust.setSize(95);
        cust.setHorizontal(true);
        cust.setMarginHorizon(30.0f);
        List<DataDesign> custC=new ArrayList<>();
        cust.setContent(custC);
        Tcontent.add(cust);
        DataDesign custNameLabel=new DataDesign();
        custNameLabel.setColor(Color.BLACK);
        custNameLabel.setText("客户名称：");
        custNameLabel.setMarginHorizon(0.0f);
        custNameLabel.setSize(95);
        custC.add(custNameLabel);
        DataDesign custNameValue=new DataDesign();
        custNameValue.setColor(Color.BLACK);
        custNameValue.setMarginLeft(20.0f);
        custNameValue.setDrawType("column");
        custNameValue.setColumn("CustName");
        custNameValue.setSize(95);
        custC.add(custNameValue);

        //客户地址
        DataDesign address=new DataDesign();
        address.setSize(95);
        address.setHorizontal(true);
        address.setMarginHorizon(30.0f);
        List<DataDesign> custA=new ArrayList<>();
        address.setContent(custA);
        Tcontent.add(address);
        DataDesign addressLabel=new DataDesign();
        addressLabel.setColor(Color.BLACK);
        addressLabel.setMarginHorizon(0.0f);
        addressLabel.setText("客户地址：");
        addressLabel.setSize(95);
        custA.add(addressLabel);
        DataDesign addressValue=new DataDesign();
        addressValue.setColor(Color.BLACK);
        addressValue.setMarginLeft(20.0f);
        // The address value is the only node in the file with autoLine set.
        addressValue.setAutoLine(true);
        addressValue.setDrawType("column");
        addressValue.setColumn("FDeliverAddr");
        addressValue.setSize(95);
        custA.add(addressValue);

        //开单日期
        DataDesign date=new DataDesign();
        date.setSize(95);
        date.setHorizontal(true);
        date.setMarginHorizon(30.0f);
        List<DataDesign> dateC=new ArrayList<>();
        date.setContent(dateC);
        Tcontent.add(date);
        DataDesign dateLabel=new DataDesign();
        dateLabel.setColor(Color.BLACK);
        dateLabel.setMarginHorizon(0.0f);
        dateLabel.setText("开单日期：");
        dateLabel.setDataType("datetime");
        dateLabel.setSize(95);
        dateC.add(dateLabel);
        DataDesign dateValue=new DataDesign();
        dateValue.setColor(Color.BLACK);
        dateValue.setMarginLeft(20.0f);
        dateValue.setDrawType("column");
        dateValue.setColumn("FDate");
        dateValue.setDataType("datetime");
        // Two patterns are given: timeFormat has millisecond precision and dataFormat keeps only
        // year/month/day, so the second drops the time of day.
        dateValue.setTimeFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateValue.setDataFormat("yyyy/MM/dd");
        dateValue.setSize(95);
        dateC.add(dateValue);

        //虚线
        DataDesign line=new DataDesign();
        line.setColor(Color.BLACK);
        // pathSize 25, dashSize 10 and size 3 are repeated on all four dotted nodes in the file,
        // so they need to change together for the rules to match.
        line.setDrawType("dotted");
        line.setMarginTop(40.0f);
        line.setMarginHorizon(30.0f);
        line.setPathSize(25);
        line.setDashSize(10);
        line.setSize(3);
        Tcontent.add(line);

        //序号 品名 数量/单位 单价  金额
        DataDesign row=new DataDesign();
        // Header labels are spaced only by marginLeft values (10, 5, 5, 5, 90). The content rows
        // in getContent place the same columns by absolute alignCoor values, so changing one does
        // not move the other.
        row.setMarginTop(10.0f);
        row.setHorizontal(true);
        row.setMarginHorizon(30.0f);
        List<DataDesign> rowC=new ArrayList<>();
        row.setContent(rowC);
        Tcontent.add(row);

        DataDesign row1=new DataDesign();
        row1.setColor(Color.BLACK);
        row1.setText("序号");
        row1.setMarginLeft(10.0f);
        row1.setSize(95);
        rowC.add(row1);
        DataDesign row2=new DataDesign();
        row2.setColor(Color.BLACK);
        row2.setText("品名");
        row2.setMarginLeft(5.0f);
        row2.setSize(95);
        rowC.add(row2);
        DataDesign row3=new DataDesign();
        row3.setColor(Color.BLACK);
        row3.setText("数量/单位");
        row3.setMarginLeft(5.0f);
        row3.setSize(95);
        rowC.add(row3);
        DataDesign row4=new DataDesign();
        row4.setColor(Color.BLACK);
        row4.setText("单价");
        row4.setMarginLeft(5.0f);
        row4.setSize(95);
        rowC.add(row4);
        DataDesign row5=new DataDesign();
        row5.setColor(Color.BLACK);
        row5.setText("金额");
        row5.setMarginLeft(90.0f);
        row5.setSize(95);
        rowC.add(row5);

        //底线
        DataDesign belowl=new DataDesign();
        belowl.setColor(Color.BLACK);
        belowl.setDrawType("dotted");
        belowl.setMarginHorizon(30.0f);
        belowl.setPathSize(25);
        belowl.setDashSize(10);
        belowl.setSize(3);
        Tcontent.add(belowl);


        return mainT;
    }

    /**
     * 销售行内容
     */
    private static DataDesign getContent()
    {
        // The content root holds the nodes for a single bill line: an index/name row, a barcode
        // line, and a quantity/unit/price/subtotal row.
        DataDesign mainMoule=new DataDesign();
        mainMoule.setMarginTop(20.0f);
        mainMoule.setMarginLeft(0.0f);
        mainMoule.setMarginRight(0.0f);
        //主块内容
        List<DataDesign> Lcontent=new ArrayList<>();
        mainMoule.setContent(Lcontent);

        //单据行
        DataDesign row=new DataDesign();
        row.setMarginTop(10.0f);
        row.setHorizontal(true);
        List<DataDesign> rowC=new ArrayList<>();
        row.setContent(rowC);
        Lcontent.add(row);
        //序号
        DataDesign row1=new DataDesign();
        row1.setColor(Color.BLACK);
        row1.setSize(95);
        // The index column is placed by a left margin of 60 rather than by an align coordinate.
        row1.setMarginLeft(60.0f);
        row1.setColumn("FIndex");
        row1.setDrawType("column");
        rowC.add(row1);
        //品名
        DataDesign row2=new DataDesign();
        row2.setColor(Color.BLACK);
        row2.setSize(95);
        row2.setColumn("GoodName");
        row2.setDrawType("column");
        // The goods name is anchored with alignDirect left at coordinate 185.
        row2.setAlignDirect("left");
        row2.setAlignCoor(185.0f);
        rowC.add(row2);

        /*条形码*/
        DataDesign row5=new DataDesign();
        row5.setColor(Color.BLACK);
        row5.setSize(95);
        row5.setColumn("BarCode");
        row5.setDrawType("column");
        row5.setAlignDirect("left");
        row5.setAlignCoor(185.0f);
        // The barcode leaf is added to Lcontent, not rowC, so it forms its own line below the name
        // row. It reuses anchor 185 so it lines up with the name.
        Lcontent.add(row5);

        //数量 单位
        DataDesign row3=new DataDesign();
        row3.setMarginTop(10.0f);
        row3.setHorizontal(true);
        List<DataDesign> rowC3=new ArrayList<>();
        row3.setContent(rowC3);
        Lcontent.add(row3);
        DataDesign row31=new DataDesign();
        row31.setColor(Color.BLACK);
        row31.setSize(95);
        row31.setColumn("FShowQty");
        row31.setDrawType("column");
        // The quantity uses direction right at 700 and the slash uses left at 700, so both share x
        // = 700 as their anchor. The unit then starts at 735 (730 + 5), 35 past it.
        row31.setAlignDirect("right");
        row31.setAlignCoor(700.0f);
        rowC3.add(row31);

        DataDesign row32=new DataDesign();
        row32.setColor(Color.BLACK);
        row32.setSize(95);
        row32.setText("/");
        row32.setAlignDirect("left");
        row32.setAlignCoor(700.0f);
        rowC3.add(row32);

        DataDesign row33=new DataDesign();
        row33.setColor(Color.BLACK);
        row33.setAlignDirect("left");
        row33.setAlignCoor(730.0f+5);
        row33.setColumn("UnitName");
        row33.setDrawType("column");
        row33.setSize(95);
        rowC3.add(row33);

        //单价
        DataDesign row4=new DataDesign();
        row4.setColor(Color.BLACK);
        row4.setAlignDirect("right");
        // The price is right-anchored at 1060, between the unit at 735 and the subtotal at 1500.
        row4.setAlignCoor(1060.0f);
        row4.setColumn("FPrice");
        row4.setDrawType("column");
        row4.setSize(95);
        rowC3.add(row4);
        //小计

        DataDesign dd=new DataDesign();
        dd.setColor(Color.BLACK);
        dd.setAlignDirect("right");
        // The subtotal is right-anchored at 1500, which is 20 short of the 1520 page width.
        dd.setAlignCoor(1500.0f);
        dd.setColumn("FInTaxAmount");
        dd.setDrawType("column");
        dd.setDataType("Double");
        // In DecimalFormat notation, ##.## keeps at most two decimals with none forced. For
        // example, 12.5 becomes "12.5" and 3.456 becomes "3.46".
        dd.setDataFormat("##.##");
        dd.setSize(95);
        rowC3.add(dd);


        return mainMoule;
    }
    /*尾部合计*/
    private static DataDesign getEnd()
    {
        // The end root has the same top margin of 20 and zero side margins as the content root.
        DataDesign mainEnd=new DataDesign();
        mainEnd.setMarginTop(20.0f);
        mainEnd.setMarginLeft(0.0f);
        mainEnd.setMarginRight(0.0f);
        //主块内容
        List<DataDesign> Econtent=new ArrayList<>();
        mainEnd.setContent(Econtent);
        //细部内容
        float stepHei=20.0f;
        // stepHei (20) is both the vertical gap above rows and the left gap between total labels
        // and their values. ff (30) is the side margin, matching the 30 used throughout the title.
        float ff=30.0f;
        /* 第一行 */
        DataDesign line1=new DataDesign();
        line1.setColor(Color.BLACK);
        line1.setDrawType("dotted");
        line1.setMarginLeft(ff);
        line1.setMarginRight(ff);
        // Only this bottom margin of 5 and the next line's top margin of 0 separate the two
        // stacked dotted lines.
        line1.setMarginBottom(5.0f);

        line1.setPathSize(25);
        line1.setDashSize(10);
        line1.setSize(3);
        Econtent.add(line1);

        /* 第二行 */
        DataDesign line2=new DataDesign();
        line2.setColor(Color.BLACK);
        line2.setDrawType("dotted");
        line2.setMarginLeft(ff);
        line2.setMarginTop(0.0f);
        line2.setMarginRight(ff);

        line2.setPathSize(25);
        line2.setDashSize(10);
        line2.setSize(3);
        Econtent.add(line2);
        /* ----------------------总数量---------------------------------- */
        DataDesign Srow1=new DataDesign();
        Srow1.setMarginTop(stepHei);
        Srow1.setHorizontal(true);
        List<DataDesign> SrowC=new ArrayList<>();
        Srow1.setContent(SrowC);
        Econtent.add(Srow1);

        DataDesign num1=new DataDesign();
        num1.setColor(Color.BLACK);
        num1.setMarginLeft(30.0f);
        num1.setSize(95);
        num1.setText("总  数  量：");
        SrowC.add(num1);

        DataDesign num2=new DataDesign();
        num2.setColor(Color.BLACK);
        num2.setMarginLeft(stepHei);
        num2.setSize(95);
        // The formula sums FShowQty, the same column the content rows print as quantity.
        num2.setColumn("sum(FShowQty)");
        num2.setDrawType("formula");
        SrowC.add(num2);


        /* ----------------------合计---------------------------------- */
        DataDesign end=new DataDesign();
        end.setMarginTop(10.0f);
        end.setHorizontal(true);
        List<DataDesign> endC=new ArrayList<>();
        end.setContent(endC);
        Econtent.add(end);
        DataDesign E1=new DataDesign();
        E1.setColor(Color.BLACK);
        E1.setMarginLeft(ff);
        E1.setSize(95);
        E1.setText("总  金  额：");
        endC.add(E1);
        DataDesign E2=new DataDesign();
        E2.setColor(Color.BLACK);
        E2.setMarginLeft(stepHei);
        E2.setSize(95);
        E2.setColumn("FAllAmount");
        // The total amount also uses drawType formula, but with the plain field FAllAmount and the
        // same ##.## format as the subtotal.
        E2.setDrawType("formula");
        E2.setDataType("Double");
        E2.setDataFormat("##.##");
        endC.add(E2);
        /* ----------------------个人信息---------------------------------- */
        DataDesign E4=new DataDesign();
        E4.setColor(Color.BLACK);
        // The footer heading repeats the title heading's borderWidth of -1.0 and its center
        // alignment.
        E4.setBorderWidth(-1.0f);
        E4.setText("星河甜品店");
        E4.setAlign("center");
        E4.setSize(95);
        Econtent.add(E4);

        DataDesign E5=new DataDesign();
        E5.setColor(Color.BLACK);
        E5.setMarginTop(stepHei);
        E5.setText("地址：示例市示例路1号");
        E5.setMarginLeft(10.0f);
        E5.setSize(95);
        Econtent.add(E5);

        DataDesign E6=new DataDesign();
        E6.setColor(Color.BLACK);
        E6.setMarginTop(stepHei);
        E6.setText("电话：13000000000");
        E6.setMarginLeft(10.0f);
        // The bottom margin of 60 on this last node is the final spacing of the end section.
        E6.setMarginBottom(60.0f);
        E6.setSize(95);
        Econtent.add(E6);
        return mainEnd;
    }


    /**
     * Builds a separate bordered layout. A root with margin 20 holds one block containing a code
     * row and four text lines, and then a copy of that block.
     */
    private DataDesign getTemplate2()
    {
        //初始化块
        DataDesign MainBlock=new DataDesign();
        float margin=20.0f;
        MainBlock.setMargin(margin);
        MainBlock.setStartX(0.0f);
        MainBlock.setStartY(0.0f);
        MainBlock.setBorderX(0.0f);
        MainBlock.setBorderY(0.0f);
        List<DataDesign> mbContent=new ArrayList<>();
        MainBlock.setContent(mbContent);
        /*********************** 寄件人信息 *************************************/
        DataDesign oneBlock=new DataDesign();
        oneBlock.setMarginBottom(0.0f);
        oneBlock.setMarginLeft(margin);
        List<DataDesign> oneContent=new ArrayList<>();
        oneBlock.setContent(oneContent);

        // This is the only block here with a border, set to 2.0 wide and black. Because the second
        // block is copied from it after it is filled, the border settings carry into that copy as
        // well.
        oneBlock.setShowBorder(true);
        oneBlock.setBorderSize(2.0f);
        oneBlock.setBorderColor(Color.BLACK);


        DataDesign codeRow=new DataDesign();
        codeRow.setHorizontal(true);
        codeRow.setMargin(0.0f);
        codeRow.setMarginTop(15.0f);
        List<DataDesign> wContent=new ArrayList<>();
        codeRow.setContent(wContent);

        // The number cell reads column "number" at size 45, much smaller than the 95 used in the
        // receipt template.
        DataDesign numberCell=new DataDesign();
        numberCell.setColor(Color.BLACK);
        numberCell.setMarginLeft(margin);
        numberCell.setSize(45);
        numberCell.setColumn("number");
        numberCell.setDrawType("column");
        wContent.add(numberCell);
        DataDesign barcodeCell=new DataDesign();

        // The barcode is right-anchored at 1060 with codeWidth 500 and codeHeight 32. showCodeStr
        // is on, and its content comes from literal text rather than a column.
        barcodeCell.setAlignDirect("right");
        barcodeCell.setAlignCoor(1060.0f);

        barcodeCell.setSize(30);
        barcodeCell.setDrawType("barcode");
        barcodeCell.setShowCodeStr(true);
        barcodeCell.setCodeHeight(32);
        barcodeCell.setCodeWidth(500);
        barcodeCell.setColor(Color.BLACK);
        barcodeCell.setText("123467");
        wContent.add(barcodeCell);

        oneContent.add(codeRow);

        DataDesign oneO=new DataDesign();
        oneO.setSize(45);
        oneO.setMarginLeft(margin);
        oneO.setMarginVertical(0.0f);
        oneO.setColor(Color.BLACK);
        oneO.setText("寄：中国    大连");
        oneContent.add(oneO);

        DataDesign oneT=new DataDesign();
        oneT.setSize(45);
        oneT.setMarginVertical(0.0f);
        oneT.setMarginLeft(110.0f);
        oneT.setColor(Color.BLACK);
        oneT.setText("英雄山路 28号");
        oneContent.add(oneT);

        DataDesign oneTr=new DataDesign();
        oneTr.setSize(45);
        oneTr.setMarginVertical(0.0f);
        oneTr.setMarginLeft(110.0f);
        oneTr.setColor(Color.BLACK);
        oneTr.setDrawType("column");
        // The column expression wraps name in @start@ and @end@ markers and appends fixed trailing
        // text.
        oneTr.setColumn("@start@name@end@    收");
        oneContent.add(oneTr);

        DataDesign oneFo=new DataDesign();
        oneFo.setSize(45);
        oneFo.setMarginTop(margin);
        oneFo.setMarginBottom(50.0f);
        oneFo.setMarginLeft(110.0f);
        oneFo.setColor(Color.BLACK);
        oneFo.setText("未来有希望有限公司    546756");
        oneContent.add(oneFo);

        mbContent.add(oneBlock);
         /*********************** 收件人信息：复制寄件人块 *************************************/
        DataDesign twoBlock=DataDesign.copy(oneBlock);
        twoBlock.setMargin(0.0f);
        twoBlock.setMarginLeft(margin);
        mbContent.add(twoBlock);
        return MainBlock;
    }
}
