/*
 * Turns form and report control definitions into one flat, generic item that UI code can read
 * without caring which definition type it came from. It also rewrites named SQL placeholders into
 * positional ones. Each createBill overload copies its source's fields onto a new BillItem and
 * stores the source itself as content. It also resolves stored ids into names and settings through
 * CacheUtil: mark name, control name, web API address and result type, and data type. Several
 * overloads also call a setDragSortBean overload, which derives a DragSortBean's name, must and
 * choice flags from the same source. getAndroidSQL uses no instance state: it reads values from a
 * BillParameter or InfoParameter and appends them to a caller-owned list in the order the
 * placeholders appear.
 */
package com.zalvodex.app.core;

import com.zalvodex.app.Feature.Sign.SignControl;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DragSortListView.DragSortBean;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.ApiManage;
import com.zalvodex.app.core.form.AppDefault;
import com.zalvodex.app.core.form.AppReportDetailedFilter;
import com.zalvodex.app.core.form.AppReportFilter;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlListDetail;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.FunApprovalControl;
import com.zalvodex.app.core.form.FunCheckDetailed;
import com.zalvodex.app.core.form.FunCheckFilter;
import com.zalvodex.app.core.form.InfoControl;
import com.zalvodex.app.core.form.InfoControlGroup;
import com.zalvodex.app.core.form.InfoDetailedControl;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.form.LabelControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.ToString;

/**
 * Lombok generates accessors, equals, hashCode and toString for every field, except where a getter
 * is written out below; those hand-written getters supply defaults for null fields. Primitive
 * boolean fields named isX get a setter named setX, which is why the builders call setNotNull,
 * setCheck, setVirtual and setCopy. The type parameter only fixes the type of content, the
 * definition object the item was built from.
 */
@Data
public class BillItem<T> {

