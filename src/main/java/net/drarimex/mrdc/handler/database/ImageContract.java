package net.drarimex.mrdc.handler.database;

import android.provider.BaseColumns;

/**
 * Definition of the image table.
 */
public final class ImageContract {
    /**
     * SQL instruction to obtain the image by check ID
     */
    public static final String SQL_SELECT_IMAGE_ENTRIES_BY_IMAGE_CHECK_ID =
            "SELECT * FROM "
                    + ImageEntry.TABLE_NAME
                    + " WHERE "
                    + ImageEntry.COLUMN_NAME_IMAGE_CHECK_ID
                    + " = ?";

    /**
     * SQL instruction to obtain the image ID by check ID
     */
    public static final String SQL_SELECT_IMAGE_ID_BY_IMAGE_CHECK_ID =
            "SELECT "
                    + ImageEntry._ID
                    + " FROM "
                    + ImageEntry.TABLE_NAME
                    + " WHERE "
                    + ImageEntry.COLUMN_NAME_IMAGE_CHECK_ID
                    + " = ?";

    /**
     * Holds only constants, so it is never instantiated. imageCheckId is created as TEXT, so check
     * IDs compare as text. The ID query returns the BaseColumns _id primary key, not the separate
     * imageId column the table also defines. Callers must use _id wherever another table refers to
     * an image by this query's result.
     */
    private ImageContract() {
        // Empty constructor
    }

    /**
     * Inner class that defines the table contents
     */
    public static class ImageEntry implements BaseColumns {
        /**
         * Image table name
         */
        public static final String TABLE_NAME = "Images";

        /**
         * Table column to image check ID
         */
        public static final String COLUMN_NAME_IMAGE_CHECK_ID = "imageCheckId";

        /**
         * Table column to image type
         */
        public static final String COLUMN_NAME_IMAGE_TYPE = "imageType";

        /**
         * Table column to image
         */
        public static final String COLUMN_NAME_IMAGE = "image";

        /**
         * Table column to local file path
         */
        public static final String COLUMN_NAME_LOCAL_FILE_PATH = "localFilePath";

        /**
         * Table column to state
         */
        public static final String COLUMN_NAME_STATE = "state";
    }
}
