/*
 * Holds one visit record as five strings. Each is tagged with a BeanFieldAnnotation order from 1
 * to 5: user, type, date, client, location. Lombok generates the accessors, equals, hashCode,
 * toString and both constructors.
 */
package com.zalvodex.app.Feature.Sign.VisitRecord;

import com.zalvodex.app.Feature.Sign.BeanFieldAnnotation;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VisitExcelItem {

    @BeanFieldAnnotation(order = 1)
    private String user;//签到人员

    @BeanFieldAnnotation(order = 2)
    private String type;//签到类型

    @BeanFieldAnnotation(order = 3)
    private String date;//签到日期

    @BeanFieldAnnotation(order = 4)
    private String client;//拜访客户

    @BeanFieldAnnotation(order = 5)
    private String location;//签到位置
}
