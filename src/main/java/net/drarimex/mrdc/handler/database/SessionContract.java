package net.drarimex.mrdc.handler.database;

import android.provider.BaseColumns;

/**
 * Definition of the session table.
 */
public final class SessionContract {
    /**
     * SQL instruction to obtain the session entry by account ID
     */
    public static final String SQL_SELECT_SESSION_ENTRIES_SESSION_BY_ACCOUNT_ID =
            "SELECT * FROM "
                    + SessionEntry.TABLE_NAME
                    + " WHERE "
                    + SessionEntry.COLUMN_NAME_ACCOUNT_ID
                    + " = ?";

    /**
     * SQL instruction to obtain the open session entry (no logoff time) by account ID
     */
    public static final String SQL_SELECT_SESSION_ENTRIES_SESSION_BY_LOGOFF_TIME =
            "SELECT * FROM "
                    + SessionEntry.TABLE_NAME
                    + " WHERE "
                    + SessionEntry.COLUMN_NAME_LOGOFF_TIME
                    + DatabaseUtils.NULL
                    + DatabaseUtils.AND
                    + SessionEntry.COLUMN_NAME_ACCOUNT_ID
                    + " = ?";

    /**
     * SQL instruction to obtain the session entry by session ID
     */
    public static final String SQL_SELECT_SESSION_ENTRIES_BY_SESSION_ID =
            "SELECT * FROM "
                    + SessionEntry.TABLE_NAME
                    + " WHERE "
                    + SessionEntry.COLUMN_NAME_SESSION_ID
                    + " = ?";

    /**
     * Holds only constants, so it is never instantiated. A session counts as open while its
     * logoffTime is NULL. If several open rows exist for one account, the open-session query
     * returns all of them. sessionId is the INTEGER primary key. The sessionLog column has no
     * constant and is named literally in DatabaseMrdcHelper. The accountId index serves both
     * account queries.
     */
    private SessionContract() {
        // Empty constructor
    }

    /**
     * Inner class that defines the table contents
     */
    public static class SessionEntry implements BaseColumns {
        /**
         * Session table name
         */
        public static final String TABLE_NAME = "Session";

        /**
         * Table column to session ID
         */
        public static final String COLUMN_NAME_SESSION_ID = "sessionId";

        /**
         * Table column to device ID
         */
        public static final String COLUMN_NAME_DEVICE_ID = "deviceId";

        /**
         * Table column to logon time
         */
        public static final String COLUMN_NAME_LOGON_TIME = "logonTime";

        /**
         * Table column to logoff time
         */
        public static final String COLUMN_NAME_LOGOFF_TIME = "logoffTime";

        /**
         * Table column to configuration ID
         */
        public static final String COLUMN_NAME_CONFIGURATION_ID = "configurationId";

        /**
         * Table column to account ID
         */
        public static final String COLUMN_NAME_ACCOUNT_ID = "accountId";
    }
}
