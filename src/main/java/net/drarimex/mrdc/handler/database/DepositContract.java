package net.drarimex.mrdc.handler.database;

import android.provider.BaseColumns;

/**
 * Definition of the deposits table.
 */
public final class DepositContract {
    /**
     * SQL instruction to obtain the deposit by deposit ID
     */
    public static final String SQL_SELECT_DEPOSIT_ENTRIES_BY_DEPOSIT_ID = "SELECT * FROM " + DepositEntry.TABLE_NAME + " WHERE " + DepositEntry.COLUMN_NAME_DEPOSIT_ID + " = ?";

    /**
     * SQL instruction to obtain the deposit by session ID
     */
    public static final String SQL_SELECT_DEPOSIT_ENTRIES_BY_SESSION_ID = "SELECT * FROM " + DepositEntry.TABLE_NAME + " WHERE " + DepositEntry.COLUMN_NAME_SESSION_ID + " = ?";

    /**
     * SQL instruction to obtain the deposit by account ID
     */
    public static final String SQL_SELECT_DEPOSIT_ENTRIES_BY_ACCOUNT_ID = "SELECT * FROM " + DepositEntry.TABLE_NAME + " WHERE " + DepositEntry.COLUMN_NAME_ACCOUNT_ID + " = ?";

    /**
     * SQL instruction to obtain the deposit by deposit id ext
     */
    public static final String SQL_SELECT_DEPOSIT_ENTRIES_BY_DEPOSIT_ID_EXT = "SELECT * FROM " + DepositEntry.TABLE_NAME + " WHERE " + DepositEntry.COLUMN_NAME_DEPOSIT_ID_EXT + " = ?";

    /**
     * SQL instruction to obtain the deposit by date
     */
    public static final String SQL_SELECT_DEPOSIT_ENTRIES_BY_DATE = "SELECT * FROM " + DepositEntry.TABLE_NAME + " WHERE " + DepositEntry.COLUMN_NAME_DEPOSIT_DATE + " < ?";

    /**
     * SQL instruction to obtain the non-null deposit id ext by deposit ID
     */
    public static final String SQL_SELECT_DEPOSIT_ID_EXT_ENTRIES_BY_DEPOSIT_ID =
            "SELECT " + DepositEntry.COLUMN_NAME_DEPOSIT_ID_EXT + " FROM " + DepositEntry.TABLE_NAME
                    + " WHERE "
                    + DepositEntry.COLUMN_NAME_DEPOSIT_ID + " = ?"
                    + DatabaseUtils.AND
                    + DepositEntry.COLUMN_NAME_DEPOSIT_ID_EXT + " IS NOT NULL ";

    /**
     * Holds only constants, so it is never instantiated. The date query compares depositDate
     * values as stored, so they must be written in a form whose sort order is time order, such as
     * yyyy-MM-dd HH:mm:ss. The ext-ID query skips rows whose depositIdExt is NULL. An empty result
     * can therefore mean either that no deposit exists or that it has no external ID yet. amount
     * is stored as TEXT.
     */
    private DepositContract() {
        // Empty constructor
    }

    /**
     * Inner class that defines the table contents
     */
    public static class DepositEntry implements BaseColumns {
        /**
         * Deposit table name
         */
        public static final String TABLE_NAME = "Deposits";

        /**
         * Table column to deposit ID
         */
        public static final String COLUMN_NAME_DEPOSIT_ID = "depositId";

        /**
         * Table column to session ID
         */
        public static final String COLUMN_NAME_SESSION_ID = "depositSessionId";

        /**
         * Table column to amount
         */
        public static final String COLUMN_NAME_AMOUNT = "amount";

        /**
         * Table column to barcode
         */
        public static final String COLUMN_NAME_BARCODE = "barcode";

        /**
         * Table column to state
         */
        public static final String COLUMN_NAME_STATE = "state";

        /**
         * Table column to deposit id ext
         */
        public static final String COLUMN_NAME_DEPOSIT_ID_EXT = "depositIdExt";

        /**
         * Table column to account ID
         */
        public static final String COLUMN_NAME_ACCOUNT_ID = "accountId";

        /**
         * Table column to deposit date
         */
        public static final String COLUMN_NAME_DEPOSIT_DATE = "depositDate";

    }
}
