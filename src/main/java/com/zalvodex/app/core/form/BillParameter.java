/*
 * Chainable parameter object that extends InfoParameter with bill, client, shop, store, good,
 * unit, batch, size, color and pos identifiers.
 */
package com.zalvodex.app.core.form;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode(callSuper = true)
public class BillParameter extends InfoParameter{
    private String billId;
    private String billName;
    private String billType;
    private Date billDate;
    private String clientId;
    private String dShopId;
    private String rStoreId;
    private String dStoreId;
    private String goodId;
    private String unitId;
    /**
     * The rate is kept as a string, not a number.
     */
    private String unitRate;
    private String giftId;
    private String batch;
    private String sizeId;
    private String colorId;
    private String posId;
    private List<UnifyParameter> unifys;
}
