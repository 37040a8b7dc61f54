/*
 * Listener that, when a view is clicked, asks the system to grant the stored permissions for the
 * stored activity.
 */
package net.drarimex.mrdc.camera.java;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

class PermissionClickListener implements View.OnClickListener {

    Activity activity;
    String[] permissions;

    @Override
    public void onClick(View v) {
        // Request code 2 equals the camera permission request code that the camera activity's
        // permission result callback checks.
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }
    
}
