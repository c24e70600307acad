/*
 * Callback for a file operation: success with a flag and a path, or the failure.
 */
package com.zalvodex.app.core.util;

public interface IUtilListener {
    void success(String flag, String filePath);
    void Fail(Exception ex);
}
