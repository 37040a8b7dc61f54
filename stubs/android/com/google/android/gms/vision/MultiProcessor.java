/*
 * Stand-in for Play Services Vision's MultiProcessor (that library is not served): only its
 * Factory, which the app implements.
 */
package com.google.android.gms.vision;

public class MultiProcessor<T> {

    public interface Factory<T> {
        Tracker<T> create(T item);
    }
}
