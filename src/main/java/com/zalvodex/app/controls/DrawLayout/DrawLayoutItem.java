/*
 * Holds one drawer entry's data: label, value, icon, control kind, button texts and check states,
 * with Lombok generating accessors, equality and toString. Each constructor first calls init to
 * set numbered defaults, then applies its own arguments. getImage replaces the generated getter,
 * so an icon named by imageName wins over the stored Bitmap.
 */
package com.zalvodex.app.controls.DrawLayout;

import android.graphics.Bitmap;

import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * ID is static and shared by all items, and only init raises it, so the numbering carries on
 * across every instance built.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class DrawLayoutItem {private static  int ID=0;

    /**
     * 功能ID
     */
    private Long funId;

    /**
     * 功能名 映射对象属性名/标识
     */
    private String name;
    /**
     * 功能中文名称
     */
    private String text;

    /**
     * 对应显示在TextView的值
     */
    private Object value;

    /**
     *  显示的图标
     */
    private Bitmap image;

    /**
     * 显示的图标名
     */
    private String imageName;


    /**
     * 布局控件类型
     */
    private String controlType;

    /**
     * 第一个按钮文字
     */
    private String firstButtonText;

    /**
     * 第二个按钮文字
     */
    private String secondButtonText;



    /**
     * 打开方式
     */
    private String openMark;


    /**
     * Checkbox是否选中
     */
    private boolean checked=false;

    /**
     * 第一个按钮是否选中
     */
    private boolean fChecked=false;

    /**
     * 第二个按钮是否选中
     */
    private boolean sChecked=false;


    /**
     * 是否可见
     */
    private boolean visible=true;
    /**
     * 是否只读
     */
    private boolean readOnly;
    /**
     * 显示提示信息
     */
    private String tipStr;

    /**
     * 格式化
     */
    private String format;
    /**
     * 是否显示标记*
     */
    private String mark;


    /**
     * 输入框标题
     */
    private String dialogTitle;

    /**
     * 输入框提示
     */
    private String dialogTip;


    private Object dataSource;

    /**
     * Excluding the adapter keeps toString to the item's own data; equals and hashCode still
     * compare it.
     */
    @ToString.Exclude
    private DrawLayoutViewItemAdapter adapter;


    /**
     * 项高度
     */
    private Integer itemHeight;

    public DrawLayoutItem(){
        init();
    }

    /**
     * init runs before the assignments, so the given text replaces the default while name keeps
     * its numbered value.
     */
    public DrawLayoutItem(Long funId, String text, String imageName, String openMark) {
        init();
        this.funId = funId;
        this.text = text;
        this.imageName = imageName;
        this.openMark = openMark;
    }

    public DrawLayoutItem(String text, String firstButtonText, String secondButtonText, boolean fCheck, boolean sCheck) {
        init();
        this.text = text;
        this.firstButtonText = firstButtonText;
        this.secondButtonText = secondButtonText;
        this.fChecked = fCheck;
        this.sChecked = sCheck;
    }

    public DrawLayoutItem(String text,boolean checked){
        init();
        this.text=text;
        this.checked=checked;
    }

    /**
     * 优先按图标名从mipmap、drawable资源加载，找不到时返回已设置的图标
     */
    public Bitmap getImage(){
        // Mipmap is tried before drawable; an imageName that matches neither falls through to the
        // stored image, which may be null.
        if(StringUtil.isNotEmpty(getImageName())){
            Bitmap img= ResUtil.getMipmapBitmap(getImageName());
            if(img==null){
                img=ResUtil.getDrableBitmap(getImageName());
            }
            if(img!=null){
                return  img;
            }
        }
        return image;
    }
    /**
     * ID is raised before use, so the first item built gets name and text DrawLayoutItem1 and the
     * next gets DrawLayoutItem2.
     */
    private void init(){
        ID++;
        name="DrawLayoutItem"+ID;
        text="DrawLayoutItem"+ID;
    }
}
