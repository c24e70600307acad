/*
 * AppCompatActivity subclass whose onCreate only passes the saved state to the superclass, so
 * subclasses get plain AppCompat behavior.
 */
package com.zalvodex.app.BaseActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/*
 *     应用基础Activity
 *
 *         Activity 公共功能及属性
 * */
public class CustomActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
