/*
 * Supplies the database name, a full set of table-creation statements and a flat, ordered list of
 * upgrade statements to the DBAdapterConfig interface from the eputils library. Almost all of the
 * schema is kept as SQL string constants. CREATE_TABLE describes a fresh database in one pass.
 * UPDATE mixes CREATE TABLE, ALTER TABLE ... ADD, DROP and DELETE entries whose order matters,
 * because later entries reshape or empty tables that earlier entries create. The class holds no
 * version number and no mapping from entries to versions, so array position is the only sequencing
 * it supplies. getInstance hands out one shared object whose getters return these arrays directly.
 */
package com.mivanix.maiche.db;

import com.mivanix.eputils.db.DBAdapterConfig;

/**
 * Implements the three DBAdapterConfig getters. Its only state is the static singleton, the static
 * UPDATE array and the per-object CREATE_TABLE array.
 */
public class DBConfig implements DBAdapterConfig {

	/**
	 * Cached singleton. It stays null until the first getInstance call and is never reset
	 * afterwards.
	 */
	private static DBConfig mConfig;
	
	/**
	 * Returned unchanged by getDataBaseName. Changing it makes the config report a different name.
	 * Nothing in this class refers to tables created under the old name.
	 */
	private static final String DATABASENAME = "maiche";
	
