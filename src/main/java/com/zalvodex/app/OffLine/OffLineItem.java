/*
 * Mutable model for one row of the offline list, either a group or a table entry. It holds display
 * values, sync settings, a progress number, an expanded flag and a list of child items. Static
 * factories fill it from an AppFun, an OfflineTable or an OffLineGroup, and a group receives its
 * children through addItem. Equality, hashing and toString cover every field and recurse into the
 * child list. Changing any field, including showDetail or the attached widgets, therefore changes
 * how the item compares and hashes.
 */
package com.zalvodex.app.OffLine;

import android.widget.CheckBox;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.ProgressBar.CircleBar;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.OffLineGroup;
import com.zalvodex.app.core.form.OfflineTable;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class OffLineItem {
    /**
     * Display name shown by OffLineAdapter for both groups and children.
     */
    private String Name;
    /**
     * Also the key the factories use to look up the cached last update date.
     */
    private String tableName;
    private Long offlineId;
    /**
     * Filled by the factories from a string resource, a different one for AppFun and for
     * OfflineTable sources.
     */
    private String wepApi;
    private String lastDate;
    private Integer pageCount;
    /**
     * Read by OffLineAdapter to fill the child's CircleBar; boxed, and null until set.
     */
    private Integer progress;
    /**
     * Keeps the object the item was built from: an AppFun, OfflineTable or OffLineGroup.
     */
    private Object dataSource;
    /**
     * Starts true, so a group row is shown expanded until its toggle is clicked.
     */
    private boolean showDetail = true;
    private String stampColumn;
    private String mark;
    private String keyColumns;
    /**
     * Child items; null until addItem or setVector supplies a list.
     */
    private List<OffLineItem> vector;
    /**
     * Widgets held on the model; they take part in equals, hashCode and toString like any other
     * field.
     */
    private CheckBox checkBox;
    private CircleBar circleBar;

    /**
     * Two items are equal only when every field matches, children and widgets included; two nulls
     * count as a match.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof OffLineItem)) return false;
        final OffLineItem other = (OffLineItem) o;
        // Asks the other side too, so a subclass that narrows canEqual keeps equality symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$tableName = this.getTableName();
        final Object other$tableName = other.getTableName();
        if (this$tableName == null ? other$tableName != null : !this$tableName.equals(other$tableName))
            return false;
        final Object this$offlineId = this.getOfflineId();
        final Object other$offlineId = other.getOfflineId();
        if (this$offlineId == null ? other$offlineId != null : !this$offlineId.equals(other$offlineId))
            return false;
        final Object this$wepApi = this.getWepApi();
        final Object other$wepApi = other.getWepApi();
        if (this$wepApi == null ? other$wepApi != null : !this$wepApi.equals(other$wepApi)) return false;
        final Object this$lastDate = this.getLastDate();
        final Object other$lastDate = other.getLastDate();
        if (this$lastDate == null ? other$lastDate != null : !this$lastDate.equals(other$lastDate)) return false;
        final Object this$pageCount = this.getPageCount();
        final Object other$pageCount = other.getPageCount();
        if (this$pageCount == null ? other$pageCount != null : !this$pageCount.equals(other$pageCount)) return false;
        final Object this$progress = this.getProgress();
        final Object other$progress = other.getProgress();
        if (this$progress == null ? other$progress != null : !this$progress.equals(other$progress)) return false;
        final Object this$dataSource = this.getDataSource();
        final Object other$dataSource = other.getDataSource();
        if (this$dataSource == null ? other$dataSource != null : !this$dataSource.equals(other$dataSource))
            return false;
        // The expanded flag counts, so toggling a row in the adapter makes the item unequal to a
        // copy taken before.
        if (this.isShowDetail() != other.isShowDetail()) return false;
        final Object this$stampColumn = this.getStampColumn();
        final Object other$stampColumn = other.getStampColumn();
        if (this$stampColumn == null ? other$stampColumn != null : !this$stampColumn.equals(other$stampColumn))
            return false;
        final Object this$mark = this.getMark();
        final Object other$mark = other.getMark();
        if (this$mark == null ? other$mark != null : !this$mark.equals(other$mark)) return false;
        final Object this$keyColumns = this.getKeyColumns();
        final Object other$keyColumns = other.getKeyColumns();
        if (this$keyColumns == null ? other$keyColumns != null : !this$keyColumns.equals(other$keyColumns))
            return false;
        final Object this$vector = this.getVector();
        final Object other$vector = other.getVector();
        // List equality compares children pair by pair, so this recurses through the whole
        // subtree.
        if (this$vector == null ? other$vector != null : !this$vector.equals(other$vector)) return false;
        final Object this$checkBox = this.getCheckBox();
        final Object other$checkBox = other.getCheckBox();
        if (this$checkBox == null ? other$checkBox != null : !this$checkBox.equals(other$checkBox)) return false;
        final Object this$circleBar = this.getCircleBar();
        final Object other$circleBar = other.getCircleBar();
        if (this$circleBar == null ? other$circleBar != null : !this$circleBar.equals(other$circleBar)) return false;
        return true;
    }

    /**
     * A subclass that overrides this to accept only its own type makes base and subclass items
     * unequal in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OffLineItem;
    }

    @Override
    public int hashCode() {
        // Folds each field in as result*59 + fieldHash, with 43 for null. For an item whose first
        // two fields are null, result goes 1, 102, 6061. Overflow simply wraps.
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $tableName = this.getTableName();
        result = result * PRIME + ($tableName == null ? 43 : $tableName.hashCode());
        final Object $offlineId = this.getOfflineId();
        result = result * PRIME + ($offlineId == null ? 43 : $offlineId.hashCode());
        final Object $wepApi = this.getWepApi();
        result = result * PRIME + ($wepApi == null ? 43 : $wepApi.hashCode());
        final Object $lastDate = this.getLastDate();
        result = result * PRIME + ($lastDate == null ? 43 : $lastDate.hashCode());
        final Object $pageCount = this.getPageCount();
        result = result * PRIME + ($pageCount == null ? 43 : $pageCount.hashCode());
        final Object $progress = this.getProgress();
        result = result * PRIME + ($progress == null ? 43 : $progress.hashCode());
        final Object $dataSource = this.getDataSource();
        result = result * PRIME + ($dataSource == null ? 43 : $dataSource.hashCode());
        // The flag adds 79 when true and 97 when false, so the hash changes whenever showDetail is
        // toggled. An item kept in a hash-based collection must not be toggled while stored.
        result = result * PRIME + (this.isShowDetail() ? 79 : 97);
        final Object $stampColumn = this.getStampColumn();
        result = result * PRIME + ($stampColumn == null ? 43 : $stampColumn.hashCode());
        final Object $mark = this.getMark();
        result = result * PRIME + ($mark == null ? 43 : $mark.hashCode());
        final Object $keyColumns = this.getKeyColumns();
        result = result * PRIME + ($keyColumns == null ? 43 : $keyColumns.hashCode());
        final Object $vector = this.getVector();
        // Hashes the child list, which hashes each child in turn.
        result = result * PRIME + ($vector == null ? 43 : $vector.hashCode());
        final Object $checkBox = this.getCheckBox();
        result = result * PRIME + ($checkBox == null ? 43 : $checkBox.hashCode());
        final Object $circleBar = this.getCircleBar();
        result = result * PRIME + ($circleBar == null ? 43 : $circleBar.hashCode());
        return result;
    }

    public void setCheckBox(final CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setCircleBar(final CircleBar circleBar) {
        this.circleBar = circleBar;
    }

    public void setDataSource(final Object dataSource) {
        this.dataSource = dataSource;
    }

    public void setKeyColumns(final String keyColumns) {
        this.keyColumns = keyColumns;
    }

    public void setLastDate(final String lastDate) {
        this.lastDate = lastDate;
    }

    public void setMark(final String mark) {
        this.mark = mark;
    }

    public void setName(final String Name) {
        this.Name = Name;
    }

    public void setOfflineId(final Long offlineId) {
        this.offlineId = offlineId;
    }

    public void setPageCount(final Integer pageCount) {
        this.pageCount = pageCount;
    }

    public void setProgress(final Integer progress) {
        this.progress = progress;
    }

    /**
     * Called by the adapter's toggle; this changes both equality and hash code.
     */
    public void setShowDetail(final boolean showDetail) {
        this.showDetail = showDetail;
    }

    public void setStampColumn(final String stampColumn) {
        this.stampColumn = stampColumn;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    /**
     * Replaces the children by reference; a later addItem appends to this same list.
     */
    public void setVector(final List<OffLineItem> vector) {
        this.vector = vector;
    }

    public void setWepApi(final String wepApi) {
        this.wepApi = wepApi;
    }

    @Override
    public String toString() {
        // Prints children recursively through the list's own toString.
        return "OffLineItem(Name=" + this.getName() + ", tableName=" + this.getTableName() + ", offlineId=" + this.getOfflineId() + ", wepApi=" + this.getWepApi() + ", lastDate=" + this.getLastDate() + ", pageCount=" + this.getPageCount() + ", progress=" + this.getProgress() + ", dataSource=" + this.getDataSource() + ", showDetail=" + this.isShowDetail() + ", stampColumn=" + this.getStampColumn() + ", mark=" + this.getMark() + ", keyColumns=" + this.getKeyColumns() + ", vector=" + this.getVector() + ", checkBox=" + this.getCheckBox() + ", circleBar=" + this.getCircleBar() + ")";
    }

    /**
     * Leaves every field null except showDetail, which is true.
     */
    public OffLineItem() {
    }

    public String getName() {
        return this.Name;
    }

    public String getTableName() {
        return this.tableName;
    }

    public Long getOfflineId() {
        return this.offlineId;
    }

    public String getWepApi() {
        return this.wepApi;
    }

    public String getLastDate() {
        return this.lastDate;
    }

    public Integer getPageCount() {
        return this.pageCount;
    }

    public Integer getProgress() {
        return this.progress;
    }

    public Object getDataSource() {
        return this.dataSource;
    }

    public boolean isShowDetail() {
        return this.showDetail;
    }

    public String getStampColumn() {
        return this.stampColumn;
    }

    public String getMark() {
        return this.mark;
    }

    public String getKeyColumns() {
        return this.keyColumns;
    }

    public List<OffLineItem> getVector() {
        return this.vector;
    }

    public CheckBox getCheckBox() {
        return this.checkBox;
    }

    public CircleBar getCircleBar() {
        return this.circleBar;
    }

    /**
     * Creates the child list on first use, so a group built by newGroupItem can take children
     * without setup.
     */
    public void addItem(OffLineItem offLineItem) {
        if(vector == null){
            vector = new ArrayList<>();
        }
        vector.add(offLineItem);
    }

    public static OffLineItem newOffLineItem() {
        return new OffLineItem();
    }

    /**
     * Copies id, name, page count, stamp column, mark and source from the AppFun. The API name
     * comes from a string resource, and the table name gets the offline mark appended.
     */
    public static OffLineItem newAppFunItem(AppFun appFun) {
        OffLineItem offLineItem = new OffLineItem();
        offLineItem.setOfflineId(appFun.getId());
        offLineItem.setName(appFun.getName());
        // For table name "orders" and offline mark "A" this gives "orders_A".
        offLineItem.setTableName(appFun.getTableName() + "_" + appFun.getOfflineMark());
        offLineItem.setPageCount(appFun.getPageCount());
        offLineItem.setStampColumn(appFun.getUpdateDateColumn());
        // Looks the date up under the same composed name as above, so the date key and tableName
        // agree.
        offLineItem.setLastDate(CacheUtil.getOfflineTabelDate(appFun.getTableName() + "_" + appFun.getOfflineMark()));
        // Needs AppUtil's context to be available when the factory runs.
        offLineItem.setWepApi(AppUtil.getContext().getString(R.string.getOffLineBill));
        offLineItem.setMark(appFun.getMark());
        offLineItem.setDataSource(appFun);
        return offLineItem;
    }

    /**
     * Unlike newAppFunItem, this keeps the table name unchanged and also copies keyColumns.
     */
    public static OffLineItem newOffTableItem(OfflineTable offlineTable) {
        OffLineItem offLineItem = new OffLineItem();
        offLineItem.setOfflineId(offlineTable.getId());
        offLineItem.setName(offlineTable.getName());
        offLineItem.setTableName(offlineTable.getTableName());
        offLineItem.setPageCount(offlineTable.getPageCount());
        offLineItem.setStampColumn(offlineTable.getStampColumn());
        offLineItem.setWepApi(AppUtil.getContext().getString(R.string.getOffLineData));
        offLineItem.setMark(offlineTable.getMark());
        offLineItem.setKeyColumns(offlineTable.getKeyColumns());
        // The cached date is keyed by the plain table name here.
        offLineItem.setLastDate(CacheUtil.getOfflineTabelDate(offlineTable.getTableName()));
        offLineItem.setDataSource(offlineTable);
        return offLineItem;
    }

    /**
     * A group carries only id, name and source; lastDate, progress and children stay null until
     * set, and children come later through addItem.
     */
    public static OffLineItem newGroupItem(OffLineGroup offLineData) {
        OffLineItem offLineItem = new OffLineItem();
        offLineItem.setOfflineId(offLineData.getId());
        offLineItem.setName(offLineData.getName());
        offLineItem.setDataSource(offLineData);
        return offLineItem;
    }
}
