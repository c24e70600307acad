/*
 * Declares one boolean query reporting whether an allocation store is present.
 */
package com.zalvodex.app.bill;

public interface IHasAllocationStore {
    boolean hasAllocationStore();
}