	/**
	 * CommonConfig is referenced from both CREATE_TABLE and UPDATE, so this one string keeps the
	 * fresh-install and upgrade definitions identical. id autoincrements, and ownerType falls back
	 * to 0 when an insert omits it.
	 */
	private static final String Create_CommonConfig = "create table CommonConfig (id integer not null primary key autoincrement unique, ownerId varchar(100), ownerType integer default '0', configKey text, configValue text)";
	/**
	 * Complete schema for a brand-new database, returned by getCreateSql, with one SQL statement
	 * per element. Order matters where one statement needs another: CONFIG is created before the
	 * PNAME_CONFIG index on it. Most entries are written inline rather than through the constants
	 * below. A table change must therefore be made twice, here and in the matching UPDATE
	 * constant: ORDERS here and ORDERS_TABLE, or MESSAGECENTER here and
	 * UPDATE_CREATE_MESSAGECENTER. This is an instance field, not static, so each DBConfig owns
	 * its own array. With the private constructor, getInstance creates only one.
	 */
	String[] CREATE_TABLE = new String[] { 
			 "CREATE TABLE \"citylocation\" (\"cityID\" CHAR, \"cityName_cn\" CHAR, \"cityName_en\" CHAR, \"cityName_py\" CHAR);",
			"CREATE TABLE \"MasterBrand\" (\"ID\" TEXT PRIMARY KEY, \"MBrandID\" INTEGER NOT NULL, \"CityID\" TEXT, \"MBrandName\" INTEGER NOT NULL, \"MBrandEName\" VARCHAR(100), \"Logo\" TEXT,\"HotIndex\" integer default '0',\"SearchCode\" TEXT )",
			"CREATE TABLE BRAND (BRANDID VARCHAR(20),MASTERBRANDID VARCHAR(20), BRANDNAME VARCHAR(20), BRANDENAME VARCHAR(20),BRANDLOGO VARCHAR(512),SPELL VARCHAR(20),UPDATETIME VARCHAR(20),ALLSPELL VARCHAR(20),CITYID VARCHAR(20),COUNTRYID integer ) ",
			"CREATE TABLE SERIAL (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,SERIALID VARCHAR(20) ,BRANDID INTEGER NOT NULL,SERIALNAME VARCHAR(20),SERIALPHOTO VARCHAR(20),SERIALSPELL VARCHAR(20),ALLSPELL VARCHAR(20),CREATETIME VARCHAR(20),UPDATETIME VARCHAR(20),CITYID VARCHAR(20),SERIALSHOWNAME VARCHAR(40),MINREFERPRICE VARCHAR(6),MAXREFERPRICE VARCHAR(6),CARSOURCETYPE VARCHAR(60) DEFAULT '2',LINKURL TEXT DEFAULT '',HAVEFINANCE VARCHAR(6) DEFAULT '0',AVGSAVEMONEY TEXT,BUYERSCOUNT TEXT )", 
			"CREATE TABLE ORDERS (ORDERID TEXT PRIMARY KEY, SERIALID TEXT, SERIALNAME TEXT, SERIALPHOTO TEXT, CARTYPEID TEXT, CARTYPENAME TEXT, YEARTYPE TEXT, REFERPRICE TEXT, ORDERSTATUS TEXT, COLORNAME TEXT, PLANSELLTIME TEXT, SELLTYPE TEXT, HAVELICENSE TEXT, USERID TEXT, USERNAME TEXT, USERPHONE TEXT, SELDEALERNUM TEXT, QUOTATIONDEALERNUM TEXT, SENDQUOTATIONDEALETIME TEXT, PAYLASTTIME TEXT, CLOSEQUOTATIONTIME TEXT, SELECTQUOTATIONID TEXT, PAYBACKLASTTIME TEXT, ISDEL TEXT, ORDERTIMEOUT TEXT, PAYMONEYAMOUNT TEXT, COUPONSAMOUNT TEXT, TOTALAMOUNT TEXT, PAYTYPE TEXT, PAYTIME TEXT, PAYSTATUS TEXT, PLAYTIMEOUTDATE TEXT, SEALERID TEXT, SEALERNAME TEXT, SEALERPHONE TEXT,CLOSESELECTTIME TEXT,CLOSECOMMENTTIME TEXT,MPID TEXT,CCUSERPHONE TEXT,SERIALSHOWNAME TEXT,DISPLACEMENT TEXT,CARGEARBOX TEXT,ENGINE_TYPE TEXT,UPDATETIME TEXT,CREATETIME VARCHAR(20) ,ISSHOW VARCHAR(2) DEFAULT '1',DEALTOTALPRICE VARCHAR(20),DEALPRICE VARCHAR(20),DECORATIONID VARCHAR(210),ORDER_COLORID VARCHAR(210),ORDER_LICENSEPLATECITYID VARCHAR(210), ORDER_CITYID VARCHAR(210), REALSERIALID VARCHAR(210), REALSERIALNAME TEXT, REALCARID VARCHAR(210), REALCARNAME TEXT, REALYEARTYPE  VARCHAR(210),REALCARREFERPRICE VARCHAR(210),ORDERTYPE VARCHAR(2) default '0',BAREPRICE VARCHAR(10) ,DEALTIME VARCHAR(210),BUYERNAME VARCHAR(210),CARSOURCEID TEXT,ORDER_TICKERTIMEOUT TEXT,ORDER_TICKETSTATUS TEXT,ADVISERID TEXT,ADVISERNAME TEXT,ADVISERPHONE TEXT,ORDER_STOCKID TEXT,ORDER_RAPIDSALEPRICE TEXT ,ORDERSTOCKLOCKCOUNT INTEGER DEFAULT '0',ORDERSTOCKFREECOUNT INTEGER DEFAULT '0',REPORTSTATUS VARCHAR(4) DEFAULT '0',REPORTREALENDTIME VARCHAR(20),SELECTQUOTATIONCOUNTDOWNHOURS INTEGER DEFAULT '0',ORDER_DISABLETIME VARCHAR(20),Process varchar(4),NavigateUrl varchar(100),Title varchar(50), Description varchar(50),BackgroundColor varchar(9),ProcessBarForeColor varchar(9),ProcessBarBackColor varchar(9),NavigateIcon varchar(255),CanDelete varchar(1),Step varchar(2),fullData varchar(1),Order_DescriptionHtml TEXT,NEWQUOTATIONMESSAGENUM TEXT,down_payment VARCHAR(210),COUPONID TEXT DEFAULT '', SecTitle TEXT DEFAULT '', FlowText TEXT DEFAULT '', MaxPrice varchar(20) DEFAULT '', MinPrice varchar(20) DEFAULT '',ThirdTitle varchar(50) DEFAULT '',Operations TEXT DEFAULT '',IsCompleteQualification TEXT DEFAULT '')",
			"CREATE TABLE DEALERQUOTATION (ID TEXT PRIMARY KEY, ORDERID TEXT, DEALERID TEXT, SELLERID TEXT, CREATETIME TEXT, STATUS TEXT, MARKETVALUE TEXT, BAREPRICE TEXT, MUSTCOST TEXT, TOTALAMOUNT TEXT, TIMEOUTTIME TEXT, GIFT TEXT, CONDITION TEXT, ADDITIONAL TEXT, HASSTOCK TEXT, REPORTTIME TEXT, SAVEAMOUNT TEXT, SELECTTIME TEXT, DEALERSHORTNAME TEXT, DEALERFULLNAME TEXT, DEALERADDRESS TEXT,STARLEVEL TEXT, TICKETPICURL TEXT,LONGITUDE VARCHAR(20),LATITUDE VARCHAR(20),REPLACESUB VARCHAR(20),PURCHASETAX TEXT,TRAVELTAX TEXT,FORCEINS TEXT,LICENSEFEE TEXT,INSAMOUNT TEXT,ISQUOTATION TEXT, HASSTOCK45 TEXT, HASSTOCKSTATUS TEXT,DealerMemberLevelId VARCHAR(2),DealerSignage TEXT, AdditionFee TEXT, ContactStatus INTEGER DEFAULT 0, SealerName TEXT, SealerPhone TEXT, HaveFinance INTEGER DEFAULT 0, HaveMaintain INTEGER DEFAULT 0, DealerBusinessModelId VARCHAR(2))",
			"CREATE TABLE SELLCARRECORD (ID TEXT, ORDERID TEXT, RECORDTIME TEXT, RECORD TEXT)", 
			"CREATE TABLE \"CITYDICT\" (\"CITYNAME\" CHAR, \"CITYID\" CHAR, \"CITYENAME\" CHAR, \"PNAME\" CHAR, \"PID\" CHAR, \"PENAME\" CHAR, \"SUPPORTLOTTERY\" CHAR, \"SUPPORTQUERYVIOLATION\" CHAR, \"QUERYVIOLATIONPARAMS\" CHAR);",
			"CREATE TABLE CARCACHE (_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, PARAMNAME TEXT, CREATETIME VARCHAR(20),OBJTYPE VARCHARA(50), CACHEOBJ BLOB) ;",
			"CREATE TABLE CONFIG (PNAME VARCHAR(50),PVALUE VARCHAR(218),UTIME VARCHAR(17))",
			"CREATE INDEX PNAME_CONFIG ON CONFIG (PNAME)",
			"CREATE TABLE MESSAGECENTER (MessageId CHAR, OrderNum CHAR, MessageTypeId CHAR, MessageTitle CHAR, MessageSummary CHAR, ShowLocationString CHAR, ImageUrl CHAR, BeginTime CHAR, EndTime CHAR, CanDelete CHAR, UpdateTime CHAR, Url CHAR,localImagePath CHAR,isReaded integer default '0' ,isDeleted integer default '0' )",
			"CREATE TABLE ORDER_EXTINFO (ORDERID VARCHAR(20), EXTKEY VARCHAR(20),EXTCONTENT TEXT )",

			"CREATE TABLE CHOOSE_CAR_CONDITION (CONDITION_JSON_DATA TEXT,UPDATETIME VARCHAR(20))",
			"CREATE TABLE CHOOSE_CAR_KEYWORDS (Id TEXT,CityId TEXT,Show TEXT,Keywords TEXT, Spell TEXT,HotIndex integer default '0')",
			"CREATE TABLE ADV (Id varchar(20),ImageUrl varchar(255),LinkUrl varchar(255),Repeat varchar(8),LastShowTime integer DEFAULT 0,ImagePath varchar(255))",
			Create_CommonConfig,
			"CREATE TABLE AdviserInfo (AdviserId TEXT, AdviserName TEXT, Mobile TEXT, WeiXinCode TEXT, Photo TEXT, Url TEXT, UserId TEXT)",
			"CREATE TABLE CAR_COMPARE_LIST (Id integer not null primary key autoincrement unique," +
                    "CarTypeID TEXT,SerialID TEXT,SerialName TEXT,CarTypeName TEXT,YearType TEXT,IsSelect TEXT," +
                    "ImagePath varchar(255),UpdateTime varchar(20),SerialShowName varchar(100))",

			"CREATE TABLE CARPARAMCOMPARE (CITYID TEXT, CARID TEXT, CARNAME TEXT, CARREFERPRICE TEXT, SERIALID TEXT, SERIALSHOWNAME TEXT," +
					" SERIALPHOTO TEXT, YEARTYPE TEXT, PARAMVALUES TEXT, CreateTime varchar(20), GlobalType integer default 0 )",

			"CREATE TABLE RECENT_VIEW_LIST (Id integer not null primary key autoincrement unique," +
					"SerialID TEXT,SerialShowName TEXT,MaxPrice varchar(20) DEFAULT '',MinPrice varchar(20) DEFAULT '',ImagePath varchar(255),LinkUrl TEXT DEFAULT '',CarSourceType varchar(60) DEFAULT '20',UpdateTime varchar(20))",


			"CREATE TABLE CALCULATOR_CAR_LIST (Id integer not null primary key autoincrement unique," +
					"SerialID TEXT,CarID TEXT,SerialShowName TEXT,CarName TEXT,CarExhaust varchar(255),CarReferPrice varchar(50),CarGearbox varchar(150)," +
					" ImagePath varchar(255),IsImported varchar(10),SeatCount varchar(10),PV varchar(50),CreateTime varchar(50))",
			"create table PUSH_HISTORY (mid varchar(100), taskId varchar(50), message text, extras text, pushChannel varchar(50), receiveTime varchar(25))",
			"create table SEARCH_HISTORY (Id TEXT,ShowName TEXT,UpdateTime VARCHAR(20))",
			"CREATE TABLE NEWS_MESSAGE_CENTER (MsgId integer default '0', TypeId TEXT, UserId TEXT, Title TEXT, Body TEXT, Image TEXT, Link TEXT, Createtime TEXT,isReaded integer default '0')",
			"create table ApiRequestCollection (ID integer not null primary key autoincrement unique, RequestUrl text, UrlType integer default 1, RequestTime VARCHAR(20), RequestParams text, Duration integer default 0, CityName VARCHAR(100), HttpStatus integer default 0, UploadStatus integer default 0);",
			"CREATE TABLE \"AdviserMasterBrand\" (\"ID\" TEXT PRIMARY KEY, " +
			"\"MBrandID\" INTEGER NOT NULL, \"CityID\" TEXT, \"MBrandName\" INTEGER NOT NULL, \"MBrandEName\" VARCHAR(100), \"Logo\" TEXT,\"HotIndex\" integer default '0',\"SearchCode\" TEXT )",
			"CREATE TABLE AdviserSerial (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,SERIALID VARCHAR(20) ,BRANDID INTEGER NOT NULL,SERIALNAME VARCHAR(20),SERIALPHOTO VARCHAR(20),SERIALSPELL VARCHAR(20),ALLSPELL VARCHAR(20),CREATETIME VARCHAR(20),UPDATETIME VARCHAR(20),CITYID VARCHAR(20),SERIALSHOWNAME VARCHAR(40),MINREFERPRICE VARCHAR(6),MAXREFERPRICE VARCHAR(6),CARSOURCETYPE VARCHAR(60) DEFAULT '2',LINKURL TEXT DEFAULT '',HAVEFINANCE VARCHAR(6) DEFAULT '0' )",
			"CREATE TABLE AdviserBrand (BRANDID VARCHAR(20),MASTERBRANDID VARCHAR(20), BRANDNAME VARCHAR(20), BRANDENAME VARCHAR(20),BRANDLOGO VARCHAR(512),SPELL VARCHAR(20),UPDATETIME VARCHAR(20),ALLSPELL VARCHAR(20),CITYID VARCHAR(20),COUNTRYID integer ) ",
			"CREATE TABLE Discovery(ColumnId VARCHAR(10), Id TEXT, Type VARCHAR(10), ContentObj TEXT, PublishDate VARCHAR(20), isReaded integer DEFAULT 0, SortId VARCHAR(20), DocId VARCHAR(20), StyleType VARCHAR(10))",
			"CREATE TABLE DiscoveryReadStatus(ColumnId VARCHAR(10), Id TEXT, isReaded integer DEFAULT 1)",

	};

