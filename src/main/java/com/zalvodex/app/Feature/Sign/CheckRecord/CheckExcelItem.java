/*
 * Holds one record of three strings, user, type and date, with Lombok supplying accessors,
 * equality and both constructors; the annotations number the fields 1 to 3.
 */
package com.zalvodex.app.Feature.Sign.CheckRecord;

import com.zalvodex.app.Feature.Sign.BeanFieldAnnotation;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CheckExcelItem {

    @BeanFieldAnnotation(order = 1)
    private String user;

    @BeanFieldAnnotation(order = 2)
    private String type;

    @BeanFieldAnnotation(order = 3)
    private String date;
}
