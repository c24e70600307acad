/*
 * Opens the screen that belongs to a home menu item. The item's open mode is turned into an
 * AppFunTypeEnum, and each enum case picks a target Activity and adds the item's name and text to
 * the launch Bundle under keys specific to that screen. Optional caller parameters go into the
 * same Bundle first, so a parameter that uses one of those keys is replaced by the item's values.
 * The return value tells whether an Activity was started.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvodex.app.Feature.BillReport.ReportActivity;
import com.zalvodex.app.Feature.Sign.Check.CheckActivity;
import com.zalvodex.app.Feature.Sign.CheckRecord.CheckRecordActivity;
import com.zalvodex.app.Feature.Sign.Trail.LocationTrailActivity;
import com.zalvodex.app.Feature.Sign.Visit.VisitActivity;
import com.zalvodex.app.Feature.Sign.VisitRecord.VisitRecordActivity;
import com.zalvodex.app.Manage.ManageSurveyActivity;
import com.zalvodex.app.bill.BillActivity;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.info.InfoSearchActivity;
import com.zalvodex.app.info.NewInfoActivity;
import com.zalvodex.app.info.NewInfoSearchActivity;
import com.zalvodex.app.label.LabelActivity;
import com.zalvodex.app.scale.ScaleActivity;
import com.zalvodex.app.select.BillSearchActivity;
import com.zalvodex.app.select.NewBillSearchActivity;

import java.util.Map;

public class FunUtil {
    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static methods.
     */
    private FunUtil(){}

    /**
     * Behaves like the three-argument form with no extra parameters.
     */
    public static boolean OpenFun(Context context, HomeViewItem fun)
    {
        return OpenFun(context,fun,null);
    }

    /**
     * 根据功能项的openmode打开对应页面
     */
    public static boolean OpenFun(Context context, HomeViewItem fun, Map<String,Object> paramMap)
    {
        Bundle mBundle = new Bundle();
        Intent index=null;
        // An empty open mode returns false before any Bundle or Intent work is done.
        if(StringUtil.isEmpty(fun.getOpenMode())){
            return false;
        }
        // Only Double, Integer, Float and String values are copied; null values and other types
        // such as Long or Boolean are dropped. For example, {qty=3, note="x", flag=true} yields an
        // int qty and a String note only.
        if(paramMap!=null&&paramMap.size()>0){
            for (Map.Entry<String,Object> entry : paramMap.entrySet()) {
                Object value=entry.getValue();
                if(value!=null){
                    if(value instanceof Double){
                        mBundle.putDouble(entry.getKey(),(Double)entry.getValue());
                    }else if(value instanceof Integer){
                        mBundle.putInt(entry.getKey(),(Integer)entry.getValue());
                    }else if(value instanceof Float){
                        mBundle.putFloat(entry.getKey(),(Float)entry.getValue());
                    }else if(value instanceof String){
                        mBundle.putString(entry.getKey(),entry.getValue().toString());
                    }
                }
            }
        }

        AppFunTypeEnum funTypeEnum=AppFunTypeEnum.getAppFunTypeEnumByOpenMode(fun.getOpenMode());

        // Each case sets index; a mode without a case falls to default, leaves index null, and the
        // method returns false.
        switch (funTypeEnum){
            // These four bill modes share one screen and the same BillId and BillName keys.
            case Bill:
            case DirectBill:
            case SingleBill:
            case Premise:
                mBundle.putString("BillId", fun.getName());
                mBundle.putString("BillName", fun.getText());
                index = new Intent(context, BillActivity.class);
                break;
            case SearchBill:
                mBundle.putString("BillId", fun.getName());
                mBundle.putString("BillName", fun.getText());
                // The search screens choose between two Activity classes by the global
                // AppUtil.APP_STYLE: Old gives the older screen, and any other style gives the new
                // one.
                if(AppUtil.APP_STYLE== AppStyleType.Old){
                    index = new Intent(context, BillSearchActivity.class);
                }else{
                    index = new Intent(context, NewBillSearchActivity.class);
                }
                break;
            case Report:
                mBundle.putString("ReportId", fun.getName());
                mBundle.putString("ReportName", fun.getText());
                index = new Intent(context, ReportActivity.class);
                break;
            case Info:
                mBundle.putString("InfoId", fun.getName());
                mBundle.putString("InfoName", fun.getText());
                index = new Intent(context, NewInfoActivity.class);
                break;
            case SearchInfo:
                mBundle.putString("InfoId", fun.getName());
                mBundle.putString("InfoName", fun.getText());
                if(AppUtil.APP_STYLE== AppStyleType.Old){
                    index = new Intent(context, InfoSearchActivity.class);
                }else{
                    index = new Intent(context, NewInfoSearchActivity.class);
                }

                break;
            case Check:
                mBundle.putString("CheckId", fun.getName());
                mBundle.putString("CheckName", fun.getText());
                index = new Intent(context, CheckActivity.class);
                break;
            case SearchCheck:
                mBundle.putString("CheckId", fun.getName());
                mBundle.putString("CheckName", fun.getText());
                index = new Intent(context, CheckRecordActivity.class);
                break;
            case Visit:
                mBundle.putString("VisitId", fun.getName());
                mBundle.putString("VisitName", fun.getText());
                index = new Intent(context, VisitActivity.class);
                break;
            case SearchVisit:
                mBundle.putString("VisitId", fun.getName());
                mBundle.putString("VisitName", fun.getText());
                index = new Intent(context, VisitRecordActivity.class);
                break;
            case SearchTrail:
                mBundle.putString("TrailId", fun.getName());
                mBundle.putString("TrailName", fun.getText());
                index = new Intent(context, LocationTrailActivity.class);
                break;
            case Label:
                mBundle.putString("LabelId", fun.getName());
                mBundle.putString("LabelName", fun.getText());
                index = new Intent(context, LabelActivity.class);
                break;
            case Scale:
                mBundle.putString("ScaleId", fun.getName());
                mBundle.putString("ScaleName", fun.getText());
                index = new Intent(context, ScaleActivity.class);
                break;
            case ManageSurvey:
                mBundle.putString("ManageId", fun.getName());
                mBundle.putString("ManageName", fun.getText());
                index = new Intent(context, ManageSurveyActivity.class);
                break;
            default:break;

        }
        // The extras are attached after the switch so that the caller parameters and the item keys
        // travel together; the Activity is started from the given context.
        if(index!=null) {
            index.putExtras(mBundle);
            context.startActivity(index);
            return true;
        }
        return false;
    }
}
