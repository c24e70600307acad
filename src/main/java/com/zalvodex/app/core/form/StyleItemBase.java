/*
 * Empty class with no fields or methods; it only declares a type.
 */
package com.zalvodex.app.core.form;

public class StyleItemBase {
}
