package net.drarimex.mrdc.camera.java;

/**
 * Eagerly created process-wide holder; the status is null until setCameraStatus is first called.
 */
public class CameraStatus {

    // static instance to enforce singleton
    private static final CameraStatus ourInstance = new CameraStatus();

    // keeps track of the camera status
    private CameraStatusEnum cameraStatus;

    // no public constructor
    private CameraStatus(){ }

    public static CameraStatus getInstance() {
        return ourInstance;
    }

    public CameraStatusEnum getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(CameraStatusEnum cs){
        this.cameraStatus = cs;
    }

}