	/**
	 * Adds the REAL* car and serial columns to ORDERS one at a time. In UPDATE these entries sit
	 * before UPDATE_TO_20_DROP_ORDERS. On a full pass, the ORDERS table they extend is later
	 * dropped and rebuilt by ORDERS_TABLE, which already declares REALSERIALID, REALSERIALNAME,
	 * REALCARID and REALCARNAME.
	 */
	private static final String UPDATE_ALTER_ORDER_REALSERIALID = "ALTER TABLE ORDERS ADD REALSERIALID VARCHAR(210);";
	private static final String UPDATE_ALTER_ORDER_REALSERIALNAME = "ALTER TABLE ORDERS ADD REALSERIALNAME TEXT;";
	private static final String UPDATE_ALTER_ORDER_REALCARID = "ALTER TABLE ORDERS ADD REALCARID VARCHAR(210);";
	private static final String UPDATE_ALTER_ORDER_REALCARNAME = "ALTER TABLE ORDERS ADD REALCARNAME TEXT;";
	private static final String UPDATE_ALTER_ORDER_DEALTIME = "ALTER TABLE ORDERS ADD DEALTIME VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_BUYERNAME = "ALTER TABLE ORDERS ADD BUYERNAME VARCHAR(210) ;";
	/**
	 * Same text as the Discovery entry in CREATE_TABLE, including StyleType. In UPDATE it comes
	 * before CREATE_DISCOVERY_READ_STATUS and DELETE_DISCOVERY_DATAS. The DELETE needs the table
	 * to exist, so it must stay after this entry.
	 */
	private static final String CREATE_DISCOVERY = "CREATE TABLE Discovery(ColumnId VARCHAR(10), Id TEXT, Type VARCHAR(10), ContentObj TEXT, PublishDate VARCHAR(20), isReaded integer DEFAULT 0, SortId VARCHAR(20), DocId VARCHAR(20), StyleType VARCHAR(10))";

	/**
	 * isReaded defaults to 1 here but to 0 in Discovery. A row inserted without isReaded therefore
	 * counts as read in this table and as unread in Discovery.
	 */
	private static final String CREATE_DISCOVERY_READ_STATUS = "CREATE TABLE DiscoveryReadStatus(ColumnId VARCHAR(10), Id TEXT, isReaded integer DEFAULT 1)";
	/**
	 * Empties Discovery but keeps its columns. UPDATE references it twice, so the table is cleared
	 * again after the SERIAL and DEALERQUOTATION changes that sit between the two uses.
	 */
	private static final String DELETE_DISCOVERY_DATAS = "DELETE FROM Discovery";
	/**
	 * Adds down_payment to ORDERS. In UPDATE it comes after the ORDERS rebuild, and ORDERS_TABLE
	 * already declares a down_payment column.
	 */
	private static final String UPDATE_ALTER_ORDER_down_payment = "ALTER TABLE ORDERS ADD down_payment VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_NEWQUOTATIONMESSAGENUM = "ALTER TABLE ORDERS ADD NEWQUOTATIONMESSAGENUM TEXT;";
	/**
	 * Identical to the MESSAGECENTER entry in CREATE_TABLE. isReaded and isDeleted start at 0 for
	 * rows that do not set them.
	 */
	private static final String UPDATE_CREATE_MESSAGECENTER = "CREATE TABLE MESSAGECENTER (MessageId CHAR, OrderNum CHAR, MessageTypeId CHAR, MessageTitle CHAR, MessageSummary CHAR, ShowLocationString CHAR, ImageUrl CHAR, BeginTime CHAR, EndTime CHAR, CanDelete CHAR, UpdateTime CHAR, Url CHAR,localImagePath CHAR,isReaded integer default '0' ,isDeleted integer default '0' )";
	/**
	 * Index on CONFIG.PNAME. It needs CONFIG to exist, which is why UPDATE lists
	 * UPDATE_CREATE_CONFIG first and this second.
	 */
	private static final String UPDATE_CREATE_INDEX_ONCONFIG = "CREATE INDEX PNAME_CONFIG ON CONFIG (PNAME)";

    /*更新表DEALERQUOTATION*/
	private static final String UPDATE_ALTER_DEALERQUOTATION_ISQUOTATION = "ALTER TABLE DEALERQUOTATION ADD ISQUOTATION TEXT ;";
	/**
	 * Each DEALERQUOTATION ALTER adds one column, together reaching the trailing columns of the
	 * DEALERQUOTATION entry in CREATE_TABLE. For ADD COLUMN with a DEFAULT, SQL fills existing
	 * rows with that default, so upgraded quotations read 0 for ContactStatus, HaveFinance and
	 * HaveMaintain rather than NULL.
	 */
	private static final String UPDATE_ALTER_DEALERQUOTATION_ADD_ADDITION_FEE = "ALTER TABLE DEALERQUOTATION ADD AdditionFee TEXT;";
	private static final String UPDATE_ALTER_DEALERQUOTATION_ADD_CONTACT_STATUS = "ALTER TABLE DEALERQUOTATION ADD ContactStatus INTEGER DEFAULT 0;";
	private static final String UPDATE_ALTER_DEALERQUOTATION_ADD_SEALER_NAME = "ALTER TABLE DEALERQUOTATION ADD SealerName TEXT;";
	private static final String UPDATE_ALTER_DEALERQUOTATION_ADD_SEALER_PHONE = "ALTER TABLE DEALERQUOTATION ADD SealerPhone TEXT;";
	private static final String UPDATE_ALTER_DEALERQUOTATION_ADD_HAVE_FINANCE = "ALTER TABLE DEALERQUOTATION ADD HaveFinance INTEGER DEFAULT 0;";
	private static final String UPDATE_ALTER_DEALERQUOTATION_ADD_HAVE_MAINTAIN = "ALTER TABLE DEALERQUOTATION ADD HaveMaintain INTEGER DEFAULT 0;";
	/**
	 * This upgrade declares DEFAULT '', but the CREATE_TABLE definition of DealerBusinessModelId
	 * has none. Rows in an upgraded database read '' when the value is unset, and rows in a fresh
	 * database read NULL.
	 */
	private static final String UPDATE_ALTER_DEALERQUOTATION_ADD_DEALER_BUSINESS_MODELID = "ALTER TABLE DEALERQUOTATION ADD DealerBusinessModelId VARCHAR(2) DEFAULT '';";
	/**
	 * Adds DealerMemberLevelId with no default, so existing quotation rows hold NULL there.
	 */
	private static final String UPDATE_ALTER_DEALERQUOTATION_DealerMemberLevelId = "ALTER TABLE DEALERQUOTATION ADD DealerMemberLevelId VARCHAR(2)";
	private static final String UPDATE_ALTER_DEALERQUOTATION_DealerSignage = "ALTER TABLE DEALERQUOTATION ADD DealerSignage TEXT";
	/**
	 * With the next two entries, this takes the six-column CITYDICT from UPDATE_CREATE_CITYDICT to
	 * the nine columns of the CREATE_TABLE version. These columns are VARCHAR(210), while the
	 * fresh schema declares them CHAR.
	 */
	private static final String UPDATE_CREATE_SUPPORTLOTTERY = "ALTER TABLE CITYDICT ADD SUPPORTLOTTERY VARCHAR(210) ;";
	private static final String UPDATE_CREATE_SUPPORTQUERYVIOLATION = "ALTER TABLE CITYDICT ADD SUPPORTQUERYVIOLATION VARCHAR(210) ;";
	private static final String UPDATE_CREATE_QUERYVIOLATIONPARAMS = "ALTER TABLE CITYDICT ADD QUERYVIOLATIONPARAMS VARCHAR(210) ;";

