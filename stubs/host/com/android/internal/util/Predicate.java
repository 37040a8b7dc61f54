/*
 * Stand-in for a hidden interface of older Android platforms that ACRA 4.9.2 names when it reads
 * the process name; the Android of the Robolectric host (15) no longer has it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
