package net.drarimex.mrdc.handler.database;

import android.provider.BaseColumns;

/**
 * Definition of the image urls table.
 */
public final class ImageUrlsContract {

    /**
     * The imageUrl column has no constant here and is named literally in DatabaseMrdcHelper.
     * imageId is TEXT.
     */
    private ImageUrlsContract() {
        // Empty constructor
    }

    /**
     * Inner class that defines the table contents
     */
    public static class ImageUrlsEntry implements BaseColumns {
        /**
         * Image urls table name
         */
        public static final String TABLE_NAME = "ImageUrls";

        /**
         * Table column to image ID
         */
        public static final String COLUMN_NAME_IMAGE_ID = "imageId";

    }
}
