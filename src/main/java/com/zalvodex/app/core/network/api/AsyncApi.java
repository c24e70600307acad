/*
 * Empty public class with no fields or methods.
 */
package com.zalvodex.app.core.network.api;

public class AsyncApi {
}
