package net.drarimex.mrdc.handler.database;

import android.provider.BaseColumns;

/**
 * Definition of the checks table.
 */
public final class CheckContract {
    /**
     * SQL instruction to obtain the checks by deposit ID
     */
    public static final String SQL_SELECT_CHECK_ENTRIES_BY_DEPOSIT_ID = "SELECT * FROM " + CheckEntry.TABLE_NAME
            + " WHERE " + CheckEntry.COLUMN_NAME_DEPOSIT_ID + " = ?";

    /**
     * SQL instruction to obtain the checks by ID
     */
    public static final String SQL_SELECT_CHECK_ENTRIES_BY_ID = "SELECT * FROM " + CheckEntry.TABLE_NAME
            + " WHERE " + CheckEntry.COLUMN_NAME_CHECK_ID + " = ?";

    /**
     * SQL instruction to obtain the check IDs by deposit ID
     */
    public static final String SQL_SELECT_CHECK_ID_BY_DEPOSIT_ID = "SELECT " + CheckEntry.COLUMN_NAME_CHECK_ID
            + " FROM " + CheckEntry.TABLE_NAME + " WHERE " + CheckEntry.COLUMN_NAME_DEPOSIT_ID + " = ?";

    /**
     * SQL instruction to delete the checks by ID
     */
    public static final String SQL_DELETE_CHECK_BY_ID = CheckEntry.COLUMN_NAME_CHECK_ID + " = ?";

    /**
     * Holds only constants, so it is never instantiated. SQL_DELETE_CHECK_BY_ID is a WHERE clause
     * without the DELETE keyword. It fits a delete(table, whereClause, args) call that names the
     * Checks table separately. The checkDepositId column is created as TEXT, so deposit IDs bound
     * to these placeholders compare as text and must match the stored form exactly.
     */
    private CheckContract() {
        // Empty constructor
    }

    /**
     * Inner class that defines the table contents
     */
    public static class CheckEntry implements BaseColumns {
        /**
         * Check table name
         */
        public static final String TABLE_NAME = "Checks";

        /**
         * Table column to check ID
         */
        public static final String COLUMN_NAME_CHECK_ID = "checkId";

        /**
         * Table column to deposit ID
         */
        public static final String COLUMN_NAME_DEPOSIT_ID = "checkDepositId";

        /**
         * Table column to check state
         */
        public static final String COLUMN_NAME_STATE = "state";

        /**
         * Table column to amount
         */
        public static final String COLUMN_NAME_AMOUNT = "amount";

        /**
         * Table column to cmc7
         */
        public static final String COLUMN_NAME_CMC7 = "cmc7";

    }

}
