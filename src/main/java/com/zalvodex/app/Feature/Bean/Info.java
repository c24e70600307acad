/*
 * Plain holder for one name and a set of nullable Boolean flags named after actions such as view,
 * print, edit, audit, insert, delete and export. Getters and setters only read and write the
 * fields, with no checks or defaults.
 */
package com.zalvodex.app.Feature.Bean;

public class Info {
    /**
     * Boxed Boolean fields start as null rather than false, so a caller must tell null apart from
     * false. Unboxing a null flag into a boolean condition throws NullPointerException.
     */
    private Boolean view;
    private Boolean print;
    private Boolean cancellation;
    private Boolean edit;
    private Boolean reaudit;
    private Boolean audit;
    private Boolean reusing;
    private String name;
    private Boolean insert;
    private Boolean del;
    private Boolean export;

    public Boolean getView() {
        return view;
    }

    public void setView(Boolean view) {
        this.view = view;
    }

    public Boolean getPrint() {
        return print;
    }

    public void setPrint(Boolean print) {
        this.print = print;
    }

    public Boolean getCancellation() {
        return cancellation;
    }

    public void setCancellation(Boolean cancellation) {
        this.cancellation = cancellation;
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public Boolean getReaudit() {
        return reaudit;
    }

    public void setReaudit(Boolean reaudit) {
        this.reaudit = reaudit;
    }

    public Boolean getAudit() {
        return audit;
    }

    public void setAudit(Boolean audit) {
        this.audit = audit;
    }

    public Boolean getReusing() {
        return reusing;
    }

    public void setReusing(Boolean reusing) {
        this.reusing = reusing;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getInsert() {
        return insert;
    }

    public void setInsert(Boolean insert) {
        this.insert = insert;
    }

    public Boolean getDel() {
        return del;
    }

    public void setDel(Boolean del) {
        this.del = del;
    }

    public Boolean getExport() {
        return export;
    }

    public void setExport(Boolean export) {
        this.export = export;
    }
}
