/*
 * Collects the listeners a list view and its sub-items use: ten listener slots, each with a
 * getter. All setters but one return this, so registrations can be chained into a single
 * expression. The delete listener has two setters on the same field, one fluent and one void.
 * Equality ignores every field, so any two builders compare equal and all share the same hash
 * code. toString prints each listener through its getter.
 */
package com.zalvodex.app.controls.suplistview;

public class SupListenerBuilder {

    /**
     * Listener fields are transient, so serializers that honour the modifier leave them out.
     */
    private transient OnSubItemClickedListener onSubItemClickedListener;//子项点击事件
    private transient OnSubItemIndexChangeListener onSubItemIndexChangeListener;//选项改变事件
    private transient OnSubItemKeyListener onSubItemKeyListener;//子项键入事件
    private transient OnSubItemTextChangeListener onSubItemTextChangeListener;//子项文本改变事件
    private transient OnSubItemValueChangeListener onSubItemValueChangeListener;//子项值改变事件
    private transient OnSubItemDataFilterListener onSubItemDataFilterListener;//子项数据过滤事件
    private transient OnSupAdapterOtherDataBind onSupAdapterOtherDataBind;//适配器附带数据绑定到控件事件

    private transient OnIListViewItemClickListener onIListViewItemClickListener;//列表项点击事件
    private transient OnIListViewItemLongClickedListener onIListViewItemLongClickedListener;//列表项长按事件
    private transient OnIListViewItemDelectListener onIListViewItemDelectListener;//子项移除事件

    /**
     * equals calls canEqual on the other object; a subclass that overrides it to reject this class
     * makes the comparison false in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SupListenerBuilder;
    }
    /**
     * Void counterpart of setOnIListViewDelectListener; both assign the same field, but only that
     * one returns the builder for chaining.
     */
    public void setOnIListViewItemDelectListener(OnIListViewItemDelectListener onIListViewItemDelectListener) {
        this.onIListViewItemDelectListener = onIListViewItemDelectListener;
    }

    @Override
    public int hashCode() {
        // A constant hash matches equals, which treats every pair of builders as equal regardless
        // of which listeners are set.
        return 1;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SupListenerBuilder)) return false;
        final SupListenerBuilder other = (SupListenerBuilder) o;
        // No field is compared after this check, so builders holding different listeners still
        // compare equal.
        if (!other.canEqual((Object) this)) return false;
        return true;
    }

    @Override
    public String toString() {
        // Reads every listener through its getter, so a null slot prints as "null".
        return "SupListenerBuilder(onSubItemClickedListener=" + this.getOnSubItemClickedListener() + ", onSubItemIndexChangeListener=" + this.getOnSubItemIndexChangeListener() + ", onSubItemKeyListener=" + this.getOnSubItemKeyListener() + ", onSubItemTextChangeListener=" + this.getOnSubItemTextChangeListener() + ", onSubItemValueChangeListener=" + this.getOnSubItemValueChangeListener() + ", onSubItemDataFilterListener=" + this.getOnSubItemDataFilterListener() + ", onSupAdapterOtherDataBind=" + this.getOnSupAdapterOtherDataBind() + ", onIListViewItemClickListener=" + this.getOnIListViewItemClickListener() + ", onIListViewItemLongClickedListener=" + this.getOnIListViewItemLongClickedListener() + ", onIListViewItemDelectListener=" + this.getOnIListViewItemDelectListener() + ")";
    }

    public OnSubItemClickedListener getOnSubItemClickedListener() {
        return this.onSubItemClickedListener;
    }

    public OnSubItemIndexChangeListener getOnSubItemIndexChangeListener() {
        return this.onSubItemIndexChangeListener;
    }

    public OnSubItemKeyListener getOnSubItemKeyListener() {
        return this.onSubItemKeyListener;
    }

    public OnSubItemTextChangeListener getOnSubItemTextChangeListener() {
        return this.onSubItemTextChangeListener;
    }

    public OnSubItemValueChangeListener getOnSubItemValueChangeListener() {
        return this.onSubItemValueChangeListener;
    }

    public OnSubItemDataFilterListener getOnSubItemDataFilterListener() {
        return this.onSubItemDataFilterListener;
    }

    public OnSupAdapterOtherDataBind getOnSupAdapterOtherDataBind() {
        return this.onSupAdapterOtherDataBind;
    }

    public OnIListViewItemClickListener getOnIListViewItemClickListener() {
        return this.onIListViewItemClickListener;
    }

    public OnIListViewItemLongClickedListener getOnIListViewItemLongClickedListener() {
        return this.onIListViewItemLongClickedListener;
    }

    public OnIListViewItemDelectListener getOnIListViewItemDelectListener() {
        return this.onIListViewItemDelectListener;
    }

    /**
     * Each fluent setter replaces the previous listener in its slot and returns this builder.
     */
    public SupListenerBuilder setOnSubItemClickedListener(OnSubItemClickedListener onSubItemClickedListener) {
        this.onSubItemClickedListener = onSubItemClickedListener;
        return this;
    }

    public SupListenerBuilder setOnSubItemIndexChangeListener(OnSubItemIndexChangeListener onSubItemIndexChangeListener) {
        this.onSubItemIndexChangeListener = onSubItemIndexChangeListener;
        return this;
    }

    public SupListenerBuilder setOnSubItemKeyListener(OnSubItemKeyListener onSubItemKeyListener) {
        this.onSubItemKeyListener = onSubItemKeyListener;
        return this;
    }

    public SupListenerBuilder setOnSubItemTextChangeListener(OnSubItemTextChangeListener onSubItemTextChangeListener) {
        this.onSubItemTextChangeListener = onSubItemTextChangeListener;
        return this;
    }

    public SupListenerBuilder setOnSubItemValueChangeListener(OnSubItemValueChangeListener onSubItemValueChangeListener) {
        this.onSubItemValueChangeListener = onSubItemValueChangeListener;
        return this;
    }

    public SupListenerBuilder setOnSubItemDataFilterListener(OnSubItemDataFilterListener onSubItemDataFilterListener) {
        this.onSubItemDataFilterListener = onSubItemDataFilterListener;
        return this;
    }

    public SupListenerBuilder setOnSupAdapterOtherDataBind(OnSupAdapterOtherDataBind onSupAdapterOtherDataBind) {
        this.onSupAdapterOtherDataBind = onSupAdapterOtherDataBind;
        return this;
    }

    public SupListenerBuilder setOnIListViewItemClickListener(OnIListViewItemClickListener onIListViewItemClickListener) {
        this.onIListViewItemClickListener = onIListViewItemClickListener;
        return this;
    }

    public SupListenerBuilder setOnIListViewItemLongClickedListener(OnIListViewItemLongClickedListener onIListViewItemLongClickedListener) {
        this.onIListViewItemLongClickedListener = onIListViewItemLongClickedListener;
        return this;
    }

    /**
     * Sets the same field as setOnIListViewItemDelectListener; its name lacks "Item", so callers
     * chaining registrations must use this spelling.
     */
    public SupListenerBuilder setOnIListViewDelectListener(OnIListViewItemDelectListener onIListViewItemDelectListener) {
        this.onIListViewItemDelectListener = onIListViewItemDelectListener;
        return this;
    }
}
