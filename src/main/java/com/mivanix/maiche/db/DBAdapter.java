/*
 * Keeps one process-wide handle to the SQLite database named by DATABASE_NAME and forwards
 * inserts, updates, deletes, queries, raw SQL and transaction calls to it. getDbAdapter builds the
 * single instance on its first call. The constructor opens the database through the nested
 * SQLiteOpenHelper, which builds the full schema on a new install or replays the tail of the
 * UPDATE list on an older one. Each data method first checks whether the shared SQLiteDatabase is
 * still open and reopens it through the helper if not, so an adapter can keep working after close.
 * The schema version is derived from the length of UPDATE, which ties migrations to that array's
 * order.
 */
package com.mivanix.maiche.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.mivanix.eputils.Logger;

/**
 * 数据库基础类
 * 本类对象保存一个 SQLiteDatabase 对象，若是同一线程，每个对象(new DBAdapter)来操作数据库， 务必使用同一个对象。
 * 不同线程下，由于 SQLiteDatabase 对象本身可以同步操作，对象可以不同
 * 
 */
public class DBAdapter {
	/**
	 * Absolute path of the external storage directory, read once when the class loads; being
	 * static final, it does not follow later changes to storage.
	 */
	public static final String PATH_HOUSEPHOTO = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Context from the first getDbAdapter call, kept for the life of the instance; it is only used
	 * to build the helper.
	 */
	private final Context _context;
	
	/**
	 * Helper that owns the database file and chooses between onCreate and onUpgrade; kept so that
	 * a closed connection can be reopened.
	 */
	private DBHelper dbHelper;
	/**
	 * Connection shared by every method; it is replaced by a fresh writable database whenever a
	 * method finds it closed.
	 */
	private SQLiteDatabase _db;
	
	/**
	 * Single instance handed out by getDbAdapter; null before first use and after resetDbAdapter.
	 */
	private static DBAdapter dbAdapter=null;
	
	//要使用数据库，只需要更改此处的数据库
	private static String DATABASE_NAME = "maiche";
	
	/**
	 * SQL expression for the current time as a 'YYYY-MM-DD HH:MM:SS' string, shifted 28800 seconds
	 * (eight hours) past UTC; a UTC now of 10:00:00 yields 18:00:00.
	 */
	private static final String CURRENT_TIME = "(datetime(strftime('%s','now') + 28800,'unixepoch'))";
	/**
	 * Applies the same 28800-second shift to the fixed literal inside the string, so the stored
	 * text reads eight hours later than that literal.
	 */
	private static final String DEFAULT_TIME = "(datetime(strftime('%s','2010-01-01 00:00:00') + 28800,'unixepoch'))";
	
