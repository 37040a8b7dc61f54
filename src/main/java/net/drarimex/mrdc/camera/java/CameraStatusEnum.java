package net.drarimex.mrdc.camera.java;

/**
 * The index comments match ordinal(); reordering the constants changes them.
 */
public enum CameraStatusEnum {
    START_CAPTURE, // index 0
    NOT_RECOGNIZED, // index 1
    RECOGNIZED, // index 2

    FRONT_ONCAPTURE, // index 3
    FRONT_POPOUP, // index 4
    FRONT_CAPTURED, // index 5

    VERSE_ONCAPTURE, // index 6
    VERSE_POPUP, // index 7
    VERSE_CAPTURED, // index 8

    CHECK_CAPTURED // index 9
}
