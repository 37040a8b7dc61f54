package net.drarimex.mrdc.handler.database;

import android.provider.BaseColumns;

/**
 * Definition of the IQA defects table.
 */
public final class IQADefectsContract {

    /**
     * Only the table name and its image link column are named here. The defect columns appear as
     * literals in DatabaseMrdcHelper.
     */
    private IQADefectsContract() {
        // Empty constructor
    }

    /**
     * Inner class that defines the table contents
     */
    public static class IQADefectsEntry implements BaseColumns {
        /**
         * IQA table name
         */
        public static final String TABLE_NAME = "IQA";

        /**
         * Table column to image IQA ID
         */
        public static final String COLUMN_NAME_IMAGE_IQA_ID = "imageQAId";

    }


}
