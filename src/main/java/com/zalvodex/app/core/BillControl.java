/*
 * Models one input field of a bill form: it keeps the field's settings (copied from a BillItem by
 * the four-argument constructor), its current value, display text and selected record, and the
 * Android views it drives. Values arrive through the set(...) overloads, setValue, setDate or
 * typing; setValue notifies the value-change listener and, when binding is on, pushes data from
 * the selected record into dependent controls in the shared controls list, either directly or
 * through WebApi requests whose replies select a row. The edit view shows the full text while
 * focused and an ellipsized copy when not, and its focus listener turns typed text back into value
 * and text on blur. setControls must run before binding can reach other controls, and
 * setContentView needs the control to have been built from a BillItem, because setHint reads it.
 */
package com.zalvodex.app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.controls.Control.ControlTextChangeListener;
import com.zalvodex.app.controls.DragSortListView.DragSortBean;
import com.zalvodex.app.controls.IItem;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillControl {

    /**
     * Control key returned by both getName and getColumn; replaced by init or by the BillItem
     * name.
     */
    private String name="";
    /**
     * Compared with each dependent control's controlSourceId during binding, and passed into the
     * search parameter sent for a dependent control.
     */
    private Long id;
    private String label="";
    /**
     * Raw value, which may be a Date, a Gson number, a String or anything else; the typed getters
     * convert it through toString.
     */
    private  Object value;
    private Long dataTypeId;
    private String dataType;
    private  String valueColumn;
    private  String textColumn;
    /**
     * Its tag is set to this control, so view callbacks can reach the owning BillControl.
     */
    EditText contentView;

    public ImageView getDelView() {
        return delView;
    }

    /**
     * Shown only while the field has text, is focused and is not read-only (see showOrHideDel).
     */
    ImageView delView;
    LinearLayout selectView;
    ImageButton selectImageView;
    public ImageView getInfoLogo() {
        return infoLogo;
    }

    public void setInfoLogo(ImageView infoLogo) {
        this.infoLogo = infoLogo;
    }

    ImageView infoLogo;

    public TextView getInfoView() {
        return infoView;
    }

    public void setInfoView(TextView infoView) {
        this.infoView = infoView;
    }

    TextView infoView;

    /**
     * Full display text; longHintText holds the ellipsized form of it that is shown when the field
     * is not focused.
     */
    private String text="";
    private String info="";
    /**
     * Recomputed from text by setLongHintText whenever text changes.
     */
    private String longHintText="";
    private String formula="";
    /**
     * When a bound select-type dependent control has a filter column, binding reloads its whole
     * data source filtered on this column; without one it fetches a record matched on the value
     * column.
     */
    private String filterColumn;
    private String columnText;
    private String defValue;
    private String defText;
    private OnSelectDataListener onSelectDataListener;


    private OnInfoDataListener onInfoDataListener;

    private Object dataSource;
    private  String controlType="";
    private Long apiId;
    private String webApi="";
    /**
     * Default result type; the BillItem constructor overwrites it.
     */
    private String resultType="List<LinkedTreeMap>";
    private Long markId;
    private String mark="";
    private Integer lableWidth;
    private Integer width;
    private Integer heigth;
    /**
     * When true, setLabel adds a red asterisk to the label.
     */
    private boolean isNotNull;
    private String emptyText="";

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private View view;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private  boolean visible;
    /**
     * Source BillItem; setHint reads its empty text, so it must be set before a content view is
     * attached.
     */
    BillItem item;
    private Long controlTypeId;

    public void setBill(boolean bill) {
        isBill = bill;
    }

    private  boolean isBill=true;

    public Long getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(Long controlTypeId) {
        this.controlTypeId = controlTypeId;
    }


    public OnSelectDataListener getOnSelectDataListener() {
        return onSelectDataListener;
    }

    public void setOnSelectDataListener(OnSelectDataListener onSelectDataListener) {
        this.onSelectDataListener = onSelectDataListener;
    }

    public OnValueChangeListener getValueChangeListener() {
        return valueChangeListener;
    }

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    private OnValueChangeListener valueChangeListener;

    public String getColumnsJson() {
        return columnsJson;
    }

    /**
     * Non-empty JSON is parsed first as a SupListViewItem; if that yields sub-items each is
     * wrapped as a BillGoodSubItem, otherwise the JSON is read as a plain list of BillGoodSubItem.
     * Null or empty JSON leaves columns unchanged.
     */
    public void setColumnsJson(String columnsJson) {
        this.columnsJson = columnsJson;
        if(StringUtil.isNotEmpty(columnsJson)){
            SupListViewItem supListViewItem=JsonUtil.toObject(columnsJson,SupListViewItem.class);
            if(supListViewItem!=null&&supListViewItem.getSubItems()!=null){
                setSupColumns(supListViewItem.getSubItems());
            }else {
                setColumns((List) JsonUtil.toObject(columnsJson, new TypeToken<List<BillGoodSubItem>>(){}.getType()));
            }
        }
    }

    private Boolean bind;
    private  Long controlSourceId;
    private  String sourceColumn;
    private  String columnsJson;
    private  Object content;

    public List<BillGoodSubItem> getColumns() {
        return columns;
    }

    public void setColumns(List<BillGoodSubItem> columns) {
        this.columns = columns;
    }

    /**
     * Reuses the existing list and clears it first, so earlier columns are dropped rather than
     * merged.
     */
    public void setSupColumns(List<SupListViewItemBase> columns) {
        if(this.columns==null)this.columns=new ArrayList<>();
        this.columns.clear();
        for (SupListViewItemBase item:columns) {
            this.columns.add(new BillGoodSubItem(item));
        }
    }

    private List<BillGoodSubItem> columns;

    public Long getMarkId() {
        return markId;
    }

    public void setMarkId(Long markId) {
        this.markId = markId;
    }







    private Context context;


    public DragSortBean getDragSortBean() {
        return dragSortBean;
    }

    public void setDragSortBean(DragSortBean dragSortBean) {
        this.dragSortBean = dragSortBean;
    }

    private DragSortBean dragSortBean;
    private  String openMode;

    public String getOpenMode() {
        return openMode;
    }

    public void setOpenMode(String openMode) {
        this.openMode = openMode;
    }


    public String getColumnText() {
        return columnText;
    }

    public void setColumnText(String columnText) {
        this.columnText = columnText;
    }

    /**
     * Builds a bare control with no BillItem; setHint cannot run for it, so setContentView needs
     * an item first.
     */
    public BillControl(Context context) {
        this.context=context;
        init();
    }
    private void init(){
        // From the Context-only constructor id is still null here, so id becomes 1 and name
        // becomes billControl1 until setId or later setup replaces them.
        this.id=(this.id==null?0L:this.id)+1;
        this.name= "billControl"+this.id;
        this.text="";
    }
    public String getColumn() {//返回 控件ID
        return name;
    }

    public BillItem getItem(){return item;}
    public String getName() {//返回 控件ID
        return name;
    }
    public Object getValue() {
        return  value;
    }
    /**
     * Null or empty values give 0.0; anything else is parsed from toString, so non-numeric text
     * such as a Date's string throws NumberFormatException.
     */
    public Double getDouble() {

        if(value==null)return 0.0;
        if( StringUtil.isEmpty(value.toString()))return 0.0;
        return Double.valueOf(value.toString());
    }
    public Long getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(Long dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    /**
     * A missing data type counts as "String", which sends setText(boolean) to its default branch.
     */
    public String getDataType() {
        if(StringUtil.isEmpty(dataType)){
            return  "String";
        }else {
            return dataType;
        }
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSelectSQL() {
        return selectSQL;
    }

    public void setSelectSQL(String selectSQL) {
        this.selectSQL = selectSQL;
    }

    private String selectSQL;

    /**
     * Goes through getDouble(), like getInt(String), so "3.0" (a Gson number) gives 3 and "3.9"
     * is truncated to 3.
     */
    public Integer getInt() {

        if(value==null)return 0;
        if(StringUtil.isEmpty(value.toString()))return 0;
        return getDouble().intValue();
    }
    /**
     * Parses toString with Long.valueOf, so it accepts only whole-number text such as "42", unlike
     * getInt.
     */
    public Long getLong() {
        if(value==null)return 0L;
        if( StringUtil.isEmpty(value.toString()))return 0L;
        return Long.valueOf(value.toString());
    }
    /**
     * Boolean.valueOf gives true only for the text "true", ignoring case; any other text gives
     * false.
     */
    public boolean getBoolean() {
        if(value==null)return false;
        if( StringUtil.isEmpty(value.toString()))return false;
        return Boolean.valueOf(value.toString());
    }

    /**
     * The listener runs before the field is assigned, so getValue() still returns the old value
     * inside the callback. It fires on any change by equals, including null to non-null and
     * non-null to null; null to null and equal values fire nothing, but the binding pass below
     * still runs.
     */
    public void setValue(Object value) {


        if(getValue()!=null) {
            if (!getValue().equals(value)) {
                if(hasValueChangeListener()){
                    getValueChangeListener().onValueChange(this,getValue(),value);
                }
            }
        }else {
            if(value!=null) {
                if(hasValueChangeListener()){
                    getValueChangeListener().onValueChange(this,getValue(),value);
                }
            }
        }
        this.value=value;

        // Binding pass: every control in the shared list whose controlSourceId equals this id and
        // that has a source column gets data read from this control's selected record (content),
        // not from value. Callers must therefore store content before calling setValue, which the
        // set(...) overloads do.
        if(getBind()!=null&&getBind()){
            if(controls!=null&&controls.size()>0) {
                for (BillControl control:controls) {
                    if( getId().equals(control.getControlSourceId())){
                        if(getDataMap()!=null){
                            if( control.getSourceColumn()!=null){
                                // Select-type dependents are filled through a WebApi request; any
                                // other type takes the source column's data directly as its value
                                // and text.
                                switch (control.getControlType()){
                                    case "ControlSelect":
                                    case "ControlCom":
                                    case "ControlComEdit":
                                        // A filter column means "reload the option list", no
                                        // filter column means "look up the single matching
                                        // record".
                                        if( control.getFilterColumn()!=null){
                                            setControlDataSource(control,getData(control.getSourceColumn()));
                                        }else {
                                            setControlData(control,getData(control.getSourceColumn()));
                                        }
                                        break;
                                    default:
                                        // This nested setValue can bind further controls in turn,
                                        // so chains of dependent fields update one after another.
                                        control.setValue(getData(control.getSourceColumn()));
                                        control.setText();
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Sends one "and" group with the condition filterColumn = value to the dependent control's web
     * API. A reply with code 1 is turned into SelectItems using that control's value and text
     * columns, installed as its data source, and the first row is selected; an empty list clears
     * it. An empty value or no web API sends nothing.
     */
    private  void setControlDataSource(BillControl control,Object value){
        if(value!=null&& StringUtil.isNotEmpty(value.toString())) {
            if( StringUtil.isNotEmpty(control.getWebApi())) {
                Map map=new LinkedTreeMap();
                WebApi webApi = new WebApi( new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity json) {
                        try {
                            // Replies with any other code, or null, are ignored and the dependent
                            // control keeps its state.
                            if(json!=null&& json.getCode()==1){
                                List resultData =JsonUtil.toObject( json.getContent().toString(),new TypeToken<List<LinkedTreeMap>>(){}) ;
                                List list= AppUtil.ConvertToItem(resultData,control.getValueColumn(),control.getTextColumn());
                                control.setDataSource(list);
                                if(list.size()>0){
                                    // Selecting through set(SelectItem, true) calls setValue on
                                    // the dependent control, so its own listener and binding run
                                    // too.
                                    control.set((SelectItem) list.get(0),true);
                                }else {
                                    // clear() also nulls dataSource, so an empty reply leaves no
                                    // data source rather than an empty list.
                                    control.clear();
                                }
                            }
                        }catch (Exception ex){
                            AppUtil.Toast(context,"setControlDataSource",ex);
                        }

                    }
                }, context);
                BillParameter parameter =null;
                // The info listener can supply a prepared parameter for this control; without one
                // a new empty BillParameter is used.
                if(hasInfoDataListener()){
                    parameter= getOnInfoDataListener().onGetInfoData(context,control);
                }else {
                    parameter=new BillParameter();
                }
                SearchParameter searchParameter=new SearchParameter();
                searchParameter.setSymbol("and");
                // The condition is built from the dependent control's id, its filter column, the
                // operator "=" and the source value as text.
                searchParameter.addItem(new SearchParameter( control.getId(), control.getFilterColumn(), "=",  value.toString()));
                List searchList=new ArrayList();
                searchList.add(searchParameter);
                // The search groups travel as JSON inside the parameter, which becomes the request
                // content.
                parameter.setJson(JsonUtil.toJson(searchList));
                webApi.setUrl(control.getWebApi());
                webApi.setContent(parameter);
                ApiManager.getInstance().sendMsg(webApi);

            }
        }
    }
    /**
     * Looks up the record whose value column equals the source value and selects the first row
     * returned, or clears the control when none comes back. Unlike setControlDataSource it does
     * not keep the returned list as the data source.
     */
    private  void setControlData(BillControl control,Object value){
        if(value!=null&& StringUtil.isNotEmpty(value.toString())) {
            if( StringUtil.isNotEmpty(control.getWebApi())) {
                // Drops any previous option list up front, so a stale list never survives the
                // lookup.
                if(control.getDataSource()!=null) control.setDataSource(null);
                WebApi webApi = new WebApi( new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity json) {
                        try {
                            if(json!=null&& json.getCode()==1){
                                List resultData =JsonUtil.toObject( json.getContent().toString(),new TypeToken<List<LinkedTreeMap>>(){}) ;
                                List list= AppUtil.ConvertToItem(resultData,control.getValueColumn(),control.getTextColumn());
                                if(list.size()>0){
                                    control.set((SelectItem) list.get(0),true);
                                }else {
                                    control.clear();
                                }
                            }
                        }catch (Exception ex){
                            AppUtil.Toast(context,"setControlData",ex);
                        }

                    }
                }, context);
                BillParameter parameter =null;
                if(hasInfoDataListener()){
                    parameter= getOnInfoDataListener().onGetInfoData(context,control);
                }else {
                    parameter=new BillParameter();
                }
                SearchParameter searchParameter=new SearchParameter();
                searchParameter.setSymbol("and");
                searchParameter.addItem(new SearchParameter( control.getId(), control.getValueColumn(), "=",  value.toString()));
                List searchList=new ArrayList();
                searchList.add(searchParameter);
                parameter.setJson(JsonUtil.toJson(searchList));
                webApi.setUrl(control.getWebApi());
                webApi.setContent(parameter);
                ApiManager.getInstance().sendMsg(webApi);

            }
        }
    }
    public  String getText() {
        return text;
    }
    public  String getLongHintText() {
        return longHintText;
    }

    public void setValueColumn(String column) {
        this.valueColumn = column;
    }
    /**
     * Null reads as "", so two unset columns compare equal in set(...) and take the same-column
     * path.
     */
    public String getValueColumn() {
        return this.valueColumn==null?"":this.valueColumn;
    }

    public void setTextColumn(String column) {
        this.textColumn = column;
    }
    /**
     * Null reads as "", matching getValueColumn.
     */
    public String getTextColumn() {
        return this.textColumn==null?"":this.textColumn;
    }
    boolean readOnly=false;
    private boolean hasTextChangeListener() {
        return this.onTextChangeListener!=null;
    }
    public ControlTextChangeListener getOnTextChangeListener() {
        return onTextChangeListener;
    }
    private boolean hasSelectDataListener() {
        return this.onSelectDataListener!=null;
    }

    private boolean hasValueChangeListener() {
        return this.valueChangeListener!=null;
    }
    private boolean hasInfoDataListener() {
        return this.onInfoDataListener!=null;
    }
    public void setOnTextChangeListener(ControlTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * Stored for callers; defaults to true and is replaced by the BillItem constructor argument.
     */
    private  boolean masterControl=true;
    private  ControlTextChangeListener onTextChangeListener;

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Locking applies only to a content view already attached; passing false updates the flag
     * alone and does not undo an earlier lock. setContentView reads the flag to decide whether to
     * add its text watcher.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if(readOnly&&getContentView()!=null) {
            getContentView().setCursorVisible(false);

            getContentView().setInputType(InputType.TYPE_NULL);
            getContentView().setClickable(false);
            getContentView().setLongClickable(false);
            // The select button is hidden through AppUtil.setUI so the view change goes through
            // the helper used for all view updates here.
            if (this.selectView != null) {
                AppUtil.setUI(this.context, context -> {
                    selectView.setVisibility(View.GONE);
                });

            }
        }
    }

    boolean only=false;

    public boolean isOnly() {
        return only;
    }

    public void setOnly(boolean only) {
        this.only = only;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public String getControlType(){return controlType;}
    public void setControlType(String value){controlType=value;}


    public Boolean getBind() {
        return bind;
    }

    public void setBind(Boolean bind) {
        this.bind = bind;
    }

    public Long getControlSourceId() {
        return controlSourceId;
    }

    public void setControlSourceId(Long controlSourceId) {
        this.controlSourceId = controlSourceId;
    }

    public String getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
    }





    public String getFilterColumn() {
        return filterColumn;
    }

    public void setFilterColumn(String filterColumn) {
        this.filterColumn = filterColumn;
    }
    public Date getDate(){
        if(value instanceof Date){
            return (Date) value;
        }
        return null;
    }
    public  String getLabel(){return label;}
    /**
     * With notNull set, the label is rendered as HTML with a red asterisk appended. Only an
     * attached label view is updated; setLabelView reapplies the stored label, so the order of
     * setNotNull and setLabel matters only when the view already exists.
     */
    public void setLabel(String value){
        this.label=value;
        if(labelView!=null){
            if(getNotNull()){
                String t=value + " <font color=\"#FF0000\">*</font>";
                AppUtil.setUI(this.context, context -> {
                    labelView.setText(Html.fromHtml(t));
                });
            }else {
                AppUtil.setUI(this.context, context -> {
                    labelView.setText(value);
                });
            }

        }
    }


    /**
     * Walks the info text one character at a time, summing widths, and starts a new line before
     * the character that would pass the inner width. Example: inner width 100 and 30px characters
     * give 30, 60, 90, then 120 > 100, so a line break goes before the fourth character and the
     * running width restarts at 30. It needs a measured view and returns untouched text that
     * already fits.
     */
    public void setAutoWrapText(){
        try{
            String text=getInfoView().getText().toString();
            Paint paint = getInfoView().getPaint();
            float desiredWidth = getInfoView().getMeasuredWidth() - getInfoView().getPaddingLeft() - getInfoView().getPaddingRight();
            StringBuilder newText = new StringBuilder();
            if (paint.measureText(text)<=desiredWidth) return;
            float widths = 0;
            for (int index = 0; index != text.length(); index++) {
                char c = text.charAt(index);
                widths += paint.measureText(String.valueOf(c));

                if (widths <= desiredWidth) {
                    newText.append(c);
                }else {
                    newText.append("\n").append(c);
                    widths = paint.measureText(String.valueOf(c));
                }

            }
            getInfoView().setText(newText);
        }catch (Exception ex){
            AppUtil.Toast(this.context,"setAutoWrapText",ex);
        }
    }

    /**
     * Null reads as 0.
     */
    public Long getApiId() {
        return apiId==null?Long.valueOf(0L):apiId;
    }

    /**
     * A Map content is used as-is and a SelectItem gives its data map; IItem content, other types
     * and null give null.
     */
    public  Map<String, Object> getDataMap(){
        Map<String,Object> result=null;
        if(content!=null){
            if(this.content instanceof  Map){
                result=(Map<String, Object>)this.content;
            }else if(this.content instanceof  SelectItem){
                result=((SelectItem) this.content).getDataMap();
            }else {
                result=null;
            }
            return  result;
        }else {
            return  result;
        }
    }
    /**
     * Tries the exact key first, then the underscore-to-camel form from
     * StringUtil.underlineToCamel; a missing key, an empty map or no map gives null.
     */
    public Object getData(String name){
        Map<String,Object> map=getDataMap();
        if(map==null)return null;
        if(map.size()>0){
            if(map.containsKey(name)){
                return map.get(name);
            }
            if(!map.containsKey(name)){
                if(map.containsKey(StringUtil.underlineToCamel(name,"_"))){
                    return map.get(StringUtil.underlineToCamel(name,"_"));
                }
            }
        }
        return null;
    }
    /**
     * Missing or null data gives "" rather than null.
     */
    public String getString(String name){
        Object obj=getData(name);
        if(obj==null){
            return "";
        }else {
            return obj.toString();
        }
    }
    /**
     * Missing or empty data gives 0.0; other text is parsed as a double and throws on non-numeric
     * text.
     */
    public Double getDouble(String name){
        Object obj=getData(name);
        if(obj==null)return 0.0;
        if( StringUtil.isEmpty(obj.toString()))return 0.0;
        return Double.valueOf(obj.toString());
    }
    /**
     * Truncates the double, so 3.9 gives 3 and -3.9 gives -3.
     */
    public Integer getInt(String name){
        return getDouble(name).intValue();
    }

    public void setApiId(Long value) {
        apiId=value;
    }
    public String getWebApi(){return webApi;}
    public void setWebApi(String value){webApi=value;}
    public String getResultType(){return resultType;}
    public void setResultType(String value){resultType=value;}
    public String getMark() {
        return this.mark==null?"":this.mark;
    }

    public void setMark(String MarkName) {
        this.mark=MarkName;
    }

    public Object getDataSource() {
        return dataSource;
    }
    public void setDataSource(Object data) {
        this.dataSource =data;
    }


    TextView labelView;
    public TextView getLabelView() {
        return labelView;
    }
    public void setLabelView(TextView labelView) {
        // Reapplies the stored label so text and required-asterisk show on the new view.
        this.labelView = labelView;
        if(StringUtil.isNotEmpty(getLabel())){
            setLabel(this.label);
        }
    }

    public Integer getLableWidth() {
        return lableWidth;
    }

    public void setLableWidth(Integer lableWidth) {
        this.lableWidth = lableWidth;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeigth() {
        return heigth;
    }

    public void setHeigth(Integer heigth) {
        this.heigth = heigth;
    }

    public boolean getNotNull(){return isNotNull;}
    public void setNotNull(boolean value){isNotNull=value;}

    public EditText getContentView() {
        return contentView;
    }

    private boolean openDialog;

    public void setOpenDialog(boolean openDialog) {
        this.openDialog = openDialog;
    }

    public boolean getOpenDialog() {
        return openDialog;
    }

    /**
     * Wires a new edit view in this order: focus handling and tag, hint, an input filter keyed on
     * the label, then a text watcher. The watcher is added only if the control is not read-only at
     * this moment, so setReadOnly(true) must come first to stop change callbacks. setHint reads
     * the BillItem, so the control must have one.
     */
    public void setContentView(EditText contentView) {
        this.contentView = contentView;
        setEditViewFocus(contentView);
        this.contentView.setTag(this);
        setHint();
        StringUtil.textInputFilter(contentView,getLabel());

        if(!isReadOnly()){
            getContentView().addTextChangedListener(new TextWatcher() {
                // Captured in beforeTextChanged so afterTextChanged can tell a real change from a
                // rewrite with the same text.
                String oldText="";

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    oldText=s.toString();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                // The text-change listener hears only real changes, while the delete icon is
                // refreshed after every edit.
                if (!s.toString().equals(oldText)) {
                    if(hasTextChangeListener()) {
                        getOnTextChangeListener().onTextChanged(context, BillControl.this, oldText, s.toString());
                        }
                    }
                    showOrHideDel();
                }
            });
        }

    }


    /**
     * On focus it swaps the ellipsized text for the full text, selects it and may show the
     * keyboard; on blur it reconciles what was typed with value and text, then shows the
     * ellipsized form. Calling setContentView also calls this, so it need not be called
     * separately.
     */
    public void setEditViewFocus(EditText contentView)
    {
        this.contentView = contentView;
        contentView.setTag(this);

        this.contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {//有焦点赋值
                    try {
                        showOrHideDel();
                        // With no stored text there is nothing to restore, so focus only updates
                        // the delete icon.
                        if (getText().length() > 0) {
                            if (StringUtil.isNotEmpty(text)) {
                                if (!((EditText) v).getText().toString().equals(text)) {
                                    contentView.setText(getText());
                                }
                                contentView.selectAll();
                                isEditable();
                            }

                        }
                    } catch (Exception ex) {
                        Log.i("aaa", "有焦点赋值出误 ：" + ex.toString());
                    }

                } else { //失去焦点赋值
                    try {
                        if (v instanceof EditText) {

                            showOrHideDel(false);

                            if (((EditText) v).getText().toString().length() > 0) {
                                // Equal value and text columns make the field free text: the typed
                                // text becomes both text and value. Differing columns do not
                                // accept typing: text returns to the text column of the selected
                                // record, or the control clears when nothing is selected. If only
                                // one column is set, text is left as it was.
                                if( StringUtil.isNotEmpty(valueColumn)&& StringUtil.isNotEmpty(textColumn)){
                                    if (valueColumn.equals(textColumn)) {
                                        if(!((EditText) v).getText().toString().equals(text)){
                                            text = ((EditText) v).getText().toString();
                                            // Assigned directly, not through setValue, so no
                                            // value-change listener or binding runs for typed
                                            // text.
                                            value = text;
                                            setLongHintText();
                                        }
                                    }else {
                                        if(!((EditText) v).getText().toString().equals(text)) {
                                            if(getDataMap()!=null){
                                                if(getDataMap().containsKey(textColumn)){
                                                    text=getString(textColumn);
                                                }else if(getDataMap().containsKey(StringUtil.underlineToCamel(textColumn,"_"))){
                                                    text=getString(StringUtil.underlineToCamel(textColumn,"_"));
                                                }
                                            }else {
                                                clear();
                                            }

                                            setLongHintText();
                                        }
                                    }

                                } else if( StringUtil.isEmpty(valueColumn)&& StringUtil.isEmpty(textColumn)){
                                    if (!((EditText) v).getText().toString().equals(text)) {
                                        text = ((EditText) v).getText().toString();
                                        value = text;
                                        setLongHintText();
                                    }
                                }




                                // longHintText differs from text only when it was shortened, so
                                // the field shows the shortened form when there is one and the
                                // full text otherwise.
                                if (!text.equals(longHintText)) {
                                    contentView.setText(longHintText);
                                } else {
                                    if (!contentView.getText().toString().equals(text))
                                        contentView.setText(text);
                                }

                            } else {
                                // Leaving the field empty clears value, content and data source.
                                clear();
                            }
                        }
                    }catch (Exception ex){
                        Log.i("aaa", "无焦点赋值出误 ：" + ex.toString());
                    }
                }
            }
        });
    }
    /**
     * The built-in clear handler is attached only when the view has no click listener yet, so a
     * handler set earlier is kept.
     */
    public void setDelView(ImageView delView) {
        this.delView = delView;
        this.delView.setTag(this);
        if(!this.delView.hasOnClickListeners()) this.delView.setOnClickListener(delListener);
    }
    /**
     * Reports the change to null before clearing, because clear() assigns the field directly and
     * would not notify the listener. Binding does not run for this reset.
     */
    private  View.OnClickListener delListener= new View.OnClickListener() {
        /**  控件后面的撤销按钮事件 */
        @Override
        public void onClick(View v){
            if (contentView != null) {
                if(value!=null){
                    if(hasValueChangeListener()){
                        getValueChangeListener().onValueChange(BillControl.this,value,null);
                    }
                }
                clear();
                content=null;
                value = null;
                text = "";
                contentView.setText("");
            }
        }
    };
    public LinearLayout getSelectView() {
        return selectView;
    }
    /**
     * A click forwards to the control's click listener, passing the content view rather than the
     * clicked layout, and is ignored while read-only; exceptions are printed, not rethrown.
     */
    public void setSelectView(LinearLayout selectView) {
        this.selectView = selectView;
        selectView.setTag(this);
        this.selectView.setOnClickListener((v) ->{
            try{
                if(hasClickListener()&&!isReadOnly()){
                    getOnClickListener().onClick(getContentView());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });



    }
    public ImageButton getSelectImageView() {
        return selectImageView;
    }
    /**
     * Same forwarding as setSelectView, for the image-button form of the selector.
     */
    public void setSelectImageView(ImageButton selectView) {
        this.selectImageView = selectView;
        this.selectImageView.setTag(this);
        this.selectImageView.setOnClickListener((v) ->{
            try{
                if(hasClickListener()&&!isReadOnly()){
                    getOnClickListener().onClick(getContentView());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Makes the view focusable before asking for focus, then selects the text so typing replaces
     * it, and may show the keyboard through isEditable.
     */
    public void Focus() {
        if (this.contentView != null) {
            this.contentView.setFocusable(true);
            this.contentView.setFocusableInTouchMode(true);
            this.contentView.requestFocus();
            this.contentView.selectAll();
            isEditable();
        }
    }
    /**
     * Shows the delete icon only when the field has text, has focus and is not read-only; in every
     * other case it is hidden.
     */
    public void showOrHideDel() {
        if (this.delView != null) {
            String str="";
            if(this.contentView!=null){
                str= this.contentView.getText().toString();
            }
            if (StringUtil.isNotEmpty(str)) {
                if (this.contentView!=null&&this.contentView.isFocused()&&!isReadOnly()) {
                    showOrHideDel(true);
                    return;
                }
            }
            showOrHideDel(false);

        }
    }
    public void showOrHideDel(boolean value) {
        if (this.delView != null) {
            if (value) {
                this.delView.setVisibility(View.VISIBLE);
            } else {
                this.delView.setVisibility(View.GONE);
            }
        }
    }

    public void setText(String Text) {
        this.setText(Text,true);
    }
    public void setText() {
        this.setText(true);
    }
    /**
     * Derives the display text from value. With equal value and text columns the data type picks
     * the format: "Int" truncates, "DateTime" formats a Date as yyyy-MM-dd (non-Date values show
     * ""), "Double" shows a value "2" as "2.0". With both columns null it shows value.toString();
     * otherwise it keeps the existing text. A null value shows "".
     */
    public void setText(boolean updateUI) {

        if(this.value!=null){
            if(this.valueColumn!=null&&this.textColumn!=null&&this.valueColumn.equals(this.textColumn)){
                switch(getDataType()){
                    case "Int":
                        // getInt goes through getDouble, so a Gson number such as 5.0 shows as
                        // "5" and a fraction is truncated toward zero.
                        setText(getInt().toString(),updateUI);
                        break;
                    case "DateTime":
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd" );
                        Date date =getDate();
                        if(date!=null){
                            setText(formatter.format(date),updateUI);
                        }else {
                            setText("",updateUI);
                        }
                        break;
                    case "Double":
                        setText(getDouble().toString(),updateUI);
                        break;
                    default:
                        if(value!=null){
                            setText(value.toString(),updateUI);
                        }else {
                            setText("",updateUI);
                        }
                }

            }
            else if(this.valueColumn==null&&this.textColumn==null){
                if(value!=null){
                    setText(value.toString(),true);
                }else {
                    setText("",updateUI);
                }
            }
            else if(StringUtil.isNotEmpty(this.text)){
                setText(this.text,true);
            }else {
                setText("",updateUI);
            }
        }else {
            setText("",updateUI);
        }

    }
    /**
     * Null text is ignored. A changed text is stored and its ellipsized form recomputed; the view
     * then shows the full text when focused and the ellipsized text when not.
     */
    public void setText(String Text,boolean updateUI) {

        if(Text!=null){
            if(!Text.equals(this.text)){
                this.text=Text;
                setLongHintText();
            }
            if(this.contentView!=null&&updateUI){
                String newText="";
                if(contentView.isFocused()&&contentView.isFocusable()){
                    newText=getText();
                }else {
                    newText=getLongHintText();
                }

                if(!this.contentView.getText().equals(newText)) {
                    String finalNewText = newText;

                    AppUtil.setUI(this.context,context -> {
                        this.contentView.setText(finalNewText);
                    });
                }
            }

        }


    }
    public void setLongHintText(String text) {
        this.longHintText =  text;
    }
    /**
     * StringUtil.Ellipsis fits text to the content view, so the result depends on that view's
     * width.
     */
    private void setLongHintText() {

        this.setLongHintText(StringUtil.Ellipsis(this.contentView,this.text) );
    }
    public void setInfo(String text){
        this.info=text;
    }
    public String getInfo(){
        return this.info;
    }
    private Bitmap logo;
    public void setLogo(Bitmap logo){
        this.logo=logo;
    }
    /**
     * A named mipmap resource takes priority and is cached into logo; otherwise the stored bitmap,
     * possibly null, is returned.
     */
    public Bitmap getLogo(){
        if(StringUtil.isNotEmpty(getLogoName())){
            Bitmap bitmap=ResUtil.getMipmapBitmap(getLogoName());
            if(bitmap!=null){
                setLogo(bitmap);
                return   bitmap;
            }

        }
        return this.logo;
    }
    private  String logoName;
    public void setLogoName(String name){
        this.logoName=name;
    }
    public String getLogoName(){
        return this.logoName;
    }
    /**
     * Needs setInfoLogo to have been called, since it writes straight to that view.
     */
    public void setLogoBit(String name){
        setLogoName(name);
        this.getInfoLogo().setImageBitmap(getLogo());
    }
    public IItem getIItem(){
        if( this.content instanceof  IItem){
            return  (IItem) this.content;
        }
        return  null;
    }
    public Object getContent(){return this.content;}
    public SelectItem getSelectData(){
        if( this.content instanceof  SelectItem){
            return  (SelectItem) this.content;
        }
        return  null;
    }
    public void setContent(Object content){
        this.content=content;
    }
    public  Long getId(){return id;}
    public void setId(Long Id){this.id=Id;}

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }




    public String getDefText() {
        return defText;
    }

    public void setDefText(String defText) {
        this.defText = defText;
    }

    public  String getFormula(){return formula==null?"":formula;}
    public void setFormula(String Formula){this.formula=Formula;}
    /**
     * The BillItem's empty text wins; otherwise the hint is a fixed prefix chosen by control type
     * (one for the picker types, one for the pick-or-type combo, one for plain input) followed by
     * the label with spaces removed.
     */
    private  void setHint(){

        if(StringUtil.isNotEmpty((item.getEmptyText()))){
            setHint(item.getEmptyText());
        }else {
            switch (getControlType()){
                case "ControlSelect":
                case "ControlCom":
                case "ControlDate":
                    setHint("请选择"+ getLabel().replace(" ",""));
                    break;
                case "ControlComEdit":
                    setHint("请选择或输入"+ getLabel().replace(" ",""));
                    break;
                default:
                    setHint("请输入"+ getLabel().replace(" ",""));
                    break;
            }
        }

    }
    private  void setHint(String hint){
        // Read-only fields and controls without a content view get no hint, so the BillItem
        // constructor's call does nothing until a view is attached.
        if(this.contentView!=null&&!isReadOnly()) {

            AppUtil.setUI(this.context,context -> {
                contentView.setHint(hint);
            });

        }
    }
    /**
     * Sets content and value directly, bypassing setValue, so no listener or binding fires; only
     * the view's text changes, not the text field or longHintText.
     */
    public void setCombo(IItem item){
        this.content=item;
        this.value=item.getName();
        if(this.contentView!=null) {
            AppUtil.setUI(this.context,context -> {
                contentView.setText(item.getText());
            });

           }
    }
    public void setDate(Date time){
        setDate(time,"yyyy-MM-dd");
    }
    /**
     * Goes through setValue, so listeners and binding run; a null or empty format falls back to
     * yyyy-MM-dd, and the text is set only when a content view exists.
     */
    public void setDate(Date time,String format){
        setValue(time);
        if( StringUtil.isEmpty(format))format="yyyy-MM-dd";

        SimpleDateFormat formatter =new SimpleDateFormat(format, Locale.CHINA );
        if(this.contentView!=null) {
            setText(formatter.format(time));
        }
    }
    /**
     * Assigns fields directly, so neither the value-change listener nor binding runs; setText("")
     * then empties text and the view.
     */
    public void clear(){
        this.value=null;
        this.content=null;
        this.dataSource=null;
        this.setText("");
    }
    /**
     * Stores content before setValue so binding reads this record. With equal columns (both empty
     * included) the key is the text column, or the control name when that is empty; the exact key
     * is tried, then its camel form, and a found entry gives both value and text, otherwise
     * defValue is used. With different columns, text and value come from their own columns: for
     * columns "id" and "name" and the record {id: 7.0, name: "Bolt"}, value becomes 7.0 and text
     * "Bolt".
     */
    public void set(LinkedTreeMap item, boolean updateUI){
        this.content=item;
        if(item!=null) {
            String t= null;
           if(getValueColumn().equals(getTextColumn())){
             t=getTextColumn();
             if( StringUtil.isEmpty(t))t= getColumn();
                if(!item.containsKey(t)){
                    t= StringUtil.underlineToCamel(t,"_");
                    if(!item.containsKey(t))t="";
                }
                if(StringUtil.isNotEmpty(t)){
                    Object value=item.get(t);
                    setValue(value);
                    setText(value.toString(),updateUI);
                }else if(getDefValue()!=null){
                    setValue(getDefValue());
                    setText(getDefValue(),updateUI);
                }

            }else {
                t=getTextColumn();
                if(!item.containsKey(t)){
                    t= StringUtil.underlineToCamel(t,"_");
                    if(!item.containsKey(t))t="";
                }

                String v=getValueColumn();
                if(!item.containsKey(v)){
                    v= StringUtil.underlineToCamel(v,"_");
                    if(!item.containsKey(v))v="";
                }

                if(StringUtil.isNotEmpty(v)){
                    Object value=item.get(v);
                    setValue(value);
                }
                if(StringUtil.isNotEmpty(t)&& item.get(t)!=null){
                    setText(item.get(t).toString(),updateUI);
                }

            }
        }
    }
    /**
     * Same resolution as the LinkedTreeMap overload, but the value is applied again after the
     * text. The second setValue sees an equal value, so the listener stays quiet while the binding
     * pass runs a second time.
     */
    public void set(Map item, boolean updateUI){
        this.content=item;
        if(item!=null){
            String t= null;
            if(getValueColumn().equals(getTextColumn())){
                t=getTextColumn();
                if( StringUtil.isEmpty(t))t= getColumn();
                if(!item.containsKey(t)){
                    t= StringUtil.underlineToCamel(t,"_");
                    if(!item.containsKey(t))t="";
                }
                if(StringUtil.isNotEmpty(t)){
                    Object value=item.get(t);
                    setValue(value);
                    setText(value.toString(),updateUI);
                }else if(getDefValue()!=null){
                    setValue(getDefValue());
                    setText(getDefValue(),updateUI);
                }

            }else {
                t=getTextColumn();
                if(!item.containsKey(t)){
                    t= StringUtil.underlineToCamel(t,"_");
                    if(!item.containsKey(t))t="";
                }

                String v=getValueColumn();
                if(!item.containsKey(v)){
                    v= StringUtil.underlineToCamel(v,"_");
                    if(!item.containsKey(v))v="";
                }

                if(StringUtil.isNotEmpty(v)){
                    Object value=item.get(v);
                    setValue(value);
                }
                if(StringUtil.isNotEmpty(t)&& item.get(t)!=null){
                    setText(item.get(t).toString(),updateUI);
                }
                if(StringUtil.isNotEmpty(v)){
                    Object value=item.get(v);
                    setValue(value);
                }

            }
        }
    }
    /**
     * The item's name becomes the value and its text the display; the repeated setValue is equal,
     * so only binding runs again.
     */
    public void set(IItem item, boolean updateUI){
        this.content=item;
        if(item!=null){
            setValue(item.getName());
            setText(item.getText(),updateUI);
            setValue(item.getName());

        }
    }

    /**
     * Stores the item as content first, then uses its name as the value and its text as the
     * display.
     */
    public void set(SelectItem item, boolean updateUI){
        this.content=item;
        if(item!=null){
            setValue(item.getName());
            setText(item.getText(),updateUI);
        }
    }
    private  View.OnClickListener onClickListener;

    private boolean hasClickListener() {
        return this.onClickListener!=null;
    }
    public View.OnClickListener getOnClickListener() {
        return this.onClickListener;
    }
    public void setOnClickListener(View.OnClickListener value) {
        this.onClickListener=value;
    }

    public OnInfoDataListener getOnInfoDataListener() {
        return onInfoDataListener;
    }

    public void setOnInfoDataListener(OnInfoDataListener onInfoDataListener) {
        this.onInfoDataListener = onInfoDataListener;
    }

    public boolean isMasterControl() {
        return masterControl;
    }

    public void setMasterControl(boolean masterControl) {
        this.masterControl = masterControl;
    }


    private List<BillControl> controls;
    public List<BillControl> getControls() {
        return controls;
    }

    /**
     * Position in the shared list, or -1 when no list has been set.
     */
    public Integer Index() {
        if(controls!=null){
            return controls.indexOf(this);
        }else {return -1;}

    }

    /**
     * Appends this control to the given shared list, so every control registered on one list can
     * see the others for binding; each call appends it again.
     */
    public void setControls(List<BillControl> controls) {
        this.controls = controls;
        this.controls.add(this);
    }

    private String helpCodeColumn;

    public String getHelpCodeColumn() {
        return helpCodeColumn;
    }

    public void setHelpCodeColumn(String helpCodeColumn) {
        this.helpCodeColumn = helpCodeColumn;
    }
    /**
     * Forwards a chosen record to the select-data listener, and does nothing when none is set.
     */
    public   void selectData(Map map){

        if(hasSelectDataListener()){
            getOnSelectDataListener().onSelectData(this,map);
        }
    }

    /**
     * Copies the BillItem's settings into the control. No views exist yet, so setLabel,
     * setReadOnly and setHint only store state here, and item must be assigned before setHint,
     * which reads it. The item's id becomes this control's id for binding, and its columns JSON is
     * parsed through setColumnsJson.
     */
    public BillControl(Context context, BillItem billItem, boolean masterControl,boolean isBill) {
       this.context=context;
        this.item=billItem;
        this.isBill=isBill;
       this.name=billItem.getName();
       this.setId(billItem.getId());
       this.setReadOnly(billItem.isReadOnly());
       this.setOnly(billItem.isOnly());
       this.setControlType(billItem.getControlType());
       this.setControlTypeId(billItem.getControlTypeId());
       this.setLabel(billItem.getText());
       this.setApiId(billItem.getApiId());
       this.setWebApi(billItem.getWebApi());
       this.setResultType(billItem.getResultType());
       this.setMarkId(billItem.getMarkId());
       this.setMark( billItem.getMarkName());
       this.setDataTypeId(billItem.getDataTypeId());
       this.setDataType( billItem.getDataType());
       this.setValueColumn( billItem.getValueColumn());
       this.setTextColumn( billItem.getTextColumn());
       this.setColumnText(billItem.getColumnText());
       this.setFormula(billItem.getFormula());
       this.setHeigth(billItem.getHeigth());
       this.setWidth(billItem.getWidth());
       this.setNotNull(billItem.isNotNull());
       this.setLableWidth(billItem.getLabelWidth());
       this.setVisible(billItem.isVisible());
       this.setBind(billItem.getBind());
       this.setControlSourceId(billItem.getControlSourceId());
       this.setSourceColumn(billItem.getSourceColumn());
       this.setFilterColumn(billItem.getFilterColumn());
       this.setHint();
       this.setDefText(billItem.getDefText());
       this.setDefValue(billItem.getDefValue());
       this.setHelpCodeColumn( billItem.getHelpCode());
       this.setColumnsJson( billItem.getColumns());
       this.setSelectSQL( billItem.getSelectSQL());
       this.setMasterControl(masterControl);
       this.setDragSortBean(billItem.getDragSortBean());
       this.setOpenMode(billItem.getOpenMode());
    }

    /**
     * Sets the IME action to Done and asks the input method service to show the keyboard; failures
     * are reported through AppUtil.Toast.
     */
    private void showKeyboard(EditText edit){
        InputMethodManager imm = null;
        try {
            imm = (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            imm.showSoftInput(edit, 0);

        }catch (Exception ex){
            AppUtil.Toast(context,"BillControl-showKeyboard",ex);
        }
    }


    /**
     * ControlComEdit fields bring up the keyboard on focus; for the picker and plain text types
     * listed, the keyboard appears only when the condition below holds, and other types never get
     * it.
     */
    private void isEditable() {
        switch (this.getControlType()){
            case "ControlDate":
            case "ControlCom":
            case "ControlText":
            case "ControlSelect":
                // 仅当文本为非负数字时弹出键盘
                if(value!=null){
                    try {
                        // Empty text or text such as "1.2.3" passes isNumeric but fails
                        // parseDouble, and the NumberFormatException is swallowed so no keyboard
                        // appears.
                        if(isNumeric(text)&&(Double.parseDouble(text)>=0))
                            showKeyboard(contentView);
                    } catch (NumberFormatException ignored) {
                    }
                }
                break;
            case "ControlComEdit":
                showKeyboard(contentView);
                break;

        }
    }

    /**
     * Accepts only digits and dots, so "12.5" is true, "-3" is false, and both "" and "1.2.3" are
     * true.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9.]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }


    /**
     * Receives the record passed to selectData.
     */
    public  interface OnSelectDataListener {
        void onSelectData(BillControl control,Map item);
    }
    /**
     * Called before the new value is stored, with the old value and the new one; the delete button
     * passes null as the new value.
     */
    public  interface OnValueChangeListener {
        void onValueChange(BillControl control,Object oldValue,Object value);
    }

}
