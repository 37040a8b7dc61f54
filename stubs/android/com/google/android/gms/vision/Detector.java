/*
 * Stand-in for Play Services Vision's Detector (that library is not served): only the names the
 * app uses. The app's trackers receive its Detections.
 */
package com.google.android.gms.vision;

public abstract class Detector<T> {

    public static class Detections<T> {
    }
}
