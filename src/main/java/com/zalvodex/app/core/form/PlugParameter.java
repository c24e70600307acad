/*
 * Names a report or chart plugin by id and type code, 0 for report and 1 for chart, with an
 * optional JSON string. Both static factories go through the Lombok constructor over the non-null
 * fields, which throws on a null id or type.
 */
package com.zalvodex.app.core.form;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * 报表、统计图
 *
 */
@Data
@ToString
@NoArgsConstructor
@EqualsAndHashCode
@RequiredArgsConstructor
public class PlugParameter {
    /**
     * 插件编码
     */
    @Getter
    @NonNull
    private String plugId;

    /**
     * 0 报表；1 统计图
     */
    @Getter
    private @NonNull
    Integer type;


    @Getter
    private String json;

    /**
     * Setters return this so calls chain, as in getReportParameter(id).setJson(text); because they
     * are declared here, Lombok generates no void setters of its own.
     */
    public PlugParameter setJson(final String json) {
        this.json = json;
        return this;
    }

    public PlugParameter setPlugId(final String plugId) {
        this.plugId = plugId;
        return this;
    }

    public PlugParameter setType(final Integer type) {
        this.type = type;
        return this;
    }


    /**
     * 报表路索取报表参数
     *
     * @param reportId 报表编号
     * @return 报表参数
     */
    public static PlugParameter getReportParameter(@NonNull String reportId) {
        return new PlugParameter(reportId, 0);
    }

    /**
     * 统计图索取统计图参数
     *
     * @param countId 统计图编号
     * @return 统计图参数
     */
    public static PlugParameter getCountParameter(@NonNull String countId) {
        return new PlugParameter(countId, 1);
    }
}