	/**
	 * Migration steps in order: entry i is the one statement that takes a database from version
	 * i+1 to i+2. New steps may only be appended, because DB_VERSION grows with the array and
	 * onUpgrade picks entries by position. Inserting or reordering entries would make existing
	 * installs skip or repeat steps.
	 */
	private static String[] UPDATE={
			"ALTER TABLE ORDERS ADD  ISSHOW VARCHAR(2) DEFAULT '1' ;",
			"CREATE TABLE CONFIG (PNAME VARCHAR(50),PVALUE VARCHAR(218),UTIME VARCHAR(17))",//3
			"CREATE INDEX PNAME_CONFIG ON CONFIG (PNAME)",
			"ALTER TABLE ORDERS ADD  DEALPRICE VARCHAR(20) ;",
			"ALTER TABLE ORDERS ADD  DEALTOTALPRICE VARCHAR(20) ;",
			"ALTER TABLE ORDERS ADD DECORATIONID VARCHAR(210) ;",
			"ALTER TABLE ORDERS ADD ORDER_COLORID VARCHAR(210) ;",
			"CREATE TABLE \"CITYDICT\" (\"CITYNAME\" CHAR, \"CITYID\" CHAR, \"CITYENAME\" CHAR, \"PNAME\" CHAR, \"PID\" CHAR, \"PENAME\" CHAR);",
			"CREATE TABLE CARCACHE (_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, PARAMNAME TEXT, CREATETIME VARCHAR(20),OBJTYPE VARCHARA(50), CACHEOBJ BLOB) ;",
			"ALTER TABLE ORDERS ADD ORDER_LICENSEPLATECITYID VARCHAR(210) ;",
			"ALTER TABLE ORDERS ADD ORDER_CITYID VARCHAR(210) ;",
			"ALTER TABLE DEALERQUOTATION ADD ISQUOTATION TEXT ;",
			"ALTER TABLE ORDERS ADD NEWQUOTATIONMESSAGENUM TEXT;",
			"ALTER TABLE ORDERS ADD REALSERIALID VARCHAR(210);",
			"ALTER TABLE ORDERS ADD REALSERIALNAME TEXT;",
			"ALTER TABLE ORDERS ADD REALCARID VARCHAR(210);",
			"ALTER TABLE ORDERS ADD REALCARNAME TEXT;",
			"ALTER TABLE ORDERS ADD REALYEARTYPE VARCHAR(210) ;",
			"ALTER TABLE ORDERS ADD REALCARREFERPRICE VARCHAR(210) ;",
			"ALTER TABLE ORDERS ADD ORDERTYPE VARCHAR(2) default '0';",
			"ALTER TABLE ORDERS ADD BAREPRICE VARCHAR(10) ;",
			"ALTER TABLE ORDERS ADD DEALTIME VARCHAR(210) ;",
			"ALTER TABLE ORDERS ADD BUYERNAME VARCHAR(210) ;",
			"CREATE TABLE MESSAGECENTER (MessageId CHAR, OrderNum CHAR, MessageTypeId CHAR, MessageTitle CHAR, MessageSummary CHAR, ShowLocationString CHAR, ImageUrl CHAR, BeginTime CHAR, EndTime CHAR, CanDelete CHAR, UpdateTime CHAR, Url CHAR,localImagePath CHAR,isReaded integer default '0' ,isDeleted integer default '0' )", //消息中心表
			"ALTER TABLE ORDERS ADD CARSOURCEID TEXT;",
			"ALTER TABLE ORDERS ADD ORDER_TICKERTIMEOUT TEXT;",
			"ALTER TABLE ORDERS ADD ORDER_TICKETSTATUS TEXT;",
			"ALTER TABLE ORDERS ADD ADVISERID TEXT;",
			"ALTER TABLE ORDERS ADD ADVISERNAME TEXT;",
			"ALTER TABLE ORDERS ADD ADVISERPHONE TEXT;",
			"ALTER TABLE ORDERS ADD ORDER_STOCKID TEXT;",
			"ALTER TABLE ORDERS ADD ORDER_RAPIDSALEPRICE TEXT;",
			"ALTER TABLE ORDERS ADD ORDERSTOCKLOCKCOUNT integer default '0';",
			"ALTER TABLE ORDERS ADD ORDERSTOCKFREECOUNT integer default '0';",
			"ALTER TABLE DEALERQUOTATION ADD HASSTOCK45 TEXT;",
			"ALTER TABLE DEALERQUOTATION ADD HASSTOCKSTATUS TEXT;"
			};
	/**
	 * Schema version equals the number of migration steps plus one: 36 entries give 37. A freshly
	 * created database is stamped with this value, so it never replays steps already covered by
	 * onCreate.
	 */
	private static final int DB_VERSION=UPDATE.length+1;

