/*
 * Stand-in for Play Services Vision's Tracker (that library is not served): the callbacks the
 * app's tracker overrides, doing nothing by default.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