	/**
	 * Both stock counters default to '0', so orders that existed before the ALTER report zero
	 * locked and zero free stock.
	 */
	private static final String UPDATE_ALTER_ORDER_STOCKLOCKCOUNT = "ALTER TABLE ORDERS ADD ORDERSTOCKLOCKCOUNT integer default '0';";
	private static final String UPDATE_ALTER_ORDER_STOCKFREECOUNT = "ALTER TABLE ORDERS ADD ORDERSTOCKFREECOUNT integer default '0';";
	private static final String UPDATE_ALTER_ORDER_RAPIDSALEPRICE = "ALTER TABLE ORDERS ADD ORDER_RAPIDSALEPRICE TEXT;";
	/**
	 * BAREPRICE is declared VARCHAR(10), matching the ORDERS_TABLE column.
	 */
	private static final String UPDATE_ALTER_ORDER_ADDBAREPRICE = "ALTER TABLE ORDERS ADD BAREPRICE VARCHAR(10) ;";
	/**
	 * ORDERTYPE defaults to '0' for existing orders, which matches the default in ORDERS_TABLE.
	 */
	private static final String UPDATE_ALTER_ORDER_ADDORDERTYPE = "ALTER TABLE ORDERS ADD ORDERTYPE VARCHAR(2) default '0';";
	private static final String UPDATE_ALTER_ORDER_STOCKID = "ALTER TABLE ORDERS ADD ORDER_STOCKID TEXT;";
	/**
	 * This entry and the next add the price range to SERIAL as text. In UPDATE both run after the
	 * ORDERS rebuild and after the CITYDICT columns.
	 */
	private static final String UPDATE_ALTER_SERIAL_ADDMINREFERPRICE = "ALTER TABLE SERIAL ADD MINREFERPRICE VARCHAR(6) ";
	private static final String UPDATE_ALTER_SERIAL_ADDMAXREFERPRICE = "ALTER TABLE SERIAL ADD MAXREFERPRICE VARCHAR(6) ";
	/**
	 * Adds SearchCode to MasterBrand. The column has no default, so existing brands hold NULL
	 * until rewritten.
	 */
	private static final String UPDATE_MasterBrand_ADD_SEARCHCODE = "ALTER TABLE MasterBrand ADD SearchCode TEXT ;";

	/**
	 * CARSOURCETYPE defaults to '2' on SERIAL and AdviserSerial. RECENT_VIEW_LIST uses '20' as its
	 * default for CarSourceType, so the two defaults differ.
	 */
	private static final String UPDATE_SERIAL_ADD_CARSOURCETYPE = "ALTER TABLE SERIAL ADD CARSOURCETYPE VARCHAR(60) DEFAULT '2';";
	/**
	 * LINKURL defaults to the empty string, so existing serial rows read '' rather than NULL.
	 */
	private static final String UPDATE_SERIAL_ADD_LINKURL = "ALTER TABLE SERIAL ADD LINKURL TEXT DEFAULT '';";

	/**
	 * In UPDATE this runs after UPDATE_SERIAL_ADD_AVGSAVEMONEY. Together they add the two columns
	 * that SERIAL in CREATE_TABLE declares last.
	 */
	private static final String UPDATE_SERIAL_ADD_BUYERSCOUNT = "ALTER TABLE SERIAL ADD BUYERSCOUNT TEXT  ;";
	
	private static final String UPDATE_SERIAL_ADD_AVGSAVEMONEY = "ALTER TABLE SERIAL ADD AVGSAVEMONEY TEXT ;";

	/**
	 * Same definition as ADV in CREATE_TABLE. LastShowTime is an integer defaulting to 0 for rows
	 * that omit it.
	 */
	private static final String CREATE_ADV = "CREATE TABLE ADV (Id varchar(20),ImageUrl varchar(255),LinkUrl varchar(255),Repeat varchar(8),LastShowTime integer DEFAULT 0,ImagePath varchar(255))";
	
	/**
	 * Creates CITYDICT with only six columns. The three ALTER entries that add SUPPORTLOTTERY,
	 * SUPPORTQUERYVIOLATION and QUERYVIOLATIONPARAMS appear later in UPDATE and depend on this
	 * table existing.
	 */
	private static final String UPDATE_CREATE_CITYDICT = "CREATE TABLE \"CITYDICT\" (\"CITYNAME\" CHAR, \"CITYID\" CHAR, \"CITYENAME\" CHAR, \"PNAME\" CHAR, \"PID\" CHAR, \"PENAME\" CHAR);";
	private static final String UPDATE_CREATE_CACHE = "CREATE TABLE CARCACHE (_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, PARAMNAME TEXT, CREATETIME VARCHAR(20),OBJTYPE VARCHARA(50), CACHEOBJ BLOB) ;";
	/**
	 * CONFIG has no key or unique constraint, so several rows may share a PNAME. UPDATE later
	 * empties this table with UPDATE_TO_20_DELETE_CONFIG.
	 */
	private static final String UPDATE_CREATE_CONFIG = "CREATE TABLE CONFIG (PNAME VARCHAR(50),PVALUE VARCHAR(218),UTIME VARCHAR(17))";

	/**
	 * Adds COUPONID with an empty-string default. In UPDATE it follows the ORDERS rebuild.
	 */
	private static final String UPDATE_ORDERS_ADD_COUPONID = "ALTER TABLE ORDERS ADD COUPONID TEXT default '';";

	/**
	 * SecTitle and FlowText both default to '', so existing orders read empty text instead of
	 * NULL.
	 */
	private static final String UPDATE_ALTER_ORDERS_ADD_SECTITLE = "ALTER TABLE ORDERS ADD SecTitle TEXT DEFAULT '';";

	private static final String UPDATE_ALTER_ORDERS_ADD_FLOWTEXT = "ALTER TABLE ORDERS ADD FlowText TEXT DEFAULT '';";

	/**
	 * Unquoted SQL table names are matched without regard to case, so this lowercase orders refers
	 * to the same ORDERS table as the uppercase statements.
	 */
	private static final String UPDATE_ALTER_ORDERS_ADD_MAX_PRICE = "alter table orders add MaxPrice varchar(20) DEFAULT '';";
	private static final String UPDATE_ALTER_ORDERS_ADD_MIN_PRICE = "alter table orders add MinPrice varchar(20) DEFAULT '';";

	/**
	 * Must run before Update_Alter_CAR_COMPARE_LIST_SET_SerialShowName, which copies into this
	 * column. UPDATE keeps the two adjacent in that order.
	 */
	private static final String UPDATE_ALTER_CAR_COMPARE_LIST_Add_SerialShowName = "ALTER TABLE CAR_COMPARE_LIST ADD SerialShowName VARCHAR(100);";

	/**
	 * Full CARPARAMCOMPARE definition, including CreateTime and GlobalType. GlobalType defaults to
	 * 0.
	 */
	private static final String Update_CARPARAM_COMPARE = "CREATE TABLE CARPARAMCOMPARE (CITYID TEXT, CARID TEXT, CARNAME TEXT, CARREFERPRICE TEXT, SERIALID TEXT, SERIALSHOWNAME TEXT," +
			" SERIALPHOTO TEXT, YEARTYPE TEXT, PARAMVALUES TEXT, CreateTime varchar(20), GlobalType integer default 0 )";