	//下面是创建各个新表的SQL语句
	private static final String UPDATE_CREATE_CITYDICT="CREATE TABLE \"CITYDICT\" (\"CITYNAME\" CHAR, \"CITYID\" CHAR, \"CITYENAME\" CHAR, \"PNAME\" CHAR, \"PID\" CHAR, \"PENAME\" CHAR);";
	/**
	 * These constants hold the same statements as entries of UPDATE so that onCreate can reuse
	 * them. A change to one copy needs the same change in the other, or new and upgraded databases
	 * end up with different schemas.
	 */
	private static final String UPDATE_CREATE_CACHE="CREATE TABLE CARCACHE (_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, PARAMNAME TEXT, CREATETIME VARCHAR(20),OBJTYPE VARCHARA(50), CACHEOBJ BLOB) ;";
	private static final String UPDATE_CREATE_CONFIG="CREATE TABLE CONFIG (PNAME VARCHAR(50),PVALUE VARCHAR(218),UTIME VARCHAR(17))";
	private static final String UPDATE_CREATE_INDEX_ONCONFIG="CREATE INDEX PNAME_CONFIG ON CONFIG (PNAME)";
	private static final String UPDATE_CREATE_MESSAGECENTER="CREATE TABLE MESSAGECENTER (MessageId CHAR, OrderNum CHAR, MessageTypeId CHAR, MessageTitle CHAR, MessageSummary CHAR, ShowLocationString CHAR, ImageUrl CHAR, BeginTime CHAR, EndTime CHAR, CanDelete CHAR, UpdateTime CHAR, Url CHAR,localImagePath CHAR,isReaded integer default '0' ,isDeleted integer default '0' )"; //消息中心表
	private static final String UPDATE_ALTER_DEALERQUOTATION_ISQUOTATION = "ALTER TABLE DEALERQUOTATION ADD ISQUOTATION TEXT ;";
	
	/**
	 * Also used by onCreate: the ORDERS create statement lacks this column, so on a new install
	 * this ALTER adds it after the table exists.
	 */
	private static final String UPDATE_ALTER_ORDER_NEWQUOTATIONMESSAGENUM = "ALTER TABLE ORDERS ADD NEWQUOTATIONMESSAGENUM TEXT;";
	private static final String UPDATE_ALTER_ORDER_REALSERIALID = "ALTER TABLE ORDERS ADD REALSERIALID VARCHAR(210);";
	private static final String UPDATE_ALTER_ORDER_REALSERIALNAME = "ALTER TABLE ORDERS ADD REALSERIALNAME TEXT;";
	private static final String UPDATE_ALTER_ORDER_REALCARID = "ALTER TABLE ORDERS ADD REALCARID VARCHAR(210);";
	private static final String UPDATE_ALTER_ORDER_REALCARNAME = "ALTER TABLE ORDERS ADD REALCARNAME TEXT;";
	private static final String UPDATE_ALTER_ORDER_REALYEARTYPE = "ALTER TABLE ORDERS ADD REALYEARTYPE VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_REALCARREFERPRICE = "ALTER TABLE ORDERS ADD REALCARREFERPRICE VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDERS_ADD_ISSHOW = "ALTER TABLE ORDERS ADD  ISSHOW VARCHAR(2) DEFAULT '1' ;";
	private static final String UPDATE_ALTER_ORDERS_ADD_DEALPRICE = "ALTER TABLE ORDERS ADD  DEALPRICE VARCHAR(20) ;";
	private static final String UPDATE_ALTER_ORDERS_ADD_DEALTOTALPRICE = "ALTER TABLE ORDERS ADD  DEALTOTALPRICE VARCHAR(20) ;";
	private static final String UPDATE_ALTER_ORDERS_DECORATIONID = "ALTER TABLE ORDERS ADD DECORATIONID VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_COLORID = "ALTER TABLE ORDERS ADD ORDER_COLORID VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_LICENSEPLATECITYID = "ALTER TABLE ORDERS ADD ORDER_LICENSEPLATECITYID VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_CITYID = "ALTER TABLE ORDERS ADD ORDER_CITYID VARCHAR(210) ;";
	private static final String UPDATE_ALTER_DEALERQUOTATION_HASSTOCK45 = "ALTER TABLE DEALERQUOTATION ADD HASSTOCK45 TEXT;";
	private static final String UPDATE_ALTER_DEALERQUOTATION_HASSTOCKSTATUS = "ALTER TABLE DEALERQUOTATION ADD HASSTOCKSTATUS TEXT;";
	
