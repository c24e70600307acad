/*
 * Declares an empty utility class with no members.
 */
package com.zalvodex.app.core.util;

public class EnumUtil {
}