	/**
	 * Same text as the RECENT_VIEW_LIST entry in CREATE_TABLE. Id autoincrements, and MaxPrice,
	 * MinPrice and LinkUrl default to ''.
	 */
	private static final String CREATE_RECENT_VIEW_LIST = "CREATE TABLE RECENT_VIEW_LIST (Id integer not null primary key autoincrement unique," +
			"SerialID TEXT,SerialShowName TEXT,MaxPrice varchar(20) DEFAULT '',MinPrice varchar(20) DEFAULT '',ImagePath varchar(255),LinkUrl TEXT DEFAULT '',CarSourceType varchar(60) DEFAULT '20',UpdateTime varchar(20))";


	/**
	 * Same definition as CALCULATOR_CAR_LIST in CREATE_TABLE. Id is an autoincrementing key, and
	 * every other column is nullable text.
	 */
	private static final String CREATE_CALCULATOR_CAR_LIST = "CREATE TABLE CALCULATOR_CAR_LIST (Id integer not null primary key autoincrement unique," +
			"SerialID TEXT,CarID TEXT,SerialShowName TEXT,CarName TEXT,CarExhaust varchar(255),CarReferPrice varchar(50),CarGearbox varchar(150)," +
			" ImagePath varchar(255),IsImported varchar(10),SeatCount varchar(10),PV varchar(50),CreateTime varchar(50))";

	/**
	 * First entry of UPDATE. Existing orders get ISSHOW '1', the same default ORDERS_TABLE
	 * declares.
	 */
	private static final String UPDATE_ALTER_ORDERS_ADD_ISSHOW = "ALTER TABLE ORDERS ADD  ISSHOW VARCHAR(2) DEFAULT '1' ;";

	/**
	 * DEALPRICE and DEALTOTALPRICE are added as VARCHAR(20) with no default, so existing orders
	 * hold NULL.
	 */
	private static final String UPDATE_ALTER_ORDERS_ADD_DEALPRICE = "ALTER TABLE ORDERS ADD  DEALPRICE VARCHAR(20) ;";
	private static final String UPDATE_ALTER_ORDERS_ADD_DEALTOTALPRICE = "ALTER TABLE ORDERS ADD  DEALTOTALPRICE VARCHAR(20) ;";
	private static final String UPDATE_ALTER_ORDERS_DECORATIONID = "ALTER TABLE ORDERS ADD DECORATIONID VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_COLORID = "ALTER TABLE ORDERS ADD ORDER_COLORID VARCHAR(210) ;";
	/**
	 * ORDER_EXTINFO stores free-form content per order under an EXTKEY. It has no primary key or
	 * unique constraint, so the same ORDERID and EXTKEY pair can occur in several rows.
	 */
	private static final String CRATE_ORDER_EXTINFO = "CREATE TABLE ORDER_EXTINFO (ORDERID VARCHAR(20), EXTKEY VARCHAR(20),EXTCONTENT TEXT )";

	/**
	 * REALYEARTYPE and REALCARREFERPRICE complete the REAL* group started by the ALTERs near the
	 * top.
	 */
	private static final String UPDATE_ALTER_ORDER_REALYEARTYPE = "ALTER TABLE ORDERS ADD REALYEARTYPE VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_REALCARREFERPRICE = "ALTER TABLE ORDERS ADD REALCARREFERPRICE VARCHAR(210) ;";

	/**
	 * ORDER_CITYID and ORDER_LICENSEPLATECITYID run in the reverse order in UPDATE, licence-plate
	 * city first. Both are independent ADD COLUMN steps.
	 */
	private static final String UPDATE_ALTER_ORDER_CITYID = "ALTER TABLE ORDERS ADD ORDER_CITYID VARCHAR(210) ;";
	private static final String UPDATE_ALTER_ORDER_LICENSEPLATECITYID = "ALTER TABLE ORDERS ADD ORDER_LICENSEPLATECITYID VARCHAR(210) ;";

	/**
	 * The adviser, car-source and ticket columns are all untyped-length TEXT without defaults, so
	 * existing orders read NULL for them.
	 */
	private static final String UPDATE_ALTER_ORDER_ADVISERID = "ALTER TABLE ORDERS ADD ADVISERID TEXT;";

	private static final String UPDATE_ALTER_ORDER_ADVISERNAME = "ALTER TABLE ORDERS ADD ADVISERNAME TEXT;";
	private static final String UPDATE_ALTER_ORDER_ADVISERPHONE = "ALTER TABLE ORDERS ADD ADVISERPHONE TEXT;";
	private static final String UPDATE_ALTER_ORDER_CARSOURCEID = "ALTER TABLE ORDERS ADD CARSOURCEID TEXT;";
	private static final String UPDATE_ALTER_ORDER_ORDER_TICKETSTATUS = "ALTER TABLE ORDERS ADD ORDER_TICKETSTATUS TEXT;";
	private static final String UPDATE_ALTER_ORDER_ORDER_TICKERTIMEOUT = "ALTER TABLE ORDERS ADD ORDER_TICKERTIMEOUT TEXT;";
	/**
	 * Adds HASSTOCKSTATUS. In UPDATE it runs right after the HASSTOCK45 addition.
	 */
	private static final String UPDATE_ALTER_DEALERQUOTATION_HASSTOCKSTATUS = "ALTER TABLE DEALERQUOTATION ADD HASSTOCKSTATUS TEXT;";
	private static final String UPDATE_ALTER_DEALERQUOTATION_HASSTOCK45 = "ALTER TABLE DEALERQUOTATION ADD HASSTOCK45 TEXT;";

	/**
	 * REPORTSTATUS defaults to '0'. REPORTREALENDTIME, added next, has no default.
	 */
	private static final String UPDATE_ALTER_ORDER_REPORTSTATUS = "ALTER TABLE ORDERS ADD REPORTSTATUS VARCHAR(4) DEFAULT '0' ";
	private static final String UPDATE_ALTER_ORDER_ADD_REPORTREALENDTIME = "ALTER TABLE ORDERS ADD REPORTREALENDTIME VARCHAR(20) ";

	/**
	 * SELECTQUOTATIONCOUNTDOWNHOURS starts at 0 for existing orders.
	 */
	private static final String UPDATE_ALTER_ORDER_ADD_SELECTQUOTATIONCOUNTDOWNHOURS = "ALTER TABLE ORDERS ADD SELECTQUOTATIONCOUNTDOWNHOURS INTEGER DEFAULT '0' ";
	/**
	 * ThirdTitle is added after MaxPrice and MinPrice in UPDATE and also defaults to ''.
	 */
	private static final String Update_Alter_orders_add_ThirdTitle = "alter table orders add ThirdTitle varchar(50) DEFAULT '';";