	private static final String UPDATE_ALTER_ORDER_ADDBAREPRICE="ALTER TABLE ORDERS ADD BAREPRICE VARCHAR(10) ;";
	private static final String UPDATE_ALTER_ORDER_ADDORDERTYPE="ALTER TABLE ORDERS ADD ORDERTYPE VARCHAR(2) default '0';";
	private static final String UPDATE_ALTER_ORDER_DEALTIME="ALTER TABLE ORDERS ADD DEALTIME VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_BUYERNAME="ALTER TABLE ORDERS ADD BUYERNAME VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_CARSOURCEID="ALTER TABLE ORDERS ADD CARSOURCEID TEXT;";
	private static final String UPDATE_ALTER_ORDER_ORDER_TICKERTIMEOUT="ALTER TABLE ORDERS ADD ORDER_TICKERTIMEOUT TEXT;";
	private static final String UPDATE_ALTER_ORDER_ORDER_TICKETSTATUS="ALTER TABLE ORDERS ADD ORDER_TICKETSTATUS TEXT;";
	private static final String UPDATE_ALTER_ORDER_ADVISERID="ALTER TABLE ORDERS ADD ADVISERID TEXT;";
	private static final String UPDATE_ALTER_ORDER_ADVISERNAME="ALTER TABLE ORDERS ADD ADVISERNAME TEXT;";
	private static final String UPDATE_ALTER_ORDER_ADVISERPHONE="ALTER TABLE ORDERS ADD ADVISERPHONE TEXT;";
	private static final String UPDATE_ALTER_ORDER_STOCKID="ALTER TABLE ORDERS ADD ORDER_STOCKID TEXT;";
	private static final String UPDATE_ALTER_ORDER_RAPIDSALEPRICE="ALTER TABLE ORDERS ADD ORDER_RAPIDSALEPRICE TEXT;";
	private static final String UPDATE_ALTER_ORDER_STOCKLOCKCOUNT="ALTER TABLE ORDERS ADD ORDERSTOCKLOCKCOUNT integer default '0';";
	private static final String UPDATE_ALTER_ORDER_STOCKFREECOUNT="ALTER TABLE ORDERS ADD ORDERSTOCKFREECOUNT integer default '0';";
	
	
	/**
	 * Name of the _id row-id column, as declared by tables such as SERIAL.
	 */
	public static final String KEY_ROWID = "_id";
	
    /**
     * 单例模式创建数据库操作，使用第一次创建的上下文
     * @param context
     * @return DBAdapter
     */
    public synchronized static DBAdapter getDbAdapter(Context context)
    {
    	// The method is synchronized, so two threads calling at once still get the same instance;
    	// a later call with a different context reuses the first adapter.
    	if(dbAdapter == null)
    		dbAdapter = new DBAdapter(context);
    	return dbAdapter; 
    }
    
    /**
     * 取消单例模式，重置数据库
     */
    public static void resetDbAdapter()
    {
    	// Closes the current connection and drops the instance, so the next getDbAdapter call
    	// builds a new adapter with a fresh helper. Callers still holding the old adapter reopen
    	// its connection on their next call.
    	if(dbAdapter != null)
    	{
    		dbAdapter.close(false);
    		dbAdapter = null;
    	}
    }
	
	public void execSQL(String cmd){
		// Reopens the connection if an earlier close left it shut; every method below has the same
		// guard. execSQL is meant for statements that return no rows.
		if(!_db.isOpen()){
			_db = dbHelper.getWritableDatabase();
		}
		_db.execSQL(cmd);
	}
	
	/**
	 * Bind-argument variant: the values in args replace the ? placeholders in order, so values
	 * need not be concatenated into the SQL text.
	 */
	public void execSQL(String cmd,Object[] args){
		if(!_db.isOpen()){
			_db = dbHelper.getWritableDatabase();
		}
		_db.execSQL(cmd,args);
	}
	/**
	 * insert
	 * @param table
	 * @param initialValues
	 * @return long
	 */
	public long insert(String table, String nullColumnHack, ContentValues initialValues) {
		// Returns the new row id, or -1 when the insert fails. nullColumnHack names a column to
		// set to NULL when initialValues is empty, because SQLite cannot insert a row with no
		// columns.
		if(!_db.isOpen()){
			_db = dbHelper.getWritableDatabase();
		}
		return _db.insert(table, nullColumnHack, initialValues);
	}
	
