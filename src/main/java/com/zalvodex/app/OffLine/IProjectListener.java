/*
 * Declares a single callback, project, that receives one String.
 */
package com.zalvodex.app.OffLine;

public interface IProjectListener {
    void project(String form);
}
