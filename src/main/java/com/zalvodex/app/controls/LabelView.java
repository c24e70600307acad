/*
 * Empty class with no fields or methods.
 */
package com.zalvodex.app.controls;

public class LabelView {
}