	/**
	 * update
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return int
	 */
	public int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		if(!_db.isOpen()){
			_db = dbHelper.getWritableDatabase();
		}
		// Returns the number of rows changed; a null whereClause updates every row.
		return _db.update(table, values, whereClause, whereArgs);
	}
	
	/**
	 * delete
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return int
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		if(!_db.isOpen()){
			_db = dbHelper.getWritableDatabase();
		}
		// Returns the number of rows removed; a null whereClause removes every row.
		return _db.delete(table, whereClause, whereArgs);
	}
	
	/**
	 * rawQuery
	 * @param cmd
	 * @param arg
	 * @return Cursor
	 */
	public Cursor rawQuery(String cmd, String[] arg) {
		if(!_db.isOpen()){
			_db = dbHelper.getWritableDatabase();
		}
		// The returned Cursor belongs to the caller, who must close it when done.
		return _db.rawQuery(cmd, arg);
	}
	
	/**
	 * query
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public Cursor query(String table,String[] columns,String selection,String[] selectionArgs,
	                 String groupBy,String having,String orderBy){
		if(!_db.isOpen()){
			_db = dbHelper.getWritableDatabase();
		}
		// Builds a SELECT from the given parts; a null argument leaves that clause out, so null
		// columns selects all columns.
		return _db.query(table,columns,selection,selectionArgs,groupBy,having,orderBy);
		
	}
    
    /**
     * Static nested class, so it holds no reference to an adapter. SQLiteOpenHelper calls onCreate
     * when the file has no schema yet and onUpgrade when the stored version is below DB_VERSION.
     */
    private static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			// A null cursor factory selects the default cursors.
			super(context, DATABASE_NAME, null, DB_VERSION);
			Logger.v("DBAdapter.DBHelper", "use " + DATABASE_NAME);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// SQLiteOpenHelper stores the new version only after onCreate returns, so this logs 0.
			Log.i("house", "create db , ver is "+ db.getVersion());
			// Full current schema for a new install. It must match the result of running every
			// UPDATE step, because such a database is stamped with DB_VERSION and never migrated.
			// Order matters: the ALTER on ORDERS and the CONFIG index need their tables created
			// earlier in the list.
			String[] create = {
					"CREATE TABLE "+"\"citylocation\" (\"cityID\" CHAR, \"cityName_cn\" CHAR, \"cityName_en\" CHAR, \"cityName_py\" CHAR);",//地理位置表
					/*品牌  主品牌*/
					"CREATE TABLE \"MasterBrand\" (\"ID\" TEXT PRIMARY KEY, \"MBrandID\" INTEGER NOT NULL, \"CityID\" TEXT, \"MBrandName\" INTEGER NOT NULL, \"MBrandEName\" VARCHAR(100), \"Logo\" TEXT)",
					/*品牌   二级品牌*/
					"CREATE TABLE BRAND (BRANDID VARCHAR(20),MASTERBRANDID VARCHAR(20), BRANDNAME VARCHAR(20), BRANDENAME VARCHAR(20),BRANDLOGO VARCHAR(512),SPELL VARCHAR(20),UPDATETIME VARCHAR(20),ALLSPELL VARCHAR(20),CITYID VARCHAR(20),COUNTRYID integer ) ",
					/*车系*/
					"CREATE TABLE SERIAL (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,SERIALID VARCHAR(20) ,BRANDID INTEGER NOT NULL,SERIALNAME VARCHAR(20),SERIALPHOTO VARCHAR(20),SERIALSPELL VARCHAR(20),ALLSPELL VARCHAR(20),CREATETIME VARCHAR(20),UPDATETIME VARCHAR(20),CITYID VARCHAR(20),SERIALSHOWNAME VARCHAR(40))",
					//订单表sql语句
					"CREATE TABLE ORDERS (ORDERID TEXT PRIMARY KEY, SERIALID TEXT, SERIALNAME TEXT, SERIALPHOTO TEXT, CARTYPEID TEXT, CARTYPENAME TEXT, YEARTYPE TEXT, REFERPRICE TEXT, ORDERSTATUS TEXT, COLORNAME TEXT, PLANSELLTIME TEXT, SELLTYPE TEXT, HAVELICENSE TEXT, USERID TEXT, USERNAME TEXT, USERPHONE TEXT, SELDEALERNUM TEXT, QUOTATIONDEALERNUM TEXT, SENDQUOTATIONDEALETIME TEXT, PAYLASTTIME TEXT, CLOSEQUOTATIONTIME TEXT, SELECTQUOTATIONID TEXT, PAYBACKLASTTIME TEXT, ISDEL TEXT, ORDERTIMEOUT TEXT, PAYMONEYAMOUNT TEXT, COUPONSAMOUNT TEXT, TOTALAMOUNT TEXT, PAYTYPE TEXT, PAYTIME TEXT, PAYSTATUS TEXT, PLAYTIMEOUTDATE TEXT, SEALERID TEXT, SEALERNAME TEXT, SEALERPHONE TEXT,CLOSESELECTTIME TEXT,CLOSECOMMENTTIME TEXT,MPID TEXT,CCUSERPHONE TEXT,SERIALSHOWNAME TEXT,DISPLACEMENT TEXT,CARGEARBOX TEXT,ENGINE_TYPE TEXT,UPDATETIME TEXT,CREATETIME VARCHAR(20) ,ISSHOW VARCHAR(2) DEFAULT '1',DEALTOTALPRICE VARCHAR(20),DEALPRICE VARCHAR(20),DECORATIONID VARCHAR(210),ORDER_COLORID VARCHAR(210),ORDER_LICENSEPLATECITYID VARCHAR(210), ORDER_CITYID VARCHAR(210), REALSERIALID VARCHAR(210), REALSERIALNAME TEXT, REALCARID VARCHAR(210), REALCARNAME TEXT, REALYEARTYPE  VARCHAR(210),REALCARREFERPRICE VARCHAR(210),ORDERTYPE VARCHAR(2) default '0',BAREPRICE VARCHAR(10) ,DEALTIME VARCHAR(210),BUYERNAME VARCHAR(210),CARSOURCEID TEXT,ORDER_TICKERTIMEOUT TEXT,ORDER_TICKETSTATUS TEXT,ADVISERID TEXT,ADVISERNAME TEXT,ADVISERPHONE TEXT,ORDER_STOCKID TEXT,ORDER_RAPIDSALEPRICE TEXT ,ORDERSTOCKLOCKCOUNT INTEGER DEFAULT '0',ORDERSTOCKFREECOUNT INTEGER DEFAULT '0')", 
					//车商报价表sql语句
					"CREATE TABLE DEALERQUOTATION (ID TEXT PRIMARY KEY, ORDERID TEXT, DEALERID TEXT, SELLERID TEXT, CREATETIME TEXT, STATUS TEXT, MARKETVALUE TEXT, BAREPRICE TEXT, MUSTCOST TEXT, TOTALAMOUNT TEXT, TIMEOUTTIME TEXT, GIFT TEXT, CONDITION TEXT, ADDITIONAL TEXT, HASSTOCK TEXT, REPORTTIME TEXT, SAVEAMOUNT TEXT, SELECTTIME TEXT, DEALERSHORTNAME TEXT, DEALERFULLNAME TEXT, DEALERADDRESS TEXT,STARLEVEL TEXT, TICKETPICURL TEXT,LONGITUDE VARCHAR(20),LATITUDE VARCHAR(20),REPLACESUB VARCHAR(20),PURCHASETAX TEXT,TRAVELTAX TEXT,FORCEINS TEXT,LICENSEFEE TEXT,INSAMOUNT TEXT,ISQUOTATION TEXT, HASSTOCK45 TEXT, HASSTOCKSTATUS TEXT)",
					//订单车商跟进记录sql语句
					"CREATE TABLE SELLCARRECORD (ID TEXT, ORDERID TEXT, RECORDTIME TEXT, RECORD TEXT)",
					
					"CREATE TABLE \"CITYDICT\" (\"CITYNAME\" CHAR, \"CITYID\" CHAR, \"CITYENAME\" CHAR, \"PNAME\" CHAR, \"PID\" CHAR, \"PENAME\" CHAR);", //城市字典表
					UPDATE_ALTER_ORDER_NEWQUOTATIONMESSAGENUM,
					UPDATE_CREATE_CACHE,//车辆配置数据表 车商端
					UPDATE_CREATE_CONFIG,//配置表
					UPDATE_CREATE_INDEX_ONCONFIG,//配置表索引
					UPDATE_CREATE_MESSAGECENTER //消息中心表
			};

			int count = create.length;
			 for (int i = 0; i< count; i++) {
				// Each statement runs alone and its error is caught and printed, so one failing
				// statement does not stop the rest. The database is still stamped with DB_VERSION
				// afterwards, so onCreate does not run again for it.
				try {
					db.execSQL(create[i]);
					
				} catch (Exception x) {
					x.printStackTrace();
				}
				
			 }
		}
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs UPDATE entries oldVersion-1 through newVersion-2. For example, going from 35 to
			// 37 runs indices 34 and 35, the two DEALERQUOTATION stock columns.
			for (int current = oldVersion - 1; current < newVersion - 1; current++) {
				try {
					// Errors are caught per step, so a failing step, such as adding a column that
					// already exists, is skipped and later steps still run.
					db.execSQL(UPDATE[current]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    	
    }
    
    /**
     * Private, so instances come only from getDbAdapter. Opening a writable database here creates
     * or upgrades the schema on first use, so that first call does the work and throws if the file
     * cannot be opened.
     */
    private  DBAdapter(Context context) {
		Logger.v("DBAdapter.DBHelper", "use " + DATABASE_NAME);
		_context = context;
		dbHelper = new DBHelper(_context);
		_db = dbHelper.getWritableDatabase();
		
    }

	/**
	 * isLock is not read. The helper stays alive, so any later call reopens the connection through
	 * it.
	 */
	public void close(boolean isLock) {
		if(_db.isOpen()){
			_db.close();
		}
		
	}
	
	/**
	 * Exposes the shared connection for calls the adapter does not wrap; closing the returned
	 * object has the same effect as close().
	 */
	public SQLiteDatabase getDatabase(){
		if(!_db.isOpen()){
			_db = dbHelper.getWritableDatabase();
		}
		return _db;
	}
	
	/**
	   * 
	   * @description 开始事务
	   * @return void
	   */
	public void beginTransaction() {
		// beginTransaction, setTransactionSuccessful and endTransaction must run on the same
		// thread and against the same open connection, since Android binds a transaction to the
		// thread that began it.
		if (!_db.isOpen()) 
		{
			_db = dbHelper.getWritableDatabase();
		}
		_db.beginTransaction();
	}
	
	/**
	   * 
	   * @description 数据库操作事务成功。事务中的操作会被真正的提交至数据库
	   * @return void
	   */
	public void setTransactionSuccessful()
	{
		if (!_db.isOpen()) 
		{
			_db = dbHelper.getWritableDatabase();			
		}
		// Marks the open transaction for commit; keep further database work out of the gap between
		// this call and endTransaction.
		_db.setTransactionSuccessful();
	}
	
	/**
	   * 
	   * @description 结束事务
	   * @return void
	   */
	public void endTransaction()
	{
		if (!_db.isOpen()) 
		{
			_db = dbHelper.getWritableDatabase();			
		}
		// Commits if setTransactionSuccessful was called since beginTransaction, otherwise rolls
		// back. Calling it from a finally block ensures a failure still ends the transaction.
		_db.endTransaction();
	}
	
	/**
	 * Builds an ALTER TABLE ADD statement: add("ORDERS", "X", "TEXT") gives "alter table ORDERS
	 * add X TEXT". Names are joined without quoting, so they must be plain identifiers.
	 */
	private static String add(String table, String name, String type) {
		return "alter table " + table + " add "+ name + " " + type;
	}

	/**
	 * IF EXISTS lets the statement succeed even when the table is absent.
	 */
	private static String drop(String table) {
		return "DROP TABLE IF EXISTS " + table;
	}
}
