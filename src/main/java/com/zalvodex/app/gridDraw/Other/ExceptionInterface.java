/*
 * Single-method callback that receives an exception along with an errorTime string.
 */
package com.zalvodex.app.gridDraw.Other;

public interface ExceptionInterface
{
    void Exception(Exception e,String errorTime);
}
