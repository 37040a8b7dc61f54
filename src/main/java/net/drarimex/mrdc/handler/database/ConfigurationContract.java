package net.drarimex.mrdc.handler.database;

import android.provider.BaseColumns;

/**
 * Definition of the configuration table.
 */
public final class ConfigurationContract {
    /**
     * SQL instruction to obtain the configuration by configuration name
     */
    public static final String SQL_SELECT_CONFIGURATION_ENTRIES_BY_CONFIGURATION_NAME = "SELECT * FROM " + ConfigurationEntry.TABLE_NAME
            + " WHERE " + ConfigurationEntry.COLUMN_NAME_CONFIGURATION_NAME + " = ?";

    /**
     * Holds only constants, so it is never instantiated. The table puts no UNIQUE constraint on
     * configurationName, so a lookup by name can return several rows. The threshold columns
     * (confidences and blurriness factors) are created as TEXT, so callers get strings back and
     * must parse them. maximumChecks, maximumAge and auditLog are INTEGER. Session rows refer to a
     * configuration through their own configurationId column.
     */
    private ConfigurationContract() {
        // Empty constructor
    }

    /**
     * Inner class that defines the table contents
     */
    public static class ConfigurationEntry implements BaseColumns {
        /**
         * Configuration table name
         */
        public static final String TABLE_NAME = "Configuration";

        /**
         * Table column to configuration ID
         */
        public static final String COLUMN_NAME_CONFIGURATION_ID = "configurationId";

        /**
         * Table column to configuration name
         */
        public static final String COLUMN_NAME_CONFIGURATION_NAME = "configurationName";

        /**
         * Table column to capture mode
         */
        public static final String COLUMN_NAME_CAPTURE_MODE = "captureMode";

        /**
         * Table column to maximum checks
         */
        public static final String COLUMN_NAME_MAXIMUM_CHECKS = "maximumChecks";

        /**
         * Table column to maximum age
         */
        public static final String COLUMN_NAME_MAXIMUM_AGE = "maximumAge";

        /**
         * Table column to image format
         */
        public static final String COLUMN_NAME_IMAGE_FORMAT = "imageFormat";

        /**
         * Table column to cmc7 recognition
         */
        public static final String COLUMN_NAME_CMC7_RECOGNITION = "cmc7Recognition";

        /**
         * Table column to image quality assurance status
         */
        public static final String COLUMN_NAME_IMAGE_QUALITY_ASSURANCE = "imageQualityAssurance";

        /**
         * Table column to minimum confidence
         */
        public static final String COLUMN_NAME_MIN_CONFIDENCE = "minConfidence";

        /**
         * Table column to  minimum frame confidence
         */
        public static final String COLUMN_NAME_MIN_FRAME_CONFIDENCE = "minFrameConfidence";

        /**
         * Table column to maximum blurriness factor
         */
        public static final String COLUMN_NAME_MAX_BLURINESS_FACTOR = "maxBlurinessFactor";

        /**
         * Table column to maximum canny factor
         */
        public static final String COLUMN_NAME_MAX_CANNY_BLURINESS_FACTOR = "maxCannyBlurinessFactor";

        /**
         * Table column to audit log status
         */
        public static final String COLUMN_NAME_AUDIT_LOG = "auditLog";

    }
}
