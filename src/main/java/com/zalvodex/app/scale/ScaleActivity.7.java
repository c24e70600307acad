package com.zalvodex.app.scale;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.DBSystem;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScaleActivity extends AppCompatActivity  {
    private View goodView;
    private AlertDialog normalDialog;
    private Control detailedDisc,detailedBatch,detailedProduce,detailedEffective;
    Control detailedGood;
    Map selectGood;
    SupListViewAdapter supListViewAdapter;
    private Integer editMode = 1;
    private List<Control> scaleControls;
    private List<BillItem> scaleConfig;
    private String OriginPriceColumn;
    private void getSaveDetailedMap(Map Detailed,Map good,Map content,BillItem item){
        try{
          if(StringUtil.isEmpty(item.getControlType())){
              Object data = getSaveValue(item,good,content,null);
              if(data!=null){
                  String ColumnName = item.getColumnName();
                  // An existing exact column key is overwritten. Otherwise the value goes under
                  // the camel-case form of the item name, not of the column name.
                  Detailed.put(!Detailed.containsKey(ColumnName)? StringUtil.underlineToCamel(item.getName(),"_") :ColumnName,data);
              }
          }
        }catch (Exception ex){
              AppUtil.Toast(this,getTAG()+getString(R.string.GetSaveDetailedMapFailure),ex);
          }
    }


    /**
     * Resolves a field by TypeId, falls back to its default, then converts to its DataType. On any
     * exception the error is shown and the value reached so far is returned.
     */
    private Object getSaveValue(BillItem field,Map data,Map Detailed,SaveBillParameter parameter){//新增保存控件值
        Object resultData = null;
        try{
            String DefValue = field.getDefValue();//获取默认值
            int TypeId = field.getTypeId();switch(TypeId){
                case 0:break;
                // Formulas containing day(, month( or year( are treated as expiry date arithmetic.
                // Anything else is evaluated numerically over the master and detailed data. Both
                // branches read parameter.
                case 3:if(field.getContent() instanceof MasterControl&& StringUtil.isNotEmpty(((MasterControl)field.getContent()).getSumColumn())){
                    MasterControl control = ((MasterControl)field.getContent());
                    if(control.getSumColumn().toLowerCase().contains("day(")||control.getSumColumn().toLowerCase().contains("month(")||control.getSumColumn().toLowerCase().contains("year("))
                        resultData = getEffectDay(control.getSumColumn(),field,parameter);//计算有效期
                    else
                        resultData = Double.valueOf(CalculatorUtil.getCalculateValue(this,control.getSumColumn(),parameter.getMaster(),parameter.getMaster(),parameter.getDetailed()));
                } break;//自动计算
                // Square brackets are stripped, so "[name]" and "name" look up the same system
                // value.
                case 5:String sumColumn = null;if(field.getContent() instanceof MasterControl){sumColumn = ((MasterControl)field.getContent()).getSumColumn();}else if(field.getContent() instanceof DetailedControl){sumColumn = ((DetailedControl)field.getContent()).getFormula();}if(StringUtil.isNotEmpty(sumColumn)){resultData = getSystemVal(sumColumn.replace("[","").replace("]",""),field);break;}break;//系统函数
                case 4:
                    // Reads from the first control whose id matches the field's source id, using
                    // the source column when one is set. Without Detailed, the control's own data
                    // is read. Otherwise the value comes from the map stored under the control's
                    // name, and a non-map entry gives null.
                    if(field.getControlSourceId()!=null){String column = StringUtil.isEmpty(field.getSourceColumn())? field.getColumn():field.getSourceColumn();for(Control control:scaleControls){
                        if(control.getControlId().equals(field.getControlSourceId())){
                            if(Detailed==null)
                                resultData=control.getData(column);
                            else{
                                Object obj = StringUtil.getData(Detailed,control.getName());
                                if(obj instanceof Map){
                                    resultData = StringUtil.getData((Map)obj,column);
                                }
                            }
                            break;
                        }
                    }}
                    break;
                // Only applies when no save parameter is given. The source column takes precedence
                // over the column name.
                case 2:if(parameter==null&&data!=null){
                    String columnName = StringUtil.isNotEmpty(field.getSourceColumn())?field.getSourceColumn():field.getColumnName();
                    resultData=StringUtil.getData(data,columnName);
                }break;
                default:resultData = StringUtil.getData(data,field.getColumn());break;
            }if(resultData==null&& StringUtil.isNotEmpty(DefValue)){if("null".equalsIgnoreCase(DefValue)){resultData=null;}else if(DefValue.equalsIgnoreCase("ToDayTime")){resultData= new Date();}else if(DefValue.equalsIgnoreCase("\"\"")){resultData="";}else{resultData=DefValue;}}
            String DataType = field.getDataType();if(StringUtil.isNotEmpty(DataType)&&StringUtil.isNotEmpty(resultData)){switch(DataType){case "Float":
            case "Double":if(StringUtil.isNotEmpty(resultData)){if(resultData.toString().contains("E")){resultData=new BigDecimal(Double.valueOf(resultData.toString()));break;}resultData=Double.valueOf(resultData.toString());}break;case "Int":
            // Int and Long both parse through double and narrow to an int, so "3.9" becomes 3 and
            // values past the int range are clamped. Boolean is true only for "true" in any case.
            case "Long":if(StringUtil.isNotEmpty(resultData)){resultData=Double.valueOf(resultData.toString()).intValue();}break;case "Boolean":if(StringUtil.isNotEmpty(resultData)){resultData=Boolean.valueOf(resultData.toString());}break;case "String":if(resultData instanceof Date){String format = StringUtil.isEmpty(field.getValueFormat())?"":field.getValueFormat();switch(format){case "yyyy-MM-dd HH:mm:ss":
            case "yyyy-MM-dd HH:mm:ss.SSS":
            case "yyyy-MM-dd HH:mm:ss.fff":case "yyyy-MM-dd":case "HH:mm:ss":
            case "HH:mm:ss.SSS":
            // SimpleDateFormat writes milliseconds as SSS, so the .fff spelling is rewritten
            // first. Any format not listed leaves the value unformatted.
            case "HH:mm:ss.fff":format = format.contains(".fff")?format.replace(".fff",".SSS"):format;resultData=new SimpleDateFormat(format).format(resultData);break;}
            // For a Date this break leaves the outer DataType switch, so a Date whose format is
            // not one of the listed patterns stays a Date. Every other value becomes its toString
            // form.
            break;}resultData = resultData.toString();break;case "DateTime":if(resultData instanceof String){String format = StringUtil.isEmpty(field.getValueFormat())?"":field.getValueFormat();switch(format){case "yyyy-MM-dd HH:mm:ss":
            case "yyyy-MM-dd HH:mm:ss.SSS":
            case "yyyy-MM-dd HH:mm:ss.fff":case "yyyy-MM-dd":case "HH:mm:ss":
            case "HH:mm:ss.SSS":
            // Parsing with a ParsePosition returns null on text that does not match instead of
            // throwing, so a bad date string ends as null.
            case "HH:mm:ss.fff":format = format.contains(".fff")?format.replace(".fff",".SSS"):format;resultData=new SimpleDateFormat(format).parse(resultData.toString(),new ParsePosition(0));break;}
            break;}break;
        default:break;}}
        }catch(Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetSaveValueFailure)    ,ex);
        }return resultData;
    }

    //计算有效期
    private Object getEffectDay(String sumColumn, BillItem field,SaveBillParameter parameter){
        Object result=null;
        Object value=null;
        try{
            // p1 captures the text inside each [..] pair and p2 the text inside each {..} pair.
            // For example, "day([A]+{B})" gives [A] and [B]. Exactly one of each is used. With any
            // other count, that part stays null.
            Pattern p1= Pattern.compile("(?<=\\[)([^\\[\\]]+)(?=\\])");
            Pattern p2= Pattern.compile("(?<=\\{)([^\\{\\}]+)(?=\\})");
            Matcher m1=p1.matcher(sumColumn);
            Matcher m2=p2.matcher(sumColumn);
            List<String> p1list=new ArrayList<>();
            List<String> p2list=new ArrayList<>();
            while(m1.find()){
                if(StringUtil.isNotEmpty( m1.group())) { p1list.add(m1.group());}
            }
            while(m2.find()){
                if(StringUtil.isNotEmpty( m2.group())) { p2list.add(m2.group());}
            }
            //[列]从表头数据取值
            if(p1list.size()==1&&parameter.getMaster()!=null){
                result= StringUtil.getData(parameter.getMaster(),p1list.get(0));
            }
            //{函数}获取系统值
            if(p2list.size()==1){
                value=getSystemVal(p2list.get(0),field);
            }
            //日期加上系统值得出有效期
            if(result!=null&&value!=null&&result instanceof Date){
                Calendar c = Calendar.getInstance();
                c.setTime((Date) result);
                if(sumColumn.toLowerCase().contains("day(")){
                    // The cast needs the system value to be an Integer. Any other type throws, and
                    // the catch returns the unchanged master value. day( is tested before month(
                    // and year(, so a formula naming several adds days.
                    c.add(Calendar.DATE,(Integer) value);
                    result= c.getTime();
                } else if(sumColumn.toLowerCase().contains("month(")){
                    c.add(Calendar.MONTH,(Integer) value);
                    result= c.getTime();
                } else if(sumColumn.toLowerCase().contains("year(")){
                    c.add(Calendar.YEAR,(Integer) value);
                    result= c.getTime();
                }

            }

        } catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetEffectDayFailure),ex);
        }
        return result;
    }
    //默认值的函数获取处理
    private Object getSystemVal(String columnName,BillItem field){

        Object objresult=null;
        try{
            switch (columnName){
                case "当前用户Id":objresult= CacheUtil.getCurrentErpUser().getUserId();break;
                case "当前用户编码":objresult=CacheUtil.getCurrentErpUser().getUserCode();break;
                case "当前用户名称":objresult=CacheUtil.getCurrentErpUser().getUserName();break;
                case "当前机构Id":objresult=CacheUtil.getCurrentErpUser().getShopId();break;
                case "当前机构编码":objresult=CacheUtil.getCurrentErpUser().getShopCode();break;
                case "当前机构名称":objresult=CacheUtil.getCurrentErpUser().getShopName();break;
                default:
                    DBSystem system= CacheUtil.getDBCache(columnName);
                    String result=null;String DataType=null;
                    if(system!=null){
                        result=system.getValue();
                        DataType=system.getDataType();
                        DataType=StringUtil.isEmpty(DataType)?"String":DataType;
                    }
                    // A non-empty result means a cache entry was found, so DataType is never null
                    // at the switch. With no entry or an empty value, the field's default is
                    // returned unconverted.
                    if(StringUtil.isNotEmpty(result)){
                        switch (DataType) {
                            case "Double":objresult= Double.valueOf(result);break;
                            case "Long":objresult= Long.valueOf(result);break;
                            // A decimal such as "2.5" throws here, and the catch returns null.
                            case "Int":objresult= Integer.parseInt(result);break;
                            case "Boolean":
                                // Only these six spellings map to a boolean. Anything else,
                                // including "TRUE", leaves the result null.
                                switch (result) {
                                    case "f":
                                    case "false":
                                    case "0":objresult= false;break;
                                    case "true":
                                    case "1":
                                    case "t":objresult= true;break;
                                } break;
                            case "DateTime":objresult=StringUtil.isNotEmpty(result)?new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(result):field.getDefValue();break;
                            case "String":objresult= result;break;
                        }
                    }else{
                        objresult=field.getDefValue();
                    }
                    break;
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetSystemValFailure),ex);
        }
        return objresult;
    }

    private void createGoodView(){
        try{
            // The dialog is built once. Later calls reuse it with the view it was first given.
            if(normalDialog==null){
                AlertDialog.Builder normalDialogBuilder = new AlertDialog.Builder(this);
                normalDialogBuilder.setCancelable(false);///不能点击外部消失
                // Every dismissal resets the selected good's origin price entry to "0" and hides
                // the soft keyboard.
                normalDialogBuilder.setOnDismissListener(p->{
                    selectGood.put(OriginPriceColumn,"0");
                    View view = getCurrentFocus();
                    if (view != null) {InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(view.getWindowToken(), 0);}
                });
                // normalDialog is assigned only inside this callback, so showGoodView's callback
                // relies on this one having run first.
                AppUtil.setUI(this,(e) ->
                    normalDialog =  normalDialogBuilder.setView(goodView).create()
                );
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.CreateGoodViewFailure),ex);
        }

    }

    private void showGoodView(){
        try{
            createGoodView();
            AppUtil.setUI(this,(p)->{
                if(detailedGood!=null)
                    detailedGood.getView().setVisibility(View.GONE);
                if(detailedBatch!=null){
                    // The dialog is reused, so each optional control is set to visible or gone on
                    // every show.
                    if(!isBatch(selectGood)){
                        detailedBatch.getView().setVisibility(View.GONE);
                    }else{
                        detailedBatch.getView().setVisibility(View.VISIBLE);
                    }
                }
                if(detailedProduce!=null){
                    if(!isProduce(selectGood)){
                        detailedProduce.getView().setVisibility(View.GONE);
                    }else{
                        detailedProduce.getView().setVisibility(View.VISIBLE);
                    }
                }
                if(detailedEffective!=null){
                    if(!isEffective(selectGood)){
                        detailedEffective.getView().setVisibility(View.GONE);
                    }else{
                        detailedEffective.getView().setVisibility(View.VISIBLE);
                    }
                }
                String title="";
                if(detailedGood!=null){
                    title=StringUtil.getDataStr(selectGood, detailedGood.getTextColumn());
                    // The title falls back from the text column to the column-text key, then to
                    // the control name.
                    if(StringUtil.isEmpty(title)){
                        title=detailedGood.getColumnText()!=null?StringUtil.getDataStr(selectGood,detailedGood.getColumnText()): StringUtil.getDataStr(selectGood,detailedGood.getName());
                    }
                }
                ((TextView)goodView.findViewById(R.id.title_billgood)).setText(title);
                normalDialog.show();
            });
        }catch (Exception ex){
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,getTAG()+getString(R.string.ShowGoodViewFailure),ex);
        }

    }
    @SuppressWarnings("unchecked")
    private void editScaleGoodItem(Map Detailed){//更新行
        try{
            // Each control writes its own columns before its linked fields. A linked field sharing
            // a column therefore wins, and later controls override earlier ones.
            for(Control control:scaleControls){
                String columnText =control.getColumnText();
                String columnName= control.getColumnName();
                String textContent= control.getText();
                Object Obj=control.getValue();
                if(detailedDisc!=null&&control==detailedDisc){
                    // An empty or zero discount stores the control's default and the text "100". A
                    // non-numeric value throws and stops the rest of the update.
                    if(detailedDisc.getValue()==null||!StringUtil.isNotEmpty(detailedDisc.getValue().toString())||Double.valueOf( detailedDisc.getValue().toString())==0){
                        Obj= control.getDefValue();
                        textContent="100";
                    }
                }
                textContent=textContent==null?"":textContent;
                if(StringUtil.isNotEmpty(columnText)){
                    if(Detailed.containsKey(columnText)){
                        Detailed.put(columnText,textContent);
                    }else{
                        Detailed.put(StringUtil.underlineToCamel(columnText,"_"),textContent);
                    }
                }
                // A null value removes the key rather than storing null. Keys are used as they are
                // when present, otherwise in camel-case form.
                if(StringUtil.isNotEmpty(columnName)){
                    if(Detailed.containsKey(columnName)){
                        if(Obj==null)
                            Detailed.remove(columnName);
                        else
                            Detailed.put(columnName,Obj);
                    }else{
                        if(Obj==null)
                            Detailed.remove(StringUtil.underlineToCamel(columnName,"_"));
                        else
                            Detailed.put(StringUtil.underlineToCamel(columnName,"_"),Obj);
                    }
                }
                //更新所有关联控件数据
                switch (control.getClass().getSimpleName()){
                    //编辑控件不清空掉数据
                    case "ControlComEdit":ResetMap(control,control.getDataMap(),Detailed);break;
                    // Linked fields are cleared when the value is null. They are left untouched
                    // when there is a value but no data map.
                    default:
                    if(Obj==null){
                        ResetMap(control,null,Detailed);
                    }else{
                        if (control.getDataMap() != null) {ResetMap(control, control.getDataMap(), Detailed);}
                    }
                    break;
                }
            }
            calculateDetail(selectGood);
            // editMode is 3 only while notifyDataSetChanged runs and is 1 again afterwards.
            editMode=3;
            supListViewAdapter.notifyDataSetChanged();
            editMode=1;
            Detailed.put(OriginPriceColumn,"0");
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.EditScaleGoodItemFailure),ex);
        }

    }
    /**
     * Only config fields sourced from this control that have a source column are touched. With a
     * map, non-null values are copied and null ones leave the entry alone. Without a map, the
     * entry is set to null and the key is kept.
     */
    private void ResetMap(Control control,Map dataMap,Map Detailed){
        for(BillItem field:scaleConfig){
            if(control.getControlId().equals(field.getControlSourceId())){
                if(StringUtil.isNotEmpty(field.getSourceColumn())){
                    if(dataMap!=null){
                        Object obj = StringUtil.getData(dataMap,field.getSourceColumn());
                        if(obj!=null){
                            String column=  field.getColumnName();
                            if(Detailed.containsKey(column)){
                                Detailed.put(column,obj);
                            }else{
                                column= StringUtil.underlineToCamel(column,"_");
                                Detailed.put(column,obj);
                            }
                        }
                    }else{
                        String column=  field.getColumnName();
                        if(Detailed.containsKey(column)){
                            Detailed.put(column,null);
                        }else{
                            column= StringUtil.underlineToCamel(column,"_");
                            Detailed.put(column,null);
                        }
                    }
                }
            }
        }
    }
}
