/*
 * When the view is clicked, asks for the stored permissions for the stored activity under request
 * code 2.
 */
package net.drarimex.mrdc.camera.java;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

class PermissionRequestListener implements View.OnClickListener
{
    Activity activity;
    String[] permissions;


    @Override
    public void onClick(View v)
    {
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }
}