	/**
	 * Last ORDERS ALTER before the drop-and-rebuild group in UPDATE.
	 */
	private static final String UPDATE_ALTER_ORDER_ADD_ORDER_DISABLETIME = "ALTER TABLE ORDERS ADD ORDER_DISABLETIME VARCHAR(20) ";
	/**
	 * ImagePath is added before UpdateTime in UPDATE, opposite to the declaration order of these
	 * two constants.
	 */
	private static final String UPDATE_Alter_CAR_COMPARE_LIST_Add_UpdateTime = "ALTER TABLE CAR_COMPARE_LIST ADD UpdateTime VARCHAR(20);";
	private static final String Update_Alter_CAR_COMPARE_LIST_Add_ImagePath = "ALTER TABLE CAR_COMPARE_LIST ADD ImagePath VARCHAR(255);";
	/**
	 * In UPDATE, Delete_CARPARAMCOMPARE runs just before this, so CreateTime is added to an empty
	 * table and no existing row is left without it.
	 */
	private static final String Update_Alter_CARPARAMCOMPARE_Add_CreateTime = "ALTER TABLE CARPARAMCOMPARE ADD CreateTime VARCHAR(20);";
	/**
	 * GlobalType defaults to 0, matching CARPARAMCOMPARE in CREATE_TABLE.
	 */
	private static final String Update_Alter_CARPARAMCOMPARE_Add_GlobalType = "ALTER TABLE CARPARAMCOMPARE ADD GlobalType integer default 0;";
	/**
	 * Operations defaults to ''. It is added after Create_PushHistory in UPDATE.
	 */
	private static final String Update_Alter_orders_add_Operations = "alter table orders add Operations text DEFAULT '';";
	/**
	 * No WHERE clause, so every CAR_COMPARE_LIST row gets SerialShowName set to its own
	 * SerialName. An empty table is left unchanged.
	 */
	private static final String Update_Alter_CAR_COMPARE_LIST_SET_SerialShowName = "update CAR_COMPARE_LIST set SerialShowName = SerialName;";
	private static final String Update_CAR_COMPARE_LIST_UpdateTime = "UPDATE TABLE CAR_COMPARE_LIST SET UpdateTime =" + (System.currentTimeMillis() - 24 * 60 * 60 * 1000);
	/**
	 * In UPDATE this follows the second DELETE_DISCOVERY_DATAS and comes before the Discovery
	 * StyleType addition.
	 */
	private static final String Update_Alter_orders_add_IsCompleteQualification = "alter table orders add IsCompleteQualification text DEFAULT '';";

	/**
	 * PUSH_HISTORY has no key, so repeated pushes with the same mid are stored as separate rows.
	 */
	private static final String Create_PushHistory = "create table PUSH_HISTORY (mid varchar(100), taskId varchar(50), message text, extras text, pushChannel varchar(50), receiveTime varchar(25))";
	/**
	 * SEARCH_HISTORY has no key or constraint, so duplicate Id values are possible.
	 */
	private static final String Create_Search_His = "create table SEARCH_HISTORY (Id TEXT,ShowName TEXT,UpdateTime VARCHAR(20))";
	/**
	 * MsgId and isReaded default to 0. Messages inserted without isReaded count as unread.
	 */
	private static final String Create_News_Message_Center = "CREATE TABLE NEWS_MESSAGE_CENTER (MsgId integer default '0', TypeId TEXT, UserId TEXT, Title TEXT, Body TEXT, Image TEXT, Link TEXT, Createtime TEXT,isReaded integer default '0')";

	/**
	 * Same text as the CAR_COMPARE_LIST entry in CREATE_TABLE, with ImagePath, UpdateTime and
	 * SerialShowName already declared.
	 */
	private static final String CREATE_CAR_COMPARE_LIST = "CREATE TABLE CAR_COMPARE_LIST (Id integer not null primary key autoincrement unique," +
			"CarTypeID TEXT,SerialID TEXT,SerialName TEXT,CarTypeName TEXT,YearType TEXT,IsSelect TEXT," +
			"ImagePath varchar(255),UpdateTime varchar(20),SerialShowName varchar(100))";
	/**
	 * Column-for-column the BRAND table from CREATE_TABLE, under the name AdviserBrand.
	 */
	private static final String Create_AdviserBrand = "CREATE TABLE AdviserBrand (BRANDID VARCHAR(20),MASTERBRANDID VARCHAR(20), " +
			"BRANDNAME VARCHAR(20), BRANDENAME VARCHAR(20),BRANDLOGO VARCHAR(512),SPELL VARCHAR(20),UPDATETIME VARCHAR(20),ALLSPELL VARCHAR(20),CITYID VARCHAR(20),COUNTRYID integer ) ";

	/**
	 * Same column list as the MasterBrand entry in CREATE_TABLE, with ID as a text primary key and
	 * both MBrandID and MBrandName declared NOT NULL.
	 */
	private static final String Create_AdviserMasterBrand = "CREATE TABLE \"AdviserMasterBrand\" (\"ID\" TEXT PRIMARY KEY, " +
			"\"MBrandID\" INTEGER NOT NULL, \"CityID\" TEXT, \"MBrandName\" INTEGER NOT NULL, \"MBrandEName\" VARCHAR(100), \"Logo\" TEXT,\"HotIndex\" integer default '0',\"SearchCode\" TEXT )";

	/**
	 * Mirrors SERIAL but stops at HAVEFINANCE, so it has no AVGSAVEMONEY or BUYERSCOUNT columns.
	 */
	private static final String Create_AdviserSerial = "CREATE TABLE AdviserSerial (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
			"SERIALID VARCHAR(20) ,BRANDID INTEGER NOT NULL,SERIALNAME VARCHAR(20),SERIALPHOTO VARCHAR(20)," +
			"SERIALSPELL VARCHAR(20),ALLSPELL VARCHAR(20),CREATETIME VARCHAR(20),UPDATETIME VARCHAR(20)," +
			"CITYID VARCHAR(20),SERIALSHOWNAME VARCHAR(40),MINREFERPRICE VARCHAR(6),MAXREFERPRICE VARCHAR(6)" +
			",CARSOURCETYPE VARCHAR(60) DEFAULT '2',LINKURL TEXT DEFAULT '',HAVEFINANCE VARCHAR(6) DEFAULT '0' )";

	/**
	 * Final UPDATE entry. StyleType defaults to '' for rows already in Discovery, whereas
	 * CREATE_DISCOVERY declares no default.
	 */
	private static final String UPDATE_ALTER_DISCOVERY_ADD_STYLETYPE = "ALTER TABLE Discovery ADD StyleType VARCHAR(10) DEFAULT '';";
	/**
	 * Clears every CARPARAMCOMPARE row while keeping the table. UPDATE runs this after
	 * DELETE_CHOOSE_CAR_CONDITION.
	 */
	private static final String Delete_CARPARAMCOMPARE = "DELETE FROM CARPARAMCOMPARE ;";
	private static final String DELETE_CHOOSE_CAR_CONDITION = "DELETE FROM CHOOSE_CAR_CONDITION ;";