    // Replaces each #{name} placeholder with "?" and appends the matching value from the parameter object to para.
    public static String getAndroidSQL(String sql, Object paramater, List<Object> para) {
        // The check runs on a lowercased copy, so any spelling such as isNull or IsNull triggers
        // the replacement, and the (?i) flag then rewrites every occurrence whatever its case.
        // Example: "select isnull(a,0)" becomes "select IFNULL(a,0)". sql must be non-null
        // overall, because Pattern.matcher is called on it just below.
        if (sql != null && sql.toLowerCase().contains("isnull")) {
            sql = sql.replaceAll("(?i)ISNULL", "IFNULL");
        }
        // The lookbehind and lookahead keep "#{" and "}" out of the match, so group() yields just
        // the name. The character class excludes '{' and ']' and needs at least one character, so
        // "#{}" yields nothing. Example: "a=#{ShopId} and b=#{userId}" yields ShopId, then userId.
        Pattern pt = Pattern.compile("(?<=#\\{)([^\\{\\]]+)(?=\\})");
        Matcher match = pt.matcher(sql);
        // Names are gathered before any replacement, so rewriting sql in the loop below cannot
        // disturb the matcher, which keeps scanning the text it was given. The list keeps the
        // order of appearance and keeps duplicates, and that order is what lines the collected
        // values up with the positional ? markers.
        List<String> cods = new ArrayList<>();
        while (match.find()) {
            if (StringUtil.isNotEmpty(match.group())) {
                cods.add(match.group());
            }
        }
        // Each name adds at most one value, and String.replace swaps every occurrence of that
        // placeholder at once, so a repeated name still comes out even. Example: for "#{a} or #{b}
        // or #{a}" the list is a, b, a. The first a turns both a placeholders into ? and adds one
        // value, and b adds one. The second a adds a third value while replace finds nothing left,
        // giving "? or ? or ?" with values A, B, A in matching order.
        for (String cod : cods) {
            // The switch compares the lowercased name, so #{ShopId}, #{shopid} and #{SHOPID} all
            // select the shopid branch. Each replace uses the name exactly as written, so only
            // that exact placeholder text is swapped. A name with no branch here stays in the SQL
            // unchanged and adds no value to para.
            switch (cod.toLowerCase()) {
                // controlid, like most names, reads the same-named property from whichever
                // parameter type matched. The value is appended to para as the getter returns it,
                // so a null property becomes a null bind value in that position.
                case "controlid":
                    // Branches are chosen by the runtime class's simple name, which must be
                    // exactly BillParameter or InfoParameter. A subclass or any other type matches
                    // no case, so that placeholder stays as #{...} and nothing is added. Because
                    // getClass() is called, paramater must be non-null whenever the SQL uses a
                    // name other than userid, billid or billname.
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getControlId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getControlId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "controltype":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getControlType());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getControlType());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "controlmark":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getControlMark());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getControlMark());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "deptid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getDeptId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getDeptId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                // unitid is supplied only by a BillParameter, as are clientid, dstoreid, checkno,
                // batch, billtype, unitrate, billdate, goodid, giftid and dshopid further down.
                // With an InfoParameter each of these placeholders is left in place and para gets
                // no value for it.
                case "unitid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getUnitId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "shopid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getShopId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getShopId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "clientid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getClientId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "managetype":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getManageType());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getManageType());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "storeid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getStoreId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getStoreId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "dstoreid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getDStoreId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "shipperid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getShipperId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getShipperId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                // userid comes from the static AppUtil.UserId and never looks at paramater, so it
                // binds the same way for either parameter type and even when paramater is null.
                case "userid":
                    para.add(AppUtil.UserId);
                    sql = sql.replace("#{" + cod + "}", "?");
                    break;
                case "empid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getEmpId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getEmpId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "name":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getName());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getName());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "code":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getCode());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getCode());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "infoname":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getInfoName());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getInfoName());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "barcode":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getBarcode());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getBarcode());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "checkno":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getCheckNo());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "batch":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getBatch());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "billid":
                    // billid and billname test with instanceof instead of the simple-name switch.
                    // Subclasses of BillParameter therefore match here, and a null paramater adds
                    // nothing instead of failing on getClass().
                    if (paramater instanceof BillParameter) {
                        para.add(((BillParameter) paramater).getBillId());
                        sql = sql.replace("#{" + cod + "}", "?");
                    }
                    break;
                case "billtype":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getBillType());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "unitrate":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getUnitRate());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "billname":
                    if (paramater instanceof BillParameter) {
                        para.add(((BillParameter) paramater).getBillName());
                        sql = sql.replace("#{" + cod + "}", "?");
                    }
                    break;
                // regionid, currentpage, pagecount and fparentid are read only from an
                // InfoParameter; with a BillParameter they stay unreplaced and add no value.
                case "regionid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getRegionId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "infoid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getInfoId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getInfoId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                // Paging values are bound like any other value, so the page number and page size
                // reach the statement as positional parameters in the order their placeholders
                // appear.
                case "currentpage":
                    switch (paramater.getClass().getSimpleName()) {
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getCurrentPage());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "pagecount":
                    switch (paramater.getClass().getSimpleName()) {
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getPageCount());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "fparentid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "InfoParameter":
                            para.add(((InfoParameter) paramater).getFparentid());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "billdate":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getBillDate());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "goodid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getGoodId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "giftid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getGiftId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
                case "dshopid":
                    switch (paramater.getClass().getSimpleName()) {
                        case "BillParameter":
                            para.add(((BillParameter) paramater).getDShopId());
                            sql = sql.replace("#{" + cod + "}", "?");
                            break;
                    }
                    break;
            }
        }
        // Any placeholder that had no matching branch remains as literal #{name} text in the
        // returned string. By this point para has gained exactly one value per ? inserted, in
        // left-to-right order.
        return sql;
    }

    /**
     * Maps null to an empty string, so callers can compare or switch on the control name without a
     * null check. The field holds the name resolved from the control id, not the numeric
     * controlTypeId.
     */
    public String getControlType() {
        return controlType == null ? "" : controlType;
    }

    /**
     * Returns the stored value as is, unlike its neighbours, so a data type that was never
     * resolved reaches the caller as null.
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * The field starts at 1, but several builders pass null through setTypeId, for example a
     * LabelControl whose getTypeId() is null. This getter turns that back into 1, while a stored 3
     * is returned as 3.
     */
    public Integer getTypeId() {
        return typeId == null ? 1 : typeId;
    }

    /**
     * A null formula reads as an empty string. Among the builders here only the DetailedControl
     * one copies a formula, so items from other sources return "" here.
     */
    public String getFormula() {
        return formula == null ? "" : formula;
    }

    /**
     * A resolved InfoControlGroup takes precedence over the plain groupName field. The group
     * object is filled only by the InfoControl builder, and only when that control has a group id;
     * that builder never sets groupName, so an InfoControl item without a group id returns null
     * here. The other builders that copy a group name return that string.
     */
    public String getGroupName() {
        if (group != null) {
            return group.getName();
        } else {
            return groupName;
        }
    }

    /**
     * Builds a fresh DragSortBean and replaces any earlier one. Its name is the control's label,
     * must mirrors the not-null flag and choice mirrors visibility. Example: a required but hidden
     * field gives must=true and choice=false.
     */
    public void setDragSortBean(MasterControl control) {
        DragSortBean bean = new DragSortBean();
        bean.setName(control.getLabel());
        if (control.getIsNotNull()) {
            bean.setMust(true);
        } else {
            bean.setMust(false);
        }
        if (control.getVisible()) {
            bean.setChoice(true);
        } else {
            bean.setChoice(false);
        }
        this.dragSortBean = bean;
    }

    /**
     * DetailedControl variant with the same label, not-null and visibility mapping. It reads the
     * definition directly, so the bean agrees with this item's visible and isNotNull fields only
     * because the builder copies them from the same getters.
     */
    public void setDragSortBean(DetailedControl control) {
        DragSortBean bean = new DragSortBean();
        bean.setName(control.getLabel());
        if (control.getIsNotNull()) {
            bean.setMust(true);
        } else {
            bean.setMust(false);
        }
        if (control.getVisible()) {
            bean.setChoice(true);
        } else {
            bean.setChoice(false);
        }
        this.dragSortBean = bean;
    }

    /**
     * Reads only the label from the sub-item: must is fixed at false and choice at true, so such
     * an entry is never mandatory and always starts chosen.
     */
    public void setDragSortBean(BillGoodSubItem subItem) {
        DragSortBean bean = new DragSortBean();
        bean.setName(subItem.getLabel());
        bean.setMust(false);
        bean.setChoice(true);
        this.dragSortBean = bean;
    }

    /**
     * Report filter variant: the label becomes the bean name, the filter's not-null flag sets must
     * and its visibility sets choice, exactly as for master controls.
     */
    public void setDragSortBean(AppReportFilter control) {
        DragSortBean bean = new DragSortBean();
        bean.setName(control.getLabel());
        if (control.getIsNotNull()) {
            bean.setMust(true);
        } else {
            bean.setMust(false);
        }
        if (control.getVisible()) {
            bean.setChoice(true);
        } else {
            bean.setChoice(false);
        }
        this.dragSortBean = bean;
    }

    /**
     * Detailed report filter variant with the same label, not-null and visibility mapping as the
     * report filter overload.
     */
    public void setDragSortBean(AppReportDetailedFilter control) {
        DragSortBean bean = new DragSortBean();
        bean.setName(control.getLabel());
        if (control.getIsNotNull()) {
            bean.setMust(true);
        } else {
            bean.setMust(false);
        }
        if (control.getVisible()) {
            bean.setChoice(true);
        } else {
            bean.setChoice(false);
        }
        this.dragSortBean = bean;
    }

    /**
     * Check-function filter variant. It follows the same rule, so a visible, optional filter
     * yields must=false and choice=true.
     */
    public void setDragSortBean(FunCheckFilter control) {
        DragSortBean bean = new DragSortBean();
        bean.setName(control.getLabel());
        if (control.getIsNotNull()) {
            bean.setMust(true);
        } else {
            bean.setMust(false);
        }
        if (control.getVisible()) {
            bean.setChoice(true);
        } else {
            bean.setChoice(false);
        }
        this.dragSortBean = bean;
    }

    /**
     * Check-function detail variant with the same mapping; the previous bean, if any, is
     * discarded.
     */
    public void setDragSortBean(FunCheckDetailed control) {
        DragSortBean bean = new DragSortBean();
        bean.setName(control.getLabel());
        if (control.getIsNotNull()) {
            bean.setMust(true);
        } else {
            bean.setMust(false);
        }
        if (control.getVisible()) {
            bean.setChoice(true);
        } else {
            bean.setChoice(false);
        }
        this.dragSortBean = bean;
    }

    //region 基础控件BillItem解析

    private Long id;
    /**
     * Filled only by the InfoControl builder, which stores the info id here; items from every
     * other builder leave it null.
     */
    private Long billId;
    private String name;
    private String icon;
    private String text;
    /**
     * name, column and usually columnName all receive the definition's column name. ApiManage uses
     * its getName() for all three, and AppDefault sets only name, leaving column null.
     */
    private String column;
    /**
     * filterType, filterSQL and symbol are copied only by the two report filter builders and stay
     * null elsewhere.
     */
    private Integer filterType;
    private String filterSQL;
    private String symbol;
    private String valueColumn;
    /**
     * Copied only by the MasterControl builder, together with the search-function API id and
     * address below.
     */
    private Integer searchFunId;
    /**
     * Holds the definition's serial, copied by the DetailedControl, InfoControl and
     * InfoDetailedControl builders; the others leave it null.
     */
    private Integer index;
    private String textColumn;
    private Long markId;
    /**
     * Derived through CacheUtil.getMarkName from the same id stored in markId, so the two always
     * come from one source id in every builder.
     */
    private String markName;
    private Long dataTypeId;
    /**
     * Name looked up through CacheUtil.getDataType from dataTypeId at build time. The AppDefault
     * and BillGoodSubItem builders set neither, so both stay null there.
     */
    private String dataType;
    private String imageName;
    private Long apiId;
    /**
     * Address looked up through CacheUtil.getWebApi from the id stored in apiId. Depending on the
     * source type that id is a select API id or a plain API id.
     */
    private String webApi;
    private String searchFunApi;
    private Long searchFunApiId;
    /**
     * Default used only when no builder overwrites it. Every builder except the BillGoodSubItem
     * one replaces it with CacheUtil.getWebApiResultType for the item's API id.
     */
    private String resultType = "List<LinkedTreeMap>";
    private Long detailedId;
    private Long addInfoId;
    private String formula;
    private Long groupId;
    private Integer groupIndex;
    private String groupName;
    /**
     * Cached group object fetched by the InfoControl builder when a group id is present;
     * getGroupName prefers it over groupName.
     */
    private InfoControlGroup group;
    private Boolean bind;
    /**
     * Defaults to false and is copied only by the MasterControl, DetailedControl and
     * ControlListDetail builders, the same ones that copy controlCalculateId and calculateFormula.
     */
    private Boolean calculate = false;
    /**
     * Defaults to false and is overwritten only by the InfoControl builder, which also sets
     * refreshId. If the source returns null, the Boolean field becomes null.
     */
    private Boolean refresh = false;
    private Long refreshId;
    private Long controlSourceId;
    private Long controlCalculateId;
    private String sourceColumn;
    private String filterColumn;
    private String calculateFormula;
    private boolean visible;
    private boolean hasHide;
    private boolean readOnly;
    private boolean only;
    /**
     * Primitive booleans default to false, so any builder that skips a flag leaves it false.
     * Lombok drops the is prefix for these accessors, giving isNotNull() and setNotNull(boolean);
     * the same rule applies to isVirtual, isManager, isCheck and isCopy.
     */
    private boolean isNotNull;
    private boolean needDef;
    private Integer closeType;
    private String controlType;
    /**
     * Numeric control type copied straight from the definition's getControlType(), kept apart from
     * controlType, which holds the name CacheUtil resolves from the control id.
     */
    private Long controlTypeId;
    private Integer controlIconText;
    private String buttonIcon;
    private String buttonText;
    private Long buttonColorId;
    /**
     * A Boolean wrapper, so Lombok keeps the prefix and the accessors are getIsSelect and
     * setIsSelect. Only the SignControl builder fills it.
     */
    private Boolean isSelect;
    /**
     * Starts as an empty string. Builders that copy emptyText replace this default with whatever
     * the source returns.
     */
    private String emptyText = "";
    private String emptyColor;
    private Long fontId;
    private int labelSize;
    private String labelColor;
    private int textSize;
    private String textColor;
    private String backColor;
    /**
     * Initial value 1. The getter returns 1 again whenever a builder has stored null.
     */
    private Integer typeId = 1;
    private String defValue;
    private String defText;
    private String trueValue;
    private String falseValue;
    private String valueFormat;
    private String textFormat;
    private String helpCode;
    private String tableName;
    private String alias;
    private String columns;
    private String selectSQL;
    /**
     * The definition object the item was built from. Every builder except the BillGoodSubItem one
     * stores it, so content is null only for goods sub-items.
     */
    private T content;
    private Integer labelWidth;
    private Integer width;
    private Integer heigth;
    private Integer weight;
    /**
     * Filled by the MasterControl, DetailedControl, BillGoodSubItem, both report filter and both
     * check-function builders. Items from the other builders leave it null.
     */
    private DragSortBean dragSortBean;
    private String openMode;
    private String columnText;
    private String columnName;
    private boolean isVirtual;
    private boolean isManager;
    private boolean canChange;
    private String detailedColumn;
    private boolean changeCode;
    /**
     * Primitive boolean, so passing a null Boolean into its setter would throw on unboxing. The
     * report filter builders guard against that; the other builders pass the source value straight
     * through.
     */
    private boolean offLineLoad;
    private Integer sqlType;
    private String offSQL;
    private boolean premise;
    private boolean changeCheck;
    private Long checkApiId;
    private boolean isCheck;
    private Long checkSourceId;
    private boolean indeSearch;
    private boolean isCopy;
    @ToString.Exclude
    private Control control;
    private Integer imageCount;

    /**
     * Builds an item from a MasterControl. It is the only builder that fills searchFunId, the
     * search-function API id and address, closeType and copy. Ids are stored as given and also
     * resolved once through CacheUtil into the name fields.
     */
    public static BillItem<MasterControl> createBill(MasterControl control) {

        BillItem<MasterControl> billItem = new BillItem<MasterControl>();
        // Content is attached first here and near the end in most other builders. The order has no
        // effect, because none of the setters that follow read it.
        billItem.setContent(control);
        billItem.setId(control.getId());
        // name, column and columnName all take the column name, so code may read any of the three.
        // columnText is a separate value from the definition.
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());
        billItem.setSearchFunId(control.getSearchFunId());
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        // markName and the control name below are looked up through CacheUtil at build time and
        // stored as strings, so the item keeps whatever the cache returned at that moment.
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        // The control name is resolved from getControlId(), while controlTypeId is copied from
        // getControlType(). getControlType() on the item then returns the resolved name, not that
        // id.
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setGroupIndex(control.getGroupIndex());
        billItem.setGroupName(control.getGroupName());
        billItem.setReadOnly(control.getIsReadOnly());
        // The setter is setNotNull because the field is the primitive boolean isNotNull. The same
        // naming gives setCheck for the check flag copied further down.
        billItem.setNotNull(control.getIsNotNull());
        billItem.setNeedDef(control.getNeedDef());
        billItem.setCloseType(control.getCloseType());

        // Two API ids feed two addresses. webApi and resultType both come from the select API id,
        // while searchFunApi comes from the search-function API id, so resultType never reflects
        // the search API.
        billItem.setApiId(control.getSelectApiId());
        billItem.setSearchFunApiId(control.getSearchFunApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setSearchFunApi(CacheUtil.getWebApi(control.getSearchFunApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setTypeId(control.getTypeId());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setCalculate(control.getCalculate());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setControlCalculateId(control.getControlCalculateId());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setCalculateFormula(control.getCalculateFormula());
        billItem.setVisible(control.getVisible());
        // hasHide takes the master control's first-hide flag, whereas the detailed builders copy
        // getHasHide() into the same field.
        billItem.setHasHide(control.getFirstHide());
        // The bean is built from the control itself rather than from this item, so its label,
        // required and chosen flags match the definition even if fields here are changed later.
        billItem.setDragSortBean(control);
        billItem.setOpenMode(control.getOpenMode());
        billItem.setCanChange(control.getCanChange());
        billItem.setChangeCode(control.getChangeCode());
        billItem.setOffLineLoad(control.getOffLineLoad());
        billItem.setSqlType(control.getSqlType());
        billItem.setOffSQL(control.getOffSQL());
        billItem.setPremise(control.getPremise());
        billItem.setChangeCheck(control.getChangeCheck());
        billItem.setCheckApiId(control.getCheckApiId());
        billItem.setCheck(control.getIsCheck());
        billItem.setCheckSourceId(control.getCheckSourceId());
        billItem.setButtonIcon(control.getButtonIcon());
        billItem.setButtonText(control.getButtonText());
        billItem.setButtonColorId(control.getButtonColorId());
        billItem.setIndeSearch(control.getIndeSearch());
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        // The copy flag comes from the source's isCopy() and lands in the primitive isCopy field
        // through setCopy. No other builder sets it, so all other items leave it false.
        billItem.setCopy(control.isCopy());
        return billItem;
    }

    /**
     * Builds an item from a DetailedControl. It is the only builder that copies formula, the only
     * flag and controlIconText, and it stores the definition's serial as index.
     */
    public static BillItem<DetailedControl> createBill(DetailedControl control) {
        BillItem<DetailedControl> billItem = new BillItem<DetailedControl>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setColumn(control.getColumnName());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setNotNull(control.getIsNotNull());
        billItem.setNeedDef(control.getNeedDef());
        billItem.setOnly(control.getOnly());
        // Detailed controls keep a plain API id rather than a select API id; that one id drives
        // apiId, webApi and resultType alike.
        billItem.setApiId(control.getApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setIndex(control.getSerial());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setTypeId(control.getTypeId());
        billItem.setControlIconText(control.getControlIconText());
        billItem.setFormula(control.getFormula());
        billItem.setGroupIndex(control.getGroupIndex());
        billItem.setGroupName(control.getGroupName());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setCalculate(control.getCalculate());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setControlCalculateId(control.getControlCalculateId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setCalculateFormula(control.getCalculateFormula());
        billItem.setVisible(control.getVisible());
        billItem.setHasHide(control.getHasHide());
        billItem.setContent(control);
        // Placed after content is stored. The bean reads label, not-null and visibility from the
        // definition, just as the copied fields above did.
        billItem.setDragSortBean(control);
        billItem.setOpenMode(control.getOpenMode());
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setOffLineLoad(control.getOffLineLoad());
        billItem.setSqlType(control.getSqlType());
        billItem.setOffSQL(control.getOffSQL());
        billItem.setButtonIcon(control.getButtonIcon());
        billItem.setButtonText(control.getButtonText());
        billItem.setButtonColorId(control.getButtonColorId());
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }

    /**
     * Builds an item from a ControlListDetail row. It copies weight alongside width and height,
     * reads labelWidth from getLabelWidth(), and builds no DragSortBean, so dragSortBean stays
     * null for these items.
     */
    public static BillItem<ControlListDetail> createBill(ControlListDetail control) {
        BillItem<ControlListDetail> billItem = new BillItem<ControlListDetail>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setNotNull(control.getIsNotNull());
        billItem.setNeedDef(control.getNeedDef());

        // The select API id feeds apiId, webApi and resultType, so the three describe the same
        // endpoint.
        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setWeight(control.getWeight());
        billItem.setLabelWidth(control.getLabelWidth());
        billItem.setTypeId(control.getTypeId());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setCalculate(control.getCalculate());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setControlCalculateId(control.getControlCalculateId());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setCalculateFormula(control.getCalculateFormula());
        billItem.setVisible(control.getVisible());
        billItem.setContent(control);
        billItem.setCanChange(control.getCanChange());
        billItem.setOffLineLoad(control.getOffLineLoad());
        billItem.setSqlType(control.getSqlType());
        billItem.setOffSQL(control.getOffSQL());
        billItem.setPremise(control.getPremise());
        billItem.setChangeCheck(control.getChangeCheck());
        billItem.setCheckApiId(control.getCheckApiId());
        billItem.setCheck(control.getIsCheck());
        billItem.setCheckSourceId(control.getCheckSourceId());
        billItem.setButtonIcon(control.getButtonIcon());
        billItem.setTypeId(control.getTypeId());
        billItem.setButtonText(control.getButtonText());
        billItem.setButtonColorId(control.getButtonColorId());
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }

    /**
     * Builds an item from a LabelControl. Height comes from getHeight(), and no needDef, calculate
     * or drag-sort bean is set, so those keep their defaults.
     */
    public static BillItem<LabelControl> createBill(LabelControl control) {
        BillItem<LabelControl> billItem = new BillItem<LabelControl>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setNotNull(control.getIsNotNull());

        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setHeigth(control.getHeight());
        billItem.setWidth(control.getWidth());
        billItem.setWeight(control.getWeight());
        // The type id is converted with intValue() only when present. A null passes through as
        // null, and getTypeId() on the item then reports 1; a type id of 2 is stored as Integer 2.
        billItem.setTypeId(control.getTypeId() == null ? null : control.getTypeId().intValue());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setContent(control);
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }

    /**
     * Builds an item from an InfoControl. It is the only builder that fills billId (from the info
     * id), detailedId, addInfoId, group, refresh, refreshId, virtual and detailedColumn.
     */
    public static BillItem<InfoControl> createBill(InfoControl control) {
        BillItem<InfoControl> billItem = new BillItem<InfoControl>();
        billItem.setId(control.getId());
        billItem.setBillId(control.getInfoId());
        billItem.setName(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setColumn(control.getColumnName());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setNotNull(control.getIsNotNull());
        billItem.setNeedDef(control.getNeedDef());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setIndex(control.getSerial());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setHeigth(control.getHeigth());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setTypeId(control.getTypeId() == null ? null : control.getTypeId().intValue());
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDetailedId(control.getDetailedId());
        billItem.setAddInfoId(control.getAddInfoId());
        billItem.setGroupId(control.getGroupId());
        billItem.setGroupIndex(control.getGroupIndex());
        // The cached group is fetched only when a group id exists. Otherwise group stays null, and
        // getGroupName falls back to groupName, which this builder leaves unset.
        if (control.getGroupId() != null) {
            billItem.setGroup(CacheUtil.getInfoControlGroup(control.getGroupId()));
        }
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setContent(control);
        // The virtual flag goes into the primitive isVirtual field through setVirtual; no other
        // builder touches it.
        billItem.setVirtual(control.getIsVirtual());
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setDetailedColumn(control.getDetailedColumn());
        billItem.setCanChange(control.getCanChange());
        billItem.setChangeCode(control.getChangeCode());
        billItem.setChangeCheck(control.getChangeCheck());
        billItem.setCheckApiId(control.getCheckApiId());
        // This definition exposes the check flag as getCheck(), where the master and list-detail
        // definitions use getIsCheck(); both end up in the same isCheck field.
        billItem.setCheck(control.getCheck());
        billItem.setCheckSourceId(control.getCheckSourceId());
        billItem.setButtonIcon(control.getButtonIcon());
        billItem.setButtonText(control.getButtonText());
        billItem.setButtonColorId(control.getButtonColorId());
        billItem.setRefresh(control.getRefresh());
        billItem.setRefreshId(control.getRefreshId());
        billItem.setIndeSearch(control.getIndeSearch());
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }


    /**
     * Builds an item from an InfoDetailedControl. Unlike the InfoControl builder, it copies a
     * plain group name and hasHide and resolves no group object; it also creates no drag-sort
     * bean.
     */
    public static BillItem<InfoDetailedControl> createBill(InfoDetailedControl control) {
        BillItem<InfoDetailedControl> billItem = new BillItem<InfoDetailedControl>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setColumn(control.getColumnName());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setNotNull(control.getIsNotNull());
        billItem.setNeedDef(control.getNeedDef());
        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setIndex(control.getSerial());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setTypeId(control.getTypeId());
        billItem.setGroupIndex(control.getGroupIndex());
        billItem.setGroupName(control.getGroupName());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setHasHide(control.getHasHide());
        billItem.setContent(control);
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setButtonIcon(control.getButtonIcon());
        billItem.setButtonText(control.getButtonText());
        billItem.setButtonColorId(control.getButtonColorId());
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }

    /**
     * Builds an item from an ApiControl with a narrower set of fields: no value or text formats,
     * no table name or select SQL, and no group or drag-sort settings.
     */
    public static BillItem<ApiControl> createBill(ApiControl control) {
        BillItem<ApiControl> billItem = new BillItem<ApiControl>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setColumn(control.getColumnName());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setNotNull(control.getIsNotNull());

        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setTypeId(control.getTypeId());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setContent(control);
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }


    /**
     * Builds an item from an ApiManage entry. Its getName() stands in for the column name in name,
     * column and columnName, and its label width comes from getLabelWidth().
     */
    public static BillItem<ApiManage> createBill(ApiManage control) {
        BillItem<ApiManage> billItem = new BillItem<ApiManage>();
        billItem.setId(control.getId());
        billItem.setName(control.getName());
        billItem.setColumn(control.getName());
        billItem.setColumnName(control.getName());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setNotNull(control.getIsNotNull());

        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLabelWidth());
        billItem.setTypeId(control.getTypeId());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setContent(control);
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }

    /**
     * Builds an item from a FunApprovalControl. It copies the offline-load settings and button
     * icon and text, but not needDef, calculate or the button colour id.
     */
    public static BillItem<FunApprovalControl> createBill(FunApprovalControl control) {

        BillItem<FunApprovalControl> billItem = new BillItem<FunApprovalControl>();
        billItem.setContent(control);
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());

        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());

        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());

        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setNotNull(control.getIsNotNull());

        billItem.setApiId(control.getApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setTypeId(control.getTypeId() == null ? null : control.getTypeId().intValue());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());

        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setOffLineLoad(control.getOffLineLoad());
        // sqlType is unboxed to an int only when present, so a missing value reaches the Integer
        // field as null instead of failing.
        billItem.setSqlType(control.getSqlType() != null ? control.getSqlType().intValue() : null);
        billItem.setOffSQL(control.getOffSQL());
        billItem.setButtonIcon(control.getButtonIcon());
        billItem.setButtonText(control.getButtonText());
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;

    }

    /**
     * Builds an item from an AppDefault. The name doubles as the display text, and visibility is
     * forced to true whatever the source holds. No column, data type, size or required flag is
     * copied, so those keep their field defaults.
     */
    public static BillItem<AppDefault> createBill(AppDefault control) {
        BillItem<AppDefault> billItem = new BillItem<AppDefault>();
        billItem.setId(control.getId());
        billItem.setName(control.getName());
        billItem.setText(control.getName());

        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setApiId(control.getApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getApiId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setVisible(true);
        billItem.setContent(control);
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }

    /**
     * Builds a bare item for a goods sub-item, typed as BillItem<ApiControl> though it holds no
     * ApiControl. Only text and the drag-sort bean are set: content stays null, resultType keeps
     * its default string and getTypeId() returns 1.
     */
    public static BillItem<ApiControl> createBill(BillGoodSubItem subItem) {
        BillItem<ApiControl> billItem = new BillItem<ApiControl>();
        billItem.setText(subItem.getLabel());
        billItem.setDragSortBean(subItem);
        return billItem;
    }

    /**
     * Builds an item from a report filter. Along with the detailed filter builder, it is the only
     * one that copies filterType, filterSQL and symbol, and it also builds the drag-sort bean.
     */
    public static BillItem<AppReportFilter> createBill(AppReportFilter control) {
        BillItem<AppReportFilter> billItem = new BillItem<AppReportFilter>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());
        billItem.setFilterType(control.getFilterType());
        billItem.setFilterSQL(control.getFilterSQL());
        billItem.setSymbol(control.getSymbol());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());

        billItem.setGroupIndex(control.getGroupIndex());
        billItem.setGroupName(control.getGroupName());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setNotNull(control.getIsNotNull());
        billItem.setApiId(control.getApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setTypeId(control.getTypeId() == null ? null : control.getTypeId().intValue());
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setHelpCode(control.getHelpCode());

        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setContent(control);
        billItem.setDragSortBean(control);
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        // offLineLoad is a primitive field, so a null from the source would throw on unboxing; the
        // ternary maps null to false. Example: null gives false, and TRUE gives true.
        billItem.setOffLineLoad(control.getOffLineLoad() == null ? false : control.getOffLineLoad());
        billItem.setSqlType(control.getSqlType());
        billItem.setOffSQL(control.getOffSQL());
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());
        return billItem;
    }

    /**
     * Builds an item from a detailed report filter, with the same fields, offline-load guard and
     * drag-sort bean as the report filter builder.
     */
    public static BillItem<AppReportDetailedFilter> createBill(AppReportDetailedFilter control) {
        BillItem<AppReportDetailedFilter> billItem = new BillItem<AppReportDetailedFilter>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());
        billItem.setFilterType(control.getFilterType());
        billItem.setFilterSQL(control.getFilterSQL());
        billItem.setSymbol(control.getSymbol());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setGroupIndex(control.getGroupIndex());
        billItem.setGroupName(control.getGroupName());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setNotNull(control.getIsNotNull());

        billItem.setApiId(control.getApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());

        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());

        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());

        billItem.setTypeId(control.getTypeId() == null ? null : control.getTypeId().intValue());
        billItem.setContent(control);
        billItem.setDragSortBean(control);
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setOffLineLoad(control.getOffLineLoad() == null ? false : control.getOffLineLoad());
        billItem.setSqlType(control.getSqlType());
        billItem.setOffSQL(control.getOffSQL());
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());

        return billItem;
    }


    /**
     * Builds an item from a check-function filter. It takes the API id from getSelectApiId(),
     * copies no value or text formats, and builds the drag-sort bean.
     */
    public static BillItem<FunCheckFilter> createBill(FunCheckFilter control) {
        BillItem<FunCheckFilter> billItem = new BillItem<FunCheckFilter>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setGroupIndex(control.getGroupIndex());
        billItem.setGroupName(control.getGroupName());
        billItem.setNotNull(control.getIsNotNull());
        billItem.setDataTypeId(control.getDataTypeId());

        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));

        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));

        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());

        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());

        billItem.setTypeId(control.getTypeId() == null ? null : control.getTypeId().intValue());

        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setVisible(control.getVisible());
        billItem.setContent(control);
        billItem.setDragSortBean(control);
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());

        return billItem;
    }

    /**
     * Builds an item from a check-function detail with the same fields as the check filter
     * builder, plus needDef.
     */
    public static BillItem<FunCheckDetailed> createBill(FunCheckDetailed control) {
        BillItem<FunCheckDetailed> billItem = new BillItem<FunCheckDetailed>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setGroupIndex(control.getGroupIndex());
        billItem.setGroupName(control.getGroupName());
        billItem.setNotNull(control.getIsNotNull());
        billItem.setNeedDef(control.getNeedDef());
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());

        billItem.setTypeId(control.getTypeId() == null ? null : control.getTypeId().intValue());

        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setVisible(control.getVisible());
        billItem.setContent(control);
        billItem.setDragSortBean(control);
        billItem.setEmptyColor(control.getEmptyColor());
        billItem.setTextColor(control.getTextColor());
        billItem.setLabelColor(control.getLabelColor());
        billItem.setBackColor(control.getBackColor());

        return billItem;
    }

    /**
     * Builds an item from a SignControl. It is the only builder that fills isSelect and
     * imageCount, and it copies the button icon, text and colour id but none of the empty, text,
     * label or background colours.
     */
    public static BillItem<SignControl> createBill(SignControl control) {
        BillItem<SignControl> billItem = new BillItem<SignControl>();
        billItem.setId(control.getId());
        billItem.setName(control.getColumnName());
        billItem.setColumn(control.getColumnName());
        billItem.setColumnText(control.getColumnText());
        billItem.setColumnName(control.getColumnName());
        billItem.setText(control.getLabel());
        billItem.setMarkId(control.getMarkId());
        billItem.setMarkName(CacheUtil.getMarkName(control.getMarkId()));
        billItem.setControlType(CacheUtil.getControlName(control.getControlId()));
        billItem.setControlTypeId(control.getControlType());
        billItem.setNotNull(control.getIsNotNull());
        billItem.setReadOnly(control.getIsReadOnly());
        billItem.setApiId(control.getSelectApiId());
        billItem.setWebApi(CacheUtil.getWebApi(control.getSelectApiId()));
        billItem.setResultType(CacheUtil.getWebApiResultType(control.getSelectApiId()));
        billItem.setDataTypeId(control.getDataTypeId());
        billItem.setDataType(CacheUtil.getDataType(control.getDataTypeId()));
        billItem.setValueColumn(control.getValueColumn());
        billItem.setTextColumn(control.getTextColumn());
        billItem.setValueFormat(control.getValueFormat());
        billItem.setTextFormat(control.getTextFormat());
        billItem.setDefValue(control.getDefValue());
        billItem.setDefText(control.getDefText());
        billItem.setTrueValue(control.getTrueValue());
        billItem.setFalseValue(control.getFalseValue());
        billItem.setEmptyText(control.getEmptyText());
        billItem.setFontId(control.getFontId());
        billItem.setHeigth(control.getHeigth());
        billItem.setWidth(control.getWidth());
        billItem.setLabelWidth(control.getLableWidth());
        billItem.setTypeId(control.getTypeId() == null ? null : control.getTypeId().intValue());
        billItem.setHelpCode(control.getHelpCode());
        billItem.setColumns(control.getColumns());
        billItem.setBind(control.getBind());
        billItem.setControlSourceId(control.getControlSourceId());
        billItem.setTableName(control.getTableName());
        billItem.setSelectSQL(control.getSelectSQL());
        billItem.setSourceColumn(control.getSourceColumn());
        billItem.setFilterColumn(control.getFilterColumn());
        billItem.setVisible(control.getVisible());
        billItem.setContent(control);
        billItem.setButtonIcon(control.getButtonIcon());
        billItem.setButtonText(control.getButtonText());
        billItem.setButtonColorId(control.getButtonColorId());
        // isSelect is a Boolean wrapper, so the setter keeps its prefix as setIsSelect, unlike
        // setNotNull for the primitive isNotNull.
        billItem.setIsSelect(control.getIsSelect());
        billItem.setImageCount(control.getImageCount());
        return billItem;
    }
    //endregion

}
