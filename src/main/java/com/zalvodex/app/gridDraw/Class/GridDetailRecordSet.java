/*
 * Wraps a detail record set's field list; Lombok generates its accessors, equals and hashCode.
 */
package com.zalvodex.app.gridDraw.Class;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
public class GridDetailRecordSet {



    /** 字段*/
    private List<DetailRecodeSetField> Field;
}