	/**
	 * Same definition as AdviserInfo in CREATE_TABLE. It has no key, so one user may have several
	 * adviser rows.
	 */
	private static final String UPDATE_CREATE_ADVISER_INFO = "CREATE TABLE AdviserInfo (AdviserId TEXT, AdviserName TEXT, Mobile TEXT, WeiXinCode TEXT, Photo TEXT, Url TEXT, UserId TEXT)";
	/**
	 * CHOOSE_CAR_CONDITION stores one JSON text blob per row with its update time.
	 * DELETE_CHOOSE_CAR_CONDITION later empties it.
	 */
	private static final String CREATE_CHOOSE_CAR_CONDITION = "CREATE TABLE CHOOSE_CAR_CONDITION (CONDITION_JSON_DATA TEXT,UPDATETIME VARCHAR(20))";
	/**
	 * DELETE FROM without a WHERE removes all rows but keeps the table and its PNAME_CONFIG index.
	 */
	private static final String UPDATE_TO_20_DELETE_CONFIG = "DELETE FROM CONFIG";
	/**
	 * Drops ORDERS and every row in it. ORDERS_TABLE comes right after in UPDATE. Swapping the two
	 * would try to create a table that still exists.
	 */
	private static final String UPDATE_TO_20_DROP_ORDERS = "DROP TABLE ORDERS";
	private static final String UPDATE_TO_20_DELETE_SELLCARRECORD = "DELETE FROM SELLCARRECORD ";
	private static final String UPDATE_TO_20_DELETE_ORDER_EXTINFO = "DELETE FROM ORDER_EXTINFO";
	private static final String UPDATE_TO_20_DELETE_DEALERQUOTATION = "DELETE FROM DEALERQUOTATION ";
	private static final String UPDATE_TO_20_DELETE_CITYDICT = "DELETE RROM CITYDICT";
	private static final String UPDATE_TO_20_DELETE_CACHE = "DELETE FROM CARCACHE";
	/**
	 * Same definition as CHOOSE_CAR_KEYWORDS in CREATE_TABLE. HotIndex defaults to 0.
	 */
	private static final String CREATE_CHOOSE_CAR_KEYWORDS = "CREATE TABLE CHOOSE_CAR_KEYWORDS (Id TEXT,CityId TEXT,Show TEXT,Keywords TEXT, Spell TEXT,HotIndex integer default '0')";
	/**
	 * Adds HotIndex to MasterBrand with default 0. It is placed in UPDATE between the creation of
	 * the two choose-car tables.
	 */
	private static final String UPDATE_ALTER_MASTER_BRAND_ISHOTBRAND = "ALTER TABLE MasterBrand ADD HotIndex integer default '0';";
	/**
	 * Rebuild definition for ORDERS, used only by UPDATE. It lists the same columns as the inline
	 * ORDERS entry in CREATE_TABLE, split one column per concatenated literal. ORDERID is the only
	 * key, and every other column is nullable.
	 */
	private static final String ORDERS_TABLE = "CREATE TABLE ORDERS (" +
			"ORDERID TEXT PRIMARY KEY, " +
			"SERIALID TEXT, " +
			"SERIALNAME TEXT, " +
			"SERIALPHOTO TEXT, " +
			"CARTYPEID TEXT, " +
			"CARTYPENAME TEXT, " +
			"YEARTYPE TEXT, " +
			"REFERPRICE TEXT, " +
			"ORDERSTATUS TEXT, " +
			"COLORNAME TEXT, " +
			"PLANSELLTIME TEXT, " +
			"SELLTYPE TEXT, " +
			"HAVELICENSE TEXT, " +
			"USERID TEXT, " +
			"USERNAME TEXT, " +
			"USERPHONE TEXT, " +
			"SELDEALERNUM TEXT, " +
			"QUOTATIONDEALERNUM TEXT, " +
			"SENDQUOTATIONDEALETIME TEXT, " +
			"PAYLASTTIME TEXT, " +
			"CLOSEQUOTATIONTIME TEXT, " +
			"SELECTQUOTATIONID TEXT, " +
			"PAYBACKLASTTIME TEXT, " +
			"ISDEL TEXT, " +
			"ORDERTIMEOUT TEXT, " +
			"PAYMONEYAMOUNT TEXT, " +
			"COUPONSAMOUNT TEXT, " +
			"TOTALAMOUNT TEXT, " +
			"PAYTYPE TEXT, " +
			"PAYTIME TEXT, " +
			"PAYSTATUS TEXT, " +
			"PLAYTIMEOUTDATE TEXT, " +
			"SEALERID TEXT, " +
			"SEALERNAME TEXT, " +
			"SEALERPHONE TEXT," +
			"CLOSESELECTTIME TEXT," +
			"CLOSECOMMENTTIME TEXT," +
			"MPID TEXT," +
			"CCUSERPHONE TEXT," +
			"SERIALSHOWNAME TEXT," +
			"DISPLACEMENT TEXT," +
			"CARGEARBOX TEXT," +
			"ENGINE_TYPE TEXT," +
			"UPDATETIME TEXT," +
			"CREATETIME VARCHAR(20) ," +
			"ISSHOW VARCHAR(2) DEFAULT '1'," +
			"DEALTOTALPRICE VARCHAR(20)," +
			"DEALPRICE VARCHAR(20)," +
			"DECORATIONID VARCHAR(210)," +
			"ORDER_COLORID VARCHAR(210)," +
			"ORDER_LICENSEPLATECITYID VARCHAR(210), " +
			"ORDER_CITYID VARCHAR(210), " +
			"REALSERIALID VARCHAR(210), " +
			"REALSERIALNAME TEXT, " +
			"REALCARID VARCHAR(210), " +
			"REALCARNAME TEXT, " +
			"REALYEARTYPE  VARCHAR(210)," +
			"REALCARREFERPRICE VARCHAR(210)," +
			"ORDERTYPE VARCHAR(2) default '0'," +
			"BAREPRICE VARCHAR(10) ," +
			"DEALTIME VARCHAR(210)," +
			"BUYERNAME VARCHAR(210)," +
			"CARSOURCEID TEXT," +
			"ORDER_TICKERTIMEOUT TEXT," +
			"ORDER_TICKETSTATUS TEXT," +
			"ADVISERID TEXT," +
			"ADVISERNAME TEXT," +
			"ADVISERPHONE TEXT," +
			"ORDER_STOCKID TEXT," +
			"ORDER_RAPIDSALEPRICE TEXT ," +
			"ORDERSTOCKLOCKCOUNT INTEGER DEFAULT '0'," +
			"ORDERSTOCKFREECOUNT INTEGER DEFAULT '0'," +
			"REPORTSTATUS VARCHAR(4) DEFAULT '0'," +
			"REPORTREALENDTIME VARCHAR(20)," +
			"SELECTQUOTATIONCOUNTDOWNHOURS INTEGER DEFAULT '0'," +
			"ORDER_DISABLETIME VARCHAR(20)," +
			"Process varchar(4)," +
			"NavigateUrl varchar(100)," +
			"Title varchar(50), " +
			"Description varchar(50),"+
			"BackgroundColor varchar(9),"+
			"ProcessBarForeColor varchar(9),"+
			"ProcessBarBackColor varchar(9),"+
			"NavigateIcon varchar(255),"+
			"CanDelete varchar(1),"+
			"Step varchar(2),"+
			"fullData varchar(1),"+
			"Order_DescriptionHtml TEXT," +
			"NEWQUOTATIONMESSAGENUM TEXT," +
			"down_payment VARCHAR(210)," +
			"COUPONID TEXT DEFAULT ''," +
			" SecTitle TEXT DEFAULT ''," +
				" FlowText TEXT DEFAULT ''," +
				" MaxPrice varchar(20) DEFAULT ''," +
				" MinPrice varchar(20) DEFAULT ''," +
				"ThirdTitle varchar(50) DEFAULT ''," +
				"Operations TEXT DEFAULT ''," +
				"IsCompleteQualification TEXT DEFAULT ''" +
			")";

	/**
	 * Adds HAVEFINANCE, VARCHAR(6) with default '0', to SERIAL. In UPDATE it runs between the
	 * CARPARAMCOMPARE GlobalType entry and the DEALERQUOTATION HaveFinance entry.
	 */
	private static final String UPDATE_ALTER_SERIAL_ADD_LINKURL = "ALTER TABLE SERIAL ADD HAVEFINANCE VARCHAR(6) DEFAULT '0';";

