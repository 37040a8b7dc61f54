/*
 * SQL fragments padded with spaces, joined into the contracts' WHERE clauses, such as
 * DepositContract's AND and SessionContract's IS NULL test.
 */
package net.drarimex.mrdc.handler.database;

public final class DatabaseUtils {
    public static final String PARAM = "?";
    public static final String AND = " AND ";
    public static final String EQUALS = " = ";
    public static final String NULL = " IS NULL ";
    public static final String MINOR = " < ";

    private DatabaseUtils(){
        //Empty constructor
    }
}
