/*
 * Shared integer result codes: idle 0, OK 1, canceled 2.
 */
package net.drarimex.mrdc.camera.java;

public class  CaptureStatus {
    public static int RESULT_OK = 1;
    public static int RESULT_CANCELED = 2;
    public static int RESULT_IDLE = 0;
}
