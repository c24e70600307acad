package com.zalvodex.app.scale;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.ListViewControlCom;
import com.zalvodex.app.controls.suplistview.ListViewControlComEdit;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import java.util.List;
import java.util.Map;

/**
 * Screen logic for bill lines held as maps. It fetches original price, price list and stock, picks
 * a price following the server's price order, and keeps price, discount and discount price
 * consistent when one of them changes.
 */
public class ScaleActivity extends AppCompatActivity {

    //region 商品明细
    private Map<String,Control> supDetailedIndex;//明细控件
    Control detailedStock;
    private Control detailedPrice;//明细价格控件
    private String mark;//表格标识
    /**
     * Row-map key that the price lookups fill with the chosen original price, or "0" when no price
     * in the order applies.
     */
    private String OriginPriceColumn;//原单价对应数据库字段
    private Control detailedOriginalPrice;//明细原单价控件
    //endregion

    //region 变动价组件
    private Control detailedDisc;//明细折扣控件
    private Control detailedDiscPrice;//明细折后价控件
    /**
     * Only the value 1 has an effect in changePrice. There it resets the discount when the price
     * is edited and recomputes the price from the original price when the discount is edited.
     */
    private Integer DiscChangePrice = 2;//变动价配置
    //endregion

    //region 获取原单价
    final void getItemOriginPrice(final ListViewControl listViewControl, final Map map) {
        try {
            // Only an editable combo original-price control gets its own lookup. Any other setup
            // goes straight to the price lookup with isChangeOrgPrice true.
            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                BillParameter billParameter = new ParameterBuilder(map, detailedOriginalPrice)
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()//添加赠送数量
                        .setBatch()
                        .getBillParameter();

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        // A missing response or a code other than 1 is ignored without a message.
                        if (resultEntity != null && resultEntity.getCode() == 1) {
                            try {
                                // The original-price response is always parsed from its string
                                // form. The price-list responses also accept a ready PriceResult.
                                PriceResult priceResult = JsonUtil.toObject(resultEntity.getContent().toString(), PriceResult.class);
                                List<LinkedTreeMap> pricedetail = priceResult.getPriceList();
                                List<String> priceOrder = priceResult.getOrderList();

                                //处理取价顺序
                                List<SelectItem> selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(pricedetail,"name"),
                                        detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());

                                handlerItemOrgOrder(listViewControl, priceOrder, selectItems, map);
                            } catch (Exception ex) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemOriginPriceFailure), ex);
                            }
                        }
                    }
                }, this);

                webApi.setContent(billParameter);
                webApi.setUrl(getString(R.string.getOrgPrice));
                ApiManager.getInstance().sendMsg(listViewControl.getControl().getItem(), billParameter, webApi);
            } else {
                getItemPrice(listViewControl, map, true);
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemOriginPriceFailure),ex);
        }
    }

    //处理原单价取价顺序
    private void handlerItemOrgOrder(ListViewControl listViewControl, List<String> priceOrders, List<SelectItem> pricedetail, Map map) {
        SelectItem selectItem = null;
        boolean isChangePrice = false;
        Control columnControl = null;
        // Price names in the order list are tried in sequence. For each name, the first entry
        // whose name matches case-insensitively and whose value is non-null and non-zero wins.
        if (priceOrders != null && priceOrders.size() > 0) {
            // True only when the server sent an order list. It is passed on to getItemPrice so an
            // editable original price set here is not overwritten again from the sales price.
            isChangePrice = true;
            //获取取价顺序中控件
            for (String order : priceOrders) {
                if (selectItem != null) break;
                for (SelectItem sitem : pricedetail) {
                    Object data = sitem.getData("name");
                    if(data != null){
                        if (StringUtil.isNotEmpty(data.toString())) {
                            if (data.toString().equalsIgnoreCase(order)) {
                                // A zero price does not count as a match, so the search goes on to
                                // the next name in the order.
                                if (sitem.getDouble() != null && sitem.getDouble() != 0) {
                                    selectItem = sitem;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (selectItem != null) {
                final SelectItem item = selectItem;
                //处理更新界面数据
                AppUtil.setUI(ScaleActivity.this, (context) -> {
                    try {
                        upDataItemData(map, item, detailedOriginalPrice);
                        //更新原单价对应字段
                        map.put(OriginPriceColumn, item.getText());
                    } catch (Exception ex) {
                        AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemOrgPriceOrderFailure), ex);
                    }
                });
            } else {
                // No entry in the order had a usable price, so the original price shows "0". The
                // OriginPriceColumn entry in the map keeps its old value.
                AppUtil.setUI(ScaleActivity.this, (context) -> {
                    try {
                        upDataItemData(map, "0", detailedOriginalPrice);
                    } catch (Exception ex) {
                        AppUtil.Toast(ScaleActivity.this, getString(R.string.GetItemOrgPriceOrderFailure), ex);
                    }
                });
            }
        }
        // This runs whether or not the order list was empty. The sales price is fetched again only
        // when the edited column belongs to a control marked "单位", so a unit change refreshes both
        // prices.
        Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
        if(data != null && data instanceof  Control){
            columnControl = (Control)data;
        }
        //判断切换的控件是否为单位
        if (columnControl != null) {
            switch (columnControl.getMark()) {
                case "单位":
                    getItemPrice(listViewControl, map, isChangePrice);
                    break;
                default:
                    break;
            }
        }
    }
    //endregion

    //region 获取商品价格
    private void getItemPrice(final ListViewControl listViewControl, final Map map, final Boolean isChangeOrgPrice) {
        try {
            if (detailedPrice != null) {
                BillParameter billParameter = new ParameterBuilder(map, detailedPrice)
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()//添加赠送数量
                        .setBatch()
                        .getBillParameter();

                // The request is sent only for combo list controls. For other list controls
                // nothing is fetched and nothing changes.
                if (listViewControl instanceof ListViewControlCom || listViewControl instanceof ListViewControlComEdit) {
                    WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                        @Override
                        public void onNext(BaseResultEntity resultEntity) {
                            if (resultEntity != null && resultEntity.getCode() == 1) {
                                try {
                                    PriceResult priceResult=null;
                                    // Content can arrive as a JSON string or as a built
                                    // PriceResult. Any other type leaves priceResult null, and the
                                    // resulting exception is caught below and shown as a toast.
                                    if(resultEntity.getContent() instanceof String){
                                        priceResult = JsonUtil.toObject(resultEntity.getContent().toString(), PriceResult.class);
                                    }else if(resultEntity.getContent() instanceof PriceResult){
                                        priceResult = (PriceResult) resultEntity.getContent();
                                    }

                                    List<LinkedTreeMap> pricedetail = priceResult.getPriceList();
                                    List<String> priceOrder = priceResult.getOrderList();

                                    //处理取价顺序
                                    List<SelectItem> selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices( pricedetail,"name"),
                                            detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                    handlerItemPriceOrder(listViewControl, map, priceOrder, selectItems, isChangeOrgPrice);
                                } catch (Exception ex) {
                                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemPriceFailure), ex);
                                }
                            }
                        }
                    }, this);

                    webApi.setContent(billParameter);
                    webApi.setUrl(getString(R.string.getGoodPriceList));
                    ApiManager.getInstance().sendMsg(detailedPrice.getItem(), billParameter, webApi);
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemPriceFailure),ex);
        }

    }

    //处理商品价格取价顺序
    private void handlerItemPriceOrder(ListViewControl listViewControl, Map map, List<String> priceOrders, List<SelectItem> pricedetail, boolean isChangeOrgPrice) {
        SelectItem selectItem = null;
        boolean isChangePrice = false;
        if (priceOrders != null && priceOrders.size() > 0) {
            isChangePrice = true;
            //获取取价顺序中控件
            for (String order : priceOrders) {
                if (selectItem != null) break;
                for (SelectItem sitem : pricedetail) {
                    Object data = sitem.getData("name");
                    if(data!=null){
                        if (StringUtil.isNotEmpty(data.toString())) {
                            if (data.toString().equalsIgnoreCase(order)) {
                                if (sitem.getDouble() != null && sitem.getDouble() != 0) {
                                    selectItem = sitem;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            AppUtil.Toast(this, "取价顺序为空");
        }
        if (selectItem!=null) {
            final SelectItem item = selectItem;
            //处理更新界面数据
            AppUtil.setUI(ScaleActivity.this, (context) -> {
                try {
                    upDataItemData(map, item, detailedPrice);
                    // An editable original-price control takes the sales price only when its own
                    // lookup did not already set it. A non-editable one always receives the sales
                    // price text and name.
                    if (!isChangeOrgPrice && detailedOriginalPrice!=null && detailedOriginalPrice instanceof ControlComEdit) {
                        upDataItemData(map, item, detailedOriginalPrice);
                    }else if(detailedOriginalPrice!=null && !(detailedOriginalPrice instanceof ControlComEdit)){
                        StringUtil.modifySourceByControlStr(map, item.getText(), item.getName(), detailedOriginalPrice);
                    }
                    //更新原单价对应字段
                    map.put(OriginPriceColumn, item.getText());
                    //计算折扣
                    changePrice(detailedDisc, map);
                    // The price is written before changePrice runs, and changePrice is told the
                    // discount changed. So dependent prices are recomputed from the new price and
                    // the current discount before stock is fetched.
                    getItemStockQty(listViewControl, map);//获取库存
                } catch (Exception ex) {
                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemPriceOrderFailure), ex);
                }
            });

        } else {
            // Zeros are written only when the server sent a non-empty order. With an empty order
            // the toast above is the only effect and stock is not fetched.
            if (isChangePrice) {
                AppUtil.setUI(ScaleActivity.this, (context) -> {
                    try {
                        upDataItemData(map, "0", detailedPrice);
                        // When the original price was already set by its own lookup, it keeps that
                        // value and OriginPriceColumn is not reset.
                        if (!isChangeOrgPrice && detailedOriginalPrice!=null && detailedOriginalPrice instanceof ControlComEdit) {
                            upDataItemData(map, "0", detailedOriginalPrice);
                            map.put(OriginPriceColumn, "0");
                        }else if(detailedOriginalPrice!=null && !(detailedOriginalPrice instanceof ControlComEdit)){
                            upDataItemData(map, "0", detailedOriginalPrice);
                            map.put(OriginPriceColumn, "0");
                        }
                        getItemStockQty(listViewControl,map);  //获取库存
                    } catch (Exception ex) {
                        AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemPriceOrderFailure),ex);
                    }
                });
            }
        }
    }
    //endregion


    //region 获取库存
    private void getItemStockQty(final ListViewControl listViewControl, final Map map) {
        try{
            if (detailedStock != null) {
                BillParameter billParameter = new ParameterBuilder(map, detailedStock)
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()//添加赠送数量
                        .setBatch()
                        .getBillParameter();

                final WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        if (resultEntity != null && resultEntity.getCode() == 1) {
                            try {
                                // The response content, taken through toString, is the stock
                                // quantity as shown.
                                final String stockQty = resultEntity.getContent().toString();
                                //更新库存字段
                                AppUtil.setUI(ScaleActivity.this, (context) -> {
                                    try {
                                        upDataItemData(map, stockQty, detailedStock);
                                    } catch (Exception ex) {
                                        AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
                                    }
                                });
                            } catch (Exception ex) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
                            }

                        }
                    }
                }, this);
                webApi.setContent(billParameter);
                webApi.setUrl(getString(R.string.getGoodStockQty));
                ApiManager.getInstance().sendMsg(detailedStock.getItem(),billParameter,webApi);
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemStockQtyFailure),ex);
        }
    }

    //重新获取商品价格
    private void afreshGetPrice(final Map dates) {
        // Refreshes only the OriginPriceColumn entry of the given map from the price list. No
        // control on screen is updated.
        try {
            if (detailedPrice != null) {
                BillParameter billParameter = new ParameterBuilder(dates, detailedPrice)
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()//添加赠送数量
                        .setBatch()
                        .getBillParameter();

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        if (resultEntity != null && resultEntity.getCode() == 1) {
                            try {
                                PriceResult priceResult=null;
                                if(resultEntity.getContent() instanceof String){
                                    priceResult = JsonUtil.toObject(resultEntity.getContent().toString(), PriceResult.class);
                                }else if(resultEntity.getContent() instanceof PriceResult){
                                    priceResult = (PriceResult) resultEntity.getContent();
                                }

                                List<LinkedTreeMap> pricedetail = priceResult.getPriceList();
                                List<String> priceOrder = priceResult.getOrderList();

                                //处理取价顺序
                                List<SelectItem> selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(pricedetail,"name"),
                                        detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                afreshHandlerPriceOrder(priceOrder, dates, selectItems);
                            } catch (Exception ex) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.AfreshGetPriceFailure), ex);
                            }
                        }
                    }
                }, this);

                webApi.setContent(billParameter);
                webApi.setUrl(getString(R.string.getGoodPriceList));
                ApiManager.getInstance().sendMsg(detailedPrice.getItem(), billParameter, webApi);
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.AfreshGetPriceFailure),ex);
        }

    }

    /**
     * 重新读取价格
     */
    private void afreshHandlerPriceOrder(List<String> priceOrders, Map dates, List<SelectItem> pricedetail) {
        boolean isChange = false;
        if (priceOrders != null && priceOrders.size() > 0) {
            for (String order : priceOrders) {
                for (SelectItem sitem : pricedetail) {
                    Object data = sitem.getData("name");
                    //判断取价顺序
                    if(StringUtil.isNotEmpty(data)) {
                        if (data.toString().equalsIgnoreCase(order)) {
                            if (sitem.getDouble()!=null && sitem.getDouble() != 0) {
                                // Here the item's name is stored as the original price, where the
                                // other handlers store its text.
                                dates.put(OriginPriceColumn, sitem.getName());
                                isChange = true;
                                break;
                            }
                        }
                    }
                }
                // Stop at the first order name that produced a price.
                if (isChange) {
                    break;
                }
            }
        }
        // With no order list, or no non-zero match, the original-price entry becomes "0".
        if (!isChange) {
            dates.put(OriginPriceColumn, "0");
        }
    }
    //endregion

    //region 更改单据价格
    private void changePrice(Control changeControl, Map map) {
        try{
            // Only the first matching configuration runs. When a discount-price control exists,
            // the original-price branch below is never reached. The plain price/discount branch
            // applies only when neither a discount price nor an original price is configured.
            if (detailedPrice!=null && detailedDisc!=null && detailedDiscPrice!=null){
                ChangePriceBulider changePriceBulider = new ChangePriceBulider()
                        .setMap(map)
                        .setPrice(detailedPrice)
                        .setDisc(detailedDisc)
                        .setDiscPrice(detailedDiscPrice);
                String price = changePriceBulider.getPrice();//取单价
                String disc = changePriceBulider.getDisc();//取折扣率
                String discPrice = changePriceBulider.getDiscPrice();//取折后价

                // Controls are compared by identity, so changeControl must be the same instance as
                // the field. A price change recomputes the discount price: price 50 with discount
                // 80 gives 50/100*80 = 40.
                if (detailedPrice == changeControl){
                    //折后价=单价*折扣率
                    discPrice = CalculatorUtil.calc(price + "/100*" + disc);
                    if (map == null){
                        detailedDiscPrice.setText(discPrice);
                        detailedDiscPrice.setValue(discPrice);
                    }else{
                        // The value goes under the column name when the map already has that key,
                        // otherwise under the camel-case form from StringUtil.underlineToCamel.
                        if (map.containsKey(detailedDiscPrice.getColumn())) {
                            map.put(detailedDiscPrice.getColumn(),discPrice);
                        }else{
                            map.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(),"_"),discPrice);
                        }
                    }
                }else if(detailedDisc == changeControl){
                    //折后价=单价*折扣率
                    discPrice = CalculatorUtil.calc(price + "/100*" + disc);
                    if (map == null){
                        detailedDiscPrice.setText(discPrice);
                        detailedDiscPrice.setValue(discPrice);
                    }else{
                        if (map.containsKey(detailedDiscPrice.getColumn())) {
                            map.put(detailedDiscPrice.getColumn(),discPrice);
                        }else{
                            map.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(),"_"),discPrice);
                        }
                    }
                }else if(detailedDiscPrice == changeControl){
                    //折扣率=折后价/单价*100，单价为0时折扣率为100
                    disc = "100";
                    if (!Double.valueOf(price).equals(0.0)){
                        disc = CalculatorUtil.calc(discPrice + "/" + price + "*100");
                    }
                    if (map == null){
                        String cacldisc = "";
                        // A default value of 1.0 means the discount is kept as a fraction. The
                        // text shows 80 while the value becomes 80/100 = 0.8.
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            cacldisc = CalculatorUtil.calc(disc + "/100");
                        }else{
                            cacldisc = disc;
                        }
                        detailedDisc.setText(disc);
                        detailedDisc.setValue(cacldisc);
                    }else{
                        //如果默认值为1，那么对值进行处理
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            disc = CalculatorUtil.calc(disc + "/100");
                        }
                        if (map.containsKey(detailedDisc.getColumn())) {
                            map.put(detailedDisc.getColumn(), disc);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedDisc.getColumn(),"_"),disc);
                        }
                    }
                }
            }else if (detailedPrice!=null && detailedDisc!=null && detailedOriginalPrice!=null){
                //变动价组件
                ChangePriceBulider changePriceBulider = new ChangePriceBulider()
                        .setMap(map)
                        .setPrice(detailedPrice)
                        .setDisc(detailedDisc)
                        .setOriginPrice(detailedOriginalPrice);
                String price = changePriceBulider.getPrice();//取单价
                String disc = changePriceBulider.getDisc();//取折扣率
                String oldPrice = changePriceBulider.getOriginPrice();//取原单价

                if (detailedPrice == changeControl){
                    //折扣率=单价/原单价*100，原单价为0时折扣率为100
                    disc = "100";
                    if (!Double.valueOf(oldPrice).equals(0.0)){
                        disc = CalculatorUtil.calc(price + "/" + oldPrice + "*100");
                    }
                    if (map == null){
                        String cacldisc = "";
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            cacldisc = CalculatorUtil.calc(disc + "/100");
                        }else{
                            cacldisc = disc;
                        }
                        detailedDisc.setText(disc);
                        detailedDisc.setValue(cacldisc);
                    }else{
                        String cacldisc = "";
                        //如果默认值为1，那么对值进行处理
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            cacldisc = CalculatorUtil.calc(disc + "/100");
                        }else{
                            cacldisc = disc;
                        }
                        StringUtil.modifySourceByControlStr(map,disc,cacldisc, detailedDisc);
                    }
                }else if(detailedDisc == changeControl){
                    //单价=原单价*折扣率
                    if (Double.valueOf(oldPrice)==0){
                        return;
                    }
                    price = CalculatorUtil.calc(oldPrice + "/100*" + disc);
                    if (map == null){
                        detailedPrice.setText(price);
                        detailedPrice.setValue(price);
                    }else{
                        if (map.containsKey(detailedPrice.getColumn())) {
                            map.put(detailedPrice.getColumn(),price);
                        }else{
                            map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(),"_"),price);
                        }
                    }
                }else if(detailedOriginalPrice == changeControl){
                    //单价=原单价*折扣率
                    price = CalculatorUtil.calc(oldPrice + "/100*" + disc);
                    if (map == null){
                        detailedPrice.setText(price);
                        detailedPrice.setValue(price);
                    }else{
                        if (map.containsKey(detailedPrice.getColumn())) {
                            map.put(detailedPrice.getColumn(),price);
                        }else{
                            map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(),"_"),price);
                        }
                    }
                }
            }else if (detailedPrice!=null && detailedDisc!=null){
                //变动价组件
                ChangePriceBulider changePriceBulider = new ChangePriceBulider()
                        .setMap(map)
                        .setPrice(detailedPrice)
                        .setDisc(detailedDisc);
                String price = changePriceBulider.getPrice();//取单价
                String disc = changePriceBulider.getDisc();//取折扣率

                if (detailedPrice == changeControl){
                    //配置为1时，单价改变后折扣率重置为100
                    if (DiscChangePrice==1){
                        if (map == null){
                            detailedDisc.setText("100");
                            detailedDisc.setValue("100");
                        }else{
                            String cacldisc = "";
                            String calcPrice = "100";
                            //如果默认值为1，那么对值进行处理
                            if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                // With a fractional default the reset discount is 100/100 = 1,
                                // otherwise 100.
                                cacldisc = CalculatorUtil.calc("100" + "/100");
                            }else{
                                cacldisc = calcPrice;
                            }
                            if (map.containsKey(detailedDisc.getColumn())) {
                                map.put(detailedDisc.getColumn(),cacldisc);
                            }else{
                                map.put(StringUtil.underlineToCamel(detailedDisc.getColumn(),"_"),cacldisc);
                            }
                        }
                    }
                }else if(detailedDisc == changeControl){
                    //折扣改变时按原单价重新计算单价
                    if (DiscChangePrice==1){
                        // Without an original-price column a discount change does not touch the
                        // price.
                        if(StringUtil.isNotEmpty(OriginPriceColumn)) {
                            // The original price is read from the row map under OriginPriceColumn,
                            // with the current price passed as the third argument. Original 60
                            // with discount 90 gives 54.
                            Object oldPrice = StringUtil.getData(map, OriginPriceColumn, price);//取原单价
                            price = CalculatorUtil.calc(oldPrice + "/100*" + disc);
                            if (map == null) {
                                detailedPrice.setText(price);
                                detailedPrice.setValue(price);
                            } else {
                                if (map.containsKey(detailedPrice.getColumn())) {
                                    map.put(detailedPrice.getColumn(), price);
                                } else {
                                    map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), price);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.ChangePriceFailure),ex);
        }
    }
    //endregion
}