	/**
	 * Upgrade statements in execution order, returned by getUpateSql. Entries depend on earlier
	 * ones: CONFIG before its index, drop ORDERS before ORDERS_TABLE, ADD SerialShowName before
	 * copying into it, CREATE_DISCOVERY before DELETE_DISCOVERY_DATAS. New steps go at the end
	 * unless they must precede an existing one. The field is static but not final, so it could be
	 * reassigned at run time.
	 */
	private static String[] UPDATE = new String[] {
			UPDATE_ALTER_ORDERS_ADD_ISSHOW,
			UPDATE_CREATE_CONFIG,
			UPDATE_CREATE_INDEX_ONCONFIG,
			UPDATE_ALTER_ORDERS_ADD_DEALPRICE,
			UPDATE_ALTER_ORDERS_ADD_DEALTOTALPRICE,
			UPDATE_ALTER_ORDERS_DECORATIONID,
			UPDATE_ALTER_ORDER_COLORID,
			UPDATE_CREATE_CITYDICT,
			UPDATE_CREATE_CACHE,
			UPDATE_ALTER_ORDER_LICENSEPLATECITYID,
			UPDATE_ALTER_ORDER_CITYID,
			UPDATE_ALTER_DEALERQUOTATION_ISQUOTATION,
			UPDATE_ALTER_ORDER_NEWQUOTATIONMESSAGENUM,
			UPDATE_ALTER_ORDER_REALSERIALID,
			UPDATE_ALTER_ORDER_REALSERIALNAME,
			UPDATE_ALTER_ORDER_REALCARID,
			UPDATE_ALTER_ORDER_REALCARNAME,
			UPDATE_ALTER_ORDER_REALYEARTYPE,
			UPDATE_ALTER_ORDER_REALCARREFERPRICE,
			UPDATE_ALTER_ORDER_ADDORDERTYPE,
			UPDATE_ALTER_ORDER_ADDBAREPRICE,
			UPDATE_ALTER_ORDER_DEALTIME,
			UPDATE_ALTER_ORDER_BUYERNAME,
			UPDATE_CREATE_MESSAGECENTER,
			UPDATE_ALTER_ORDER_CARSOURCEID,
			UPDATE_ALTER_ORDER_ORDER_TICKERTIMEOUT,
			UPDATE_ALTER_ORDER_ORDER_TICKETSTATUS,
			UPDATE_ALTER_ORDER_ADVISERID,
			UPDATE_ALTER_ORDER_ADVISERNAME,
			UPDATE_ALTER_ORDER_ADVISERPHONE,
			UPDATE_ALTER_ORDER_STOCKID,
			UPDATE_ALTER_ORDER_RAPIDSALEPRICE,
			UPDATE_ALTER_ORDER_STOCKLOCKCOUNT,
			UPDATE_ALTER_ORDER_STOCKFREECOUNT,
			UPDATE_ALTER_DEALERQUOTATION_HASSTOCK45,
			UPDATE_ALTER_DEALERQUOTATION_HASSTOCKSTATUS,
			UPDATE_ALTER_ORDER_REPORTSTATUS,
			UPDATE_ALTER_ORDER_ADD_REPORTREALENDTIME,
			CRATE_ORDER_EXTINFO,
			UPDATE_ALTER_ORDER_ADD_SELECTQUOTATIONCOUNTDOWNHOURS,
			UPDATE_ALTER_ORDER_ADD_ORDER_DISABLETIME,
			UPDATE_TO_20_DROP_ORDERS,
			ORDERS_TABLE,
			UPDATE_TO_20_DELETE_CACHE,
			UPDATE_TO_20_DELETE_CITYDICT,
			UPDATE_TO_20_DELETE_DEALERQUOTATION,
			UPDATE_TO_20_DELETE_ORDER_EXTINFO,
			UPDATE_TO_20_DELETE_SELLCARRECORD,
			UPDATE_TO_20_DELETE_CONFIG,
			CREATE_CHOOSE_CAR_CONDITION,
			UPDATE_ALTER_MASTER_BRAND_ISHOTBRAND,
			CREATE_CHOOSE_CAR_KEYWORDS,
			UPDATE_CREATE_SUPPORTLOTTERY,
			UPDATE_CREATE_SUPPORTQUERYVIOLATION,
			UPDATE_CREATE_QUERYVIOLATIONPARAMS,
			UPDATE_ALTER_SERIAL_ADDMINREFERPRICE,
			UPDATE_ALTER_SERIAL_ADDMAXREFERPRICE,
			CREATE_ADV,
			UPDATE_ALTER_ORDER_down_payment,
			UPDATE_ALTER_DEALERQUOTATION_DealerMemberLevelId,
			UPDATE_ALTER_DEALERQUOTATION_DealerSignage,
			UPDATE_ORDERS_ADD_COUPONID,
			UPDATE_ALTER_ORDERS_ADD_SECTITLE,
			Create_CommonConfig,
			UPDATE_CREATE_ADVISER_INFO,
			UPDATE_ALTER_ORDERS_ADD_FLOWTEXT,
			UPDATE_ALTER_DEALERQUOTATION_ADD_ADDITION_FEE,
			UPDATE_ALTER_ORDERS_ADD_MAX_PRICE,
			UPDATE_ALTER_ORDERS_ADD_MIN_PRICE,
			Update_CARPARAM_COMPARE,
			CREATE_CAR_COMPARE_LIST,
			CREATE_RECENT_VIEW_LIST,
			Update_Alter_orders_add_ThirdTitle,
			UPDATE_SERIAL_ADD_CARSOURCETYPE,
			UPDATE_SERIAL_ADD_LINKURL,
			UPDATE_MasterBrand_ADD_SEARCHCODE,
			UPDATE_ALTER_DEALERQUOTATION_ADD_CONTACT_STATUS,
			UPDATE_ALTER_DEALERQUOTATION_ADD_SEALER_NAME,
			UPDATE_ALTER_DEALERQUOTATION_ADD_SEALER_PHONE,
			DELETE_CHOOSE_CAR_CONDITION,
			Delete_CARPARAMCOMPARE,
			Update_Alter_CARPARAMCOMPARE_Add_CreateTime,
			CREATE_CALCULATOR_CAR_LIST,
			Update_Alter_CAR_COMPARE_LIST_Add_ImagePath,
			UPDATE_Alter_CAR_COMPARE_LIST_Add_UpdateTime,
			Update_CAR_COMPARE_LIST_UpdateTime,
			Update_Alter_CARPARAMCOMPARE_Add_GlobalType,
			UPDATE_ALTER_SERIAL_ADD_LINKURL,
			UPDATE_ALTER_DEALERQUOTATION_ADD_HAVE_FINANCE,
			UPDATE_ALTER_DEALERQUOTATION_ADD_HAVE_MAINTAIN,
			UPDATE_ALTER_CAR_COMPARE_LIST_Add_SerialShowName,
			Update_Alter_CAR_COMPARE_LIST_SET_SerialShowName,
			Create_PushHistory,
			Update_Alter_orders_add_Operations,
			Create_Search_His,
			Create_News_Message_Center,
			"create table ApiRequestCollection (ID integer not null primary key autoincrement unique, RequestUrl text, UrlType integer default 1, RequestTime VARCHAR(20), RequestParams text, Duration integer default 0, CityName VARCHAR(100), HttpStatus integer default 0, UploadStatus integer default 0);",
			Create_AdviserMasterBrand,
			Create_AdviserSerial,
			Create_AdviserBrand,
			CREATE_DISCOVERY,
			CREATE_DISCOVERY_READ_STATUS,
			DELETE_DISCOVERY_DATAS,
			UPDATE_SERIAL_ADD_AVGSAVEMONEY,
			UPDATE_SERIAL_ADD_BUYERSCOUNT,
			UPDATE_ALTER_DEALERQUOTATION_ADD_DEALER_BUSINESS_MODELID,
			DELETE_DISCOVERY_DATAS,
			Update_Alter_orders_add_IsCompleteQualification,
			UPDATE_ALTER_DISCOVERY_ADD_STYLETYPE
	};

	/**
	 * Private, so getInstance is the only way to obtain a DBConfig.
	 */
	private DBConfig() {
	}

	@Override
	public String getDataBaseName() {
		// Returns the constant as is, the same string on every call.
		return DATABASENAME;
	}

	@Override
	public String[] getUpateSql() {
		// Returns the static array itself, not a copy. A caller that writes into an element
		// changes what every later call sees.
		return UPDATE;
	}

	@Override
	public String[] getCreateSql() {
		// Returns this object's CREATE_TABLE array directly, so the same sharing applies as for
		// getUpateSql.
		return CREATE_TABLE;
	}

	/**
	 * Lazily creates the one instance. The first call stores it in mConfig, and every later call
	 * returns that stored object.
	 */
	public static DBConfig getInstance() {
		// True only until the first instance has been assigned.
		if (mConfig == null) {
			mConfig = new DBConfig();
		}
		return mConfig;
	}

}
