/*
 * Display options for the home screen (default, add or remove items, drag sorting, an edit button
 * in the title bar), each with an int value and a label. The static helpers test whether a list of
 * chosen options contains a given one.
 */
package com.zalvodex.app.enums;

import java.util.List;

/**
 * 首页展示类型
 */
public enum HomeViewFun {

    //默认样式
    Default(0,"默认"),

    //包含添加/减少选项
    AddOrReduce(1,"添加/删除功能"),

    /**
     * 允许拖动排序
     */
    Drag(3,"允许拖动功能"),

    /**
     * 是否在标题栏展示编辑按钮
     */
    TitleEdit(4,"标题栏显示编辑")
    ;

    /**
     * Values run 0, 1, 3, 4; 2 is not used.
     */
    private final int value;

    private final String describe;

    HomeViewFun(int value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    public int getValue() {
        return value;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * 是否允许拖动排序
     */
    public static boolean canDrag(List<HomeViewFun> funs){
        // A null or empty list gives false; otherwise contains() decides, so duplicates in the
        // list do not matter.
        return funs!=null
                &&funs.size()>0
                &&funs.contains(HomeViewFun.Drag);
    }

    /**
     * Same test as canDrag but for AddOrReduce; a list holding only Drag gives false.
     */
    public static boolean canAddOrReduce(List<HomeViewFun> funs){
        return funs!=null
                &&funs.size()>0
                &&funs.contains(HomeViewFun.AddOrReduce);
    }
}
