/*
 * Singleton DBAdapterConfig for the IM database, holding the schema as SQL strings. Creation makes
 * SESSION_anonymous from the session template, plus TABLE_TEMP_USER and TABLE_USERS, and the empty
 * upgrade list keeps the database at version 1.
 */
package com.beltatix.im.db;

public class DBConfig implements DBAdapterConfig {

    public static final String DATABASENAME = "IMSDKDataBase";
    public static final String ANONYMOUS = "anonymous";
    public static final String TABLE_HEADER = "SESSION_";
    /**
     * Placeholder in CREATE_SESSION, replaced by a table suffix; upgrade statements containing
     * SESSION_[userid] are run once for each existing SESSION_ table.
     */
    public static final String USERID = "[userid]";
    /**
     * MsgID is the primary key, so two messages with the same id can't share one session table.
     */
    public static final String CREATE_SESSION = "CREATE  TABLE SESSION_[userid]  ( " +
            "MsgType VARCHAR(50), MsgID VARCHAR(60) not null primary key, " +
            "SendStatus INTEGER DEFAULT 0, IsReceived INTEGER DEFAULT 0, " +
            "UserID TEXT, UserName TEXT, IM_To TEXT, IM_From TEXT, IM_FromName TEXT, IM_Group TEXT,"
            + " Data TEXT, MsgTime INTEGER, IsDelete INTEGER DEFAULT 0, " +
            "Info TEXT DEFAULT '', IsRead INTEGER DEFAULT 0, CreateTime INTEGER  " +
            ")";

    public static final String CREATE_TEMP_USER_TABLE = "CREATE TABLE " + "TABLE_TEMP_USER " + " " +
            "(OwnerID TEXT, OwnerName TEXT, FriendId TEXT DEFAULT '' , FriendName TEXT DEFAULT '', IM_Group TEXT DEFAULT '', UserImg TEXT DEFAULT '' )";

    public static final String CREATE_USER_TABLE = "CREATE TABLE " + "TABLE_USERS" + " " +
            " ( UserID VTEXT, UserName TEXT, UserImg TEXT DEFAULT '', UpdateTime INTEGER  )";

    /**
     * Adding a statement here raises the database version by one, and it runs on devices whose
     * stored database is older.
     */
    private static String[] UPDATE = new String[] {};

    String[] CREATE_TABLE = new String[] { CREATE_SESSION.replace(USERID, ANONYMOUS),
            CREATE_TEMP_USER_TABLE,CREATE_USER_TABLE
            };

    private static DBConfig mConfig = null;

    private DBConfig() {

    }

    @Override
    public String getDataBaseName() {
        return DATABASENAME;
    }

    @Override
    public String[] getUpateSql() {
        return UPDATE;
    }

    @Override
    public String[] getCreateSql() {
        return CREATE_TABLE;
    }

    public static DBConfig getInstance() {
        if (mConfig == null) {
            mConfig = new DBConfig();
        }

        return mConfig;
    }
}
