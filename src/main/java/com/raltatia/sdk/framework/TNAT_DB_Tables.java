/*
 * Builds, once at class load, the CREATE TABLE statements for the SDK's SQLite tables, and runs
 * them against a given database. A static initializer assembles each statement with a
 * StringBuilder from the table-name fields and stores it in a final string. createTables walks
 * every constant of TNAT_DBTABLE_ENUM and hands each table name and query to createTable.
 * createTable executes one statement; on failure it writes the table name and stack trace into two
 * shared static fields instead of throwing. createTables clears those fields first and checks them
 * after the loop, so a failing table neither stops the others nor goes unlogged.
 */
package com.raltatia.sdk.framework;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

/**
 * Holds only static members, so the class is used through its static fields and methods.
 */
class TNAT_DB_Tables {

   /**
    * Unlike the table names below, this name is final, and no statement built here refers to it.
    */
   public static final String DATABASE_NAME = "TNData";
   /**
    * These table-name fields are not final, but each is read only once, when the static
    * initializer joins it into a CREATE statement. Assigning a new name after class load changes
    * the field but not the SQL string already built for that table.
    */
   public static String DATABASE_TABLE_DEVICE = "Device";
   public static String DATABASE_TABLE_CONNECTION = "Connection";
   public static String DATABASE_TABLE_QOS = "QoS";
   public static String DATABASE_TABLE_WIFI = "WifiVisibility";
   public static String DATABASE_TABLE_VIDEO = "VTable";
   public static String DATABASE_TABLE_VIDEO_ABR = "VTableABR";
   /**
    * android_metadata and sqlite_sequence are tables that Android and SQLite manage themselves.
    * One is the locale table Android adds; the other is SQLite's record of the highest
    * AUTOINCREMENT key per table. No CREATE statement is built for either here.
    */
   public static String DATABASE_TABLE_META_DATA = "android_metadata";
   public static String	DATABASE_TABLE_SQLITE_SEQUENCE = "sqlite_sequence";
   public static String DATABASE_TABLE_SECONDARY_CELL_INFO = "SCI";

   /**
    * Each of these is assigned exactly once, in the static initializer, so all are complete before
    * any static method of the class can run. Every statement uses IF NOT EXISTS, so running it on
    * a database that already has the table does nothing. This also means that editing a column
    * list here does not alter a table created earlier.
    */
   public static final String DATABASE_CREATE_DEVICE;
   public static final String DATABASE_CREATE_CONNECTION;
   public static final String DATABASE_CREATE_QOS;
   public static final String DATABASE_CREATE_WIFI;
   public static final String DATABASE_CREATE_VIDEO_ABR;
   public static final String DATABASE_CREATE_VIDEO;
   public static final String DATABASE_CREATE_SECONDARY_CELL_INFO;
   
   /**
    * Name of the table whose statement failed most recently; null means no failure since the last
    * reset in createTables. A later failure overwrites an earlier one, so only one name is ever
    * reported.
    */
   private static String errorTable;
   /**
    * Stack trace of the exception behind errorTable, kept next to it so createTables can log both
    * together; it is reset to null at the same time.
    */
   private static StackTraceElement[] stack;
   
   public static final String TAG = "TNAT_DB_Tables";

  static {
	    // One builder variable serves every table. It is replaced with a fresh instance after each
	    // toString(), so no statement carries text left over from the previous one.
	    StringBuilder str = new StringBuilder();
	    // Every table gets an _id INTEGER PRIMARY KEY AUTOINCREMENT column, which in SQLite
	    // aliases the rowid and keeps ids of deleted rows from being reused. All other columns are
	    // declared not null with no default, so an insert must supply a value for each one or
	    // SQLite rejects the row.
	    str.append("CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_DEVICE)
	      .append(" (_id INTEGER PRIMARY KEY autoincrement, ")
	   	  .append("UID" + " TEXT not null, ") 
	      .append("D0" + " TEXT not null, ")	      
	      .append("D1" + " TEXT not null, ")
	      .append("D3" + " TEXT not null, ")
	      .append("T7" + " TEXT not null, ")
	      .append("T8" + " INTEGER not null, ")
	      .append("T9" + " INTEGER not null, ")
	      .append("CD" + " INTEGER not null, ")
	      .append("TD10" + " TEXT not null, ")
	      .append("TD11" + " INTEGER not null, ")
	      .append("TD12" + " INTEGER not null, ")
	      .append("TD13" + " TEXT not null, ")
	      .append("TD14" + " TEXT not null, ")
	      .append("TD16" + " TEXT not null, ")
	      .append("TD17" + " TEXT not null, ")
	      .append("TD18" + " TEXT not null, ")
	      .append("TD19" + " TEXT not null, ")
	      .append("TD20" + " TEXT not null, ")
	      .append("TD21" + " INTEGER not null, ")
	      .append("TD22" + " TEXT not null, ")
	      .append("TD23" + " INTEGER not null, ")
	      .append("TD24" + " TEXT not null, ")
	      .append("TD25" + " INTEGER not null, ")
	      .append("TD26" + " TEXT not null, ")
	      .append("TD27" + " TEXT not null, ")
	      .append("TD28" + " TEXT not null, ")
	      .append("TD29" + " INTEGER not null, ")
	      .append("TD30" + " INTEGER not null, ")
	      .append("TD31" + " INTEGER not null, ")
	      .append("TD32" + " TEXT not null, ")
	      .append("TD33" + " INTEGER not null, ")
	      .append("TD34" + " TEXT not null, ")
	      .append("TD35" + " TEXT not null, ")
	      .append("TD36" + " TEXT not null, ")
	      .append("TD37" + " INTEGER not null, ")
	      .append("TD38" + " INTEGER not null, ")
	      .append("TD39" + " TEXT not null, ")
	      .append("TD40" + " TEXT not null, ")
	      .append("TD41" + " TEXT not null, ")
	      .append("TD42" + " TEXT not null, ")
	      .append("TD43" + " INTEGER not null, ")
	      .append("TD44" + " INTEGER not null, ")
	      .append("TD45" + " TEXT not null, ")
	      .append("TD46" + " TEXT not null, ")
	      .append("TD47" + " TEXT not null, ")
	      .append("TD48" + " TEXT not null, ")
	      .append("TD49" + " TEXT not null, ")
	      .append("TD50" + " TEXT not null, ")
	      .append("TD51" + " INTEGER not null, ")
	      .append("TD52" + " INTEGER not null, ")
	      .append("TD53" + " INTEGER not null, ")
	      .append("TD54" + " TEXT not null )");

	    // The last append closed the column list with " )", so the stored string is one complete
	    // statement with no trailing semicolon, ready to pass to execSQL.
	    DATABASE_CREATE_DEVICE = str.toString();
	    str = new StringBuilder();
	    
	    // The Connection table follows the same pattern as Device: the name joined to the prefix,
	    // the _id key, then typed columns each ending in ", " except the last, which closes the
	    // parenthesis.
	    str.append("CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_CONNECTION)
	    .append(" (_id INTEGER PRIMARY KEY autoincrement, ")
	      .append("C0" + " INTEGER not null, ") 
	      .append("C1" + " INTEGER not null, ") 	     
	      .append("C3" + " TEXT not null, ")	      
	      .append("C4" + " INTEGER not null, ")
	      .append("C5" + " INTEGER not null, ")
	      .append("C6" + " INTEGER not null, ")
	      .append("C7" + " INTEGER not null, ")
	      .append("C8" + " TEXT not null, ")
	      .append("C9" + " TEXT not null, ")
	      .append("T11" + " INTEGER not null, ")
	      .append("T12" + " INTEGER not null, ")
	      .append("TC15" + " TEXT not null, ")
	      .append("TC16" + " TEXT not null, ")
	      .append("TC17" + " INTEGER not null, ")
	      .append("TC18" + " INTEGER not null, ")
	      .append("TC19" + " INTEGER not null, ")
	      .append("TC20" + " INTEGER not null, ")
	      .append("TC21" + " INTEGER not null, ")
	      .append("TC22" + " INTEGER not null, ")
	      .append("TC23" + " INTEGER not null, ")
	      .append("TC24" + " INTEGER not null, ")
	      .append("TC25" + " TEXT not null, ")
	      .append("TC26" + " TEXT not null, ")
	      .append("TC27" + " INTEGER not null, ")
	      .append("TC28" + " INTEGER not null, ")
	      .append("TC29" + " INTEGER not null, ")
	      .append("TC30" + " TEXT not null, ")
	      .append("TC31" + " TEXT not null, ")
	      .append("TC32" + " INTEGER not null, ")
	      .append("TC33" + " TEXT not null, ")
	      .append("TC34" + " TEXT not null, ")
	      .append("TC35" + " TEXT not null, ")
	      .append("TC36" + " INTEGER not null, ")
	      .append("TC37" + " TEXT not null, ")
	      .append("TC38" + " INTEGER not null, ")
	      .append("TC39" + " INTEGER not null, ")
	      .append("TC40" + " INTEGER not null, ")
	      .append("TC41" + " INTEGER not null, ")
	      .append("TC42" + " TEXT not null, ")
	      .append("TC43" + " INTEGER not null )");
	    
	    DATABASE_CREATE_CONNECTION = str.toString();
	    
	    str = new StringBuilder();
	    
	    // QoS is the widest statement here. Columns declared DOUBLE get REAL affinity in SQLite
	    // because the type name contains "DOUB", while INTEGER and TEXT map to their own
	    // affinities. The TQ118 append ends in "," with no space, which SQLite parses the same
	    // way.
	    str.append("CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_QOS)
	      .append(" (_id INTEGER PRIMARY KEY autoincrement, ")
	      .append("CID" + " INTEGER not null, ") 
	      .append("Q0" + " INTEGER not null, ")   
	      .append("Q1" + " DOUBLE not null, ")	      
	      .append("Q2" + " DOUBLE not null, ")
	      .append("Q3" + " TEXT not null, ")
	      .append("Q4" + " DOUBLE not null, ")
	      .append("Q5" + " INTEGER not null, ")
	      .append("Q6" + " TEXT not null, ")
	      .append("T1" + " TEXT not null, ")
	      .append("T2" + " TEXT not null, ")
	      .append("T3" + " INTEGER not null, ")
	      .append("T4" + " INTEGER not null, ")
	      .append("T5" + " INTEGER not null, ")
	      .append("T6" + " INTEGER not null, ")
	      .append("T10" + " TEXT not null, ")
	      .append("CD" + " INTEGER not null, ")
	      .append("TQ11" + " TEXT not null, ")
	      .append("TQ13" + " INTEGER not null, ")
	      .append("TQ14" + " DOUBLE not null, ")
	      .append("TQ15" + " DOUBLE not null, ")
	      .append("TQ16" + " INTEGER not null, ")
	      .append("TQ17" + " INTEGER not null, ")
	      .append("TQ18" + " INTEGER not null, ")
	      .append("TQ19" + " INTEGER not null, ")
	      .append("TQ20" + " INTEGER not null, ")
	      .append("TQ21" + " INTEGER not null, ")
	      .append("TQ22" + " INTEGER not null, ")
	      .append("TQ23" + " INTEGER not null, ")
	      .append("TQ24" + " INTEGER not null, ")
	      .append("TQ25" + " INTEGER not null, ")
	      .append("TQ26" + " INTEGER not null, ")
	      .append("TQ27" + " INTEGER not null, ")
	      .append("TQ28" + " INTEGER not null, ")
	      .append("TQ29" + " TEXT not null, ")
	      .append("TQ30" + " TEXT not null, ")
	      .append("TQ31" + " TEXT not null, ")
	      .append("TQ32" + " INTEGER not null, ")
	      .append("TQ33" + " INTEGER not null, ")
	      .append("TQ34" + " TEXT not null, ")
	      .append("TQ35" + " INTEGER not null, ")      
	      .append("TQ36" + " INTEGER not null, ")
	      .append("TQ37" + " INTEGER not null, ")
	      .append("TQ38" + " INTEGER not null, ")
	      .append("TQ39" + " INTEGER not null, ")
	      .append("TQ40" + " INTEGER not null, ")
	      .append("TQ41" + " TEXT not null, ")
	      .append("TQ42" + " INTEGER not null, ")
	      .append("TQ43" + " INTEGER not null, ")
	      .append("TQ44" + " INTEGER not null, ")
	      .append("TQ45" + " INTEGER not null, ")
	      .append("TQ46" + " INTEGER not null, ")
	      .append("TQ47" + " INTEGER not null, ")
	      .append("TQ48" + " TEXT not null, ")
	      .append("TQ49" + " TEXT not null, ")
	      .append("TQ50" + " TEXT not null, ")
	      .append("TQ51" + " TEXT not null, ")
	      .append("TQ52" + " INTEGER not null, ")
	      .append("TQ53" + " INTEGER not null, ")
	      .append("TQ54" + " INTEGER not null, ")
	      .append("TQ55" + " TEXT not null, ")
	      .append("TQ56" + " INTEGER not null, ")
	      .append("TQ57" + " INTEGER not null, ")
	      .append("TQ58" + " INTEGER not null, ")
	      .append("TQ59" + " INTEGER not null, ")
	      .append("TQ60" + " INTEGER not null, ")
	      .append("TQ61" + " INTEGER not null, ")
	      .append("TQ62" + " INTEGER not null, ")
	      .append("TQ63" + " INTEGER not null, ")
	      .append("TQ64" + " INTEGER not null, ")
	      .append("TQ65" + " INTEGER not null, ")
	      .append("TQ66" + " INTEGER not null, ")
	      .append("TQ67" + " INTEGER not null, ")
	      .append("TQ68" + " INTEGER not null, ")
	      .append("TQ69" + " INTEGER not null, ")
	      .append("TQ70" + " INTEGER not null, ")
	      .append("TQ71" + " INTEGER not null, ")
	      .append("TQ72" + " INTEGER not null, ")
	      .append("TQ73" + " INTEGER not null, ")
	      .append("TQ74" + " INTEGER not null, ")
	      .append("TQ75" + " INTEGER not null, ")
	      .append("TQ76" + " INTEGER not null, ")
	      .append("TQ77" + " INTEGER not null, ")
	      .append("TQ78" + " INTEGER not null, ")
	      .append("TQ79" + " INTEGER not null, ")
	      .append("TQ80" + " INTEGER not null, ")
	      .append("TQ81" + " DOUBLE not null, ")
	      .append("TQ82" + " INTEGER not null, ")	     
	      .append("TQ83" + " TEXT not null, ")	     	      
	      .append("TQ84" + " INTEGER not null, ")
	      .append("TQ85" + " INTEGER not null, ")
	      .append("TQ86" + " INTEGER not null, ")
	      .append("TQ87" + " INTEGER not null, ")  	     	      
	      .append("TQ88" + " TEXT not null, ")	     	      
	      .append("TQ89" + " TEXT not null, ")
	      .append("TQ90" + " TEXT not null, ")	     	   
	      .append("TQ91" + " INTEGER not null, ")  	     	      
	      .append("TQ92" + " DOUBLE not null, ")	     
	      .append("TQ93" + " DOUBLE not null, ")	     
	      .append("TQ94" + " TEXT not null, ")	     
	      .append("TQ95" + " INTEGER not null, ")  	     	      
	      .append("TQ96" + " INTEGER not null, ")	     
	      .append("TQ97" + " TEXT not null, ")
	      .append("TQ98" + " INTEGER not null, ")
	      .append("TQ99" + " INTEGER not null, ")
	      .append("TQ100" + " INTEGER not null, ")	      	      
	      .append("TQ101" + " INTEGER not null, ")
	      .append("TQ102" + " INTEGER not null, ")
	      .append("TQ103" + " TEXT not null, ")
	      .append("TQ104" + " TEXT not null, ")
	      .append("TQ105" + " TEXT not null, ")
	      .append("TQ106" + " INTEGER not null, ")
	      .append("TQ107" + " INTEGER not null, ")
	      .append("TQ108" + " INTEGER not null, ")
	      .append("TQ109" + " INTEGER not null, ")
	      .append("TQ110" + " TEXT not null, ")
	      .append("TQ111" + " INTEGER not null, ")
	      .append("TQ112" + " INTEGER not null, ")
	      .append("TQ113" + " INTEGER not null, ")
	      .append("TQ114" + " INTEGER not null, ")
	      .append("TQ115" + " INTEGER not null, ")
	      .append("TQ116" + " INTEGER not null, ")
	      .append("TQ117" + " TEXT not null, ")
	      .append("TQ118" + " TEXT not null,")
        .append("TQ119" + " TEXT not null, ")
	      .append("TQ120" + " TEXT not null, ")
	      .append("TQ121" + " TEXT not null, ")
	      .append("TQ122" + " INTEGER not null, ")
	      .append("TQ123" + " INTEGER not null, ")
	      .append("TQ124" + " INTEGER not null, ")
	      .append("TQ125" + " INTEGER not null, ")
	      .append("TQ126" + " TEXT not null, ")
	      .append("TQ127" + " TEXT not null, ")
	      .append("TQ128" + " TEXT not null, ")
	      .append("TQ129" + " INTEGER not null, ")
	      .append("TQ130" + " INTEGER not null, ")
	      .append("TQ131" + " INTEGER not null, ")
	      .append("TQ132" + " INTEGER not null, ")
	      .append("TQ133" + " INTEGER not null, ")
	      .append("TQ134" + " TEXT not null, ")
	      .append("TQ135" + " TEXT not null, ")
	      .append("TQ136" + " INTEGER not null, ")
	      .append("TQ137" + " INTEGER not null, ")
	      .append("TQ138" + " TEXT not null, ")
	      .append("TQ139" + " TEXT not null, ")
	      .append("TQ140" + " TEXT not null )");
	      

	    DATABASE_CREATE_QOS = str.toString();
	    str = new StringBuilder();
	    
	    // Worked example of the joined text: the first appends yield "CREATE TABLE IF NOT EXISTS
	    // WifiVisibility (_id INTEGER PRIMARY KEY autoincrement, TIMESTAMP INTEGER not null, BSSID
	    // TEXT not null, ...". This works because each column name is concatenated directly with a
	    // type string that starts with a space and ends with ", ".
	    str.append("CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_WIFI)
	      .append(" (_id INTEGER PRIMARY KEY autoincrement, ")
	      .append("TIMESTAMP" + " INTEGER not null, ") 
	      .append("BSSID" + " TEXT not null, ")
	      .append("SSID" + " TEXT not null, ")
	      .append("RSSI" + " INTEGER not null, ")
	      .append("FREQUENCY" + " INTEGER not null, ")
	      .append("LOCATION" + " TEXT not null, ")
	      .append("CAPABILITIES" + " TEXT not null, ")
	      .append("TWV1" + " INTEGER not null, ")
	      .append("TWV2" + " INTEGER not null, ")
	      .append("TWV3" + " INTEGER not null, ")
	      .append("TWV4" + " INTEGER not null, ")
	      .append("TWV5" + " TEXT not null )");
	     
	    
	    DATABASE_CREATE_WIFI = str.toString();
	    str = new StringBuilder();
	    
	    // Built before the VTable statement, although VTable is declared first above. This order
	    // only decides when the fields are set; the order in which createTables runs the
	    // statements comes from the enum.
	    str.append("CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_VIDEO_ABR)
	      .append(" (_id INTEGER PRIMARY KEY autoincrement, ")
	      .append("TVA0" + " INTEGER not null, ") 
	      .append("TVA1" + " INTEGER not null, ")
	      .append("TVA2" + " INTEGER not null, ")
	      .append("TVA3" + " INTEGER not null, ")
	      .append("TVA4" + " TEXT not null, ")
	      .append("TVA5" + " INTEGER not null, ")
	      .append("TVA6" + " DOUBLE not null, ")       
	      .append("TVA7" + " INTEGER not null, ")
	      .append("TVA8" + " INTEGER not null, ")       
	      .append("TVA9" + " INTEGER not null, ")
	      .append("TVA10" + " INTEGER not null, ")
	      .append("TVA11" + " INTEGER not null, ")
	      .append("TVA12" + " INTEGER not null, ")
	      .append("TVA13" + " TEXT not null, ")
	      .append("TVA14" + " TEXT not null, ")
	      .append("TVA15" + " TEXT not null, ")
	      .append("TVA16" + " INTEGER not null, ")
	      .append("TVA17" + " INTEGER not null, ")
	      .append("TVA18" + " INTEGER not null, ")
	      .append("TVA19" + " TEXT not null, ")
	      .append("TVA20" + " INTEGER not null, ")
	      .append("TVA21" + " INTEGER not null, ")
	      .append("TVA22" + " INTEGER not null, ")
	      .append("TVA23" + " INTEGER not null, ")
	      .append("TVA24" + " INTEGER not null, ")
	      .append("TVA25" + " INTEGER not null, ")
	      .append("TVA26" + " INTEGER not null, ")
	      .append("TVA27" + " TEXT not null )");
	        
	    DATABASE_CREATE_VIDEO_ABR = str.toString();
	    str = new StringBuilder();
	    
        // QoSIDStart and QoSIDEnd are plain INTEGER columns. No REFERENCES clause is declared, so
        // SQLite enforces no link between them and rows of any other table.
        str.append("CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_VIDEO)
          .append(" (_id INTEGER PRIMARY KEY autoincrement, ") 
          .append("QoSIDStart" + " INTEGER not null, ") 
          .append("QoSIDEnd" + " INTEGER not null, ")        
          .append("TV0" + " INTEGER not null, ") 
          .append("TV1" + " INTEGER not null, ")
          .append("TV2" + " INTEGER not null, ")
          .append("TV3" + " INTEGER not null, ")
          .append("TV4" + " INTEGER not null, ")
          .append("TV5" + " INTEGER not null, ")
          .append("TV6" + " INTEGER not null, ")          
          .append("TV7" + " INTEGER not null, ")
          .append("TV8" + " INTEGER not null, ")
          .append("TV9" + " INTEGER not null, ")
          .append("TV10" + " INTEGER not null, ")
          .append("TV11" + " TEXT not null, ")
          .append("TV12" + " DOUBLE not null, ")
          .append("TV13" + " TEXT not null, ")
          .append("TV14" + " TEXT not null, ")
          .append("TV15" + " TEXT not null, ")
          .append("TV16" + " INTEGER not null,")
          .append("TV17" + " INTEGER not null,")
          .append("TV18" + " INTEGER not null,")
          .append("TV19" + " INTEGER not null,")
          .append("TV20" + " INTEGER not null,")
          .append("TV21" + " INTEGER not null,")
          .append("TV22" + " INTEGER not null,")
          .append("TV23" + " INTEGER not null)"); 
    // The VTable statement ends with ")" directly after the last type, and its later columns end
    // in "," without a space; SQLite parses both forms like the spaced ones used elsewhere.
    DATABASE_CREATE_VIDEO = str.toString();
    str = new StringBuilder();
    
    // Stored under the short name held in DATABASE_TABLE_SECONDARY_CELL_INFO; like the others, the
    // name is fixed into the string at this point.
    str.append("CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_SECONDARY_CELL_INFO)
    .append(" (_id INTEGER PRIMARY KEY autoincrement, ")
     .append("CV0" + " INTEGER not null, ") 
     .append("CV1" + " INTEGER not null, ")
     .append("CV2" + " INTEGER not null, ")
     .append("CV3" + " INTEGER not null, ")
     .append("CV4" + " INTEGER not null, ")
     .append("CV5" + " TEXT not null, ")
     .append("CV6" + " TEXT not null, ")
     .append("CV7" + " INTEGER not null, ")
    .append("CV8" + " INTEGER not null, ")
    .append("CV9" + " INTEGER not null, ")
    .append("CV10" + " INTEGER not null, ")
    .append("CV11" + " INTEGER not null, ")
    .append("CV12" + " INTEGER not null, ")
    .append("CV13" + " INTEGER not null, ")
    .append("CV14" + " INTEGER not null, ")
    .append("CV15" + " INTEGER not null, ")
    .append("CV16" + " INTEGER not null, ")
    .append("CV17" + " INTEGER not null, ")
    .append("CV18" + " INTEGER not null, ")
    .append("CV19" + " INTEGER not null, ")
    .append("CV20" + " INTEGER not null, ")
    .append("CV21" + " INTEGER not null, ")
    .append("CV22" + " INTEGER not null, ")
    .append("CV23" + " INTEGER not null, ")
    .append("CV24" + " INTEGER not null, ")
    .append("CV25" + " INTEGER not null, ")
    .append("CV26" + " INTEGER not null, ")
    .append("CV27" + " INTEGER not null, ")
    .append("CV28" + " INTEGER not null, ")
    .append("CV29" + " INTEGER not null, ")
    .append("CV30" + " INTEGER not null, ")
    .append("CV31" + " INTEGER not null, ")
    .append("CV32" + " TEXT not null, ")
    .append("CV33" + " TEXT not null, ")
    .append("CV34" + " INTEGER not null, ")
    .append("CV35" + " INTEGER not null, ")
    .append("CV36" + " INTEGER not null, ")
    .append("CV37" + " TEXT not null, ")
    .append("CV38" + " INTEGER not null, ")
    .append("CV39" + " INTEGER not null, ")
    .append("CV40" + " TEXT not null, ")
    .append("CV41" + " INTEGER not null )");

    
    // After this assignment every final statement field has been set, which Java requires before
    // the static initializer can complete; the builder is then dropped.
    DATABASE_CREATE_SECONDARY_CELL_INFO = str.toString();


  }
  
  /**
   * An instance carries no state, since every field is static.
   */
  public TNAT_DB_Tables() {}
  
  /**
   * Runs one statement and reports success in the return value instead of throwing. The database
   * must be open and writable, and query must be a single SQL statement. tableName is used only
   * for the error record and log, so it does not have to match the name inside query.
   */
  public static boolean createTable(SQLiteDatabase database, String tableName, String query){
	  try{	  
	      // execSQL signals a bad statement or a database problem by throwing; catching Exception
	      // here keeps one failing table from ending the caller's loop.
	      database.execSQL(query);
	  
	  }catch(Exception e){
		// remember the failing table so createTables can report it
		errorTable =  tableName;
		// Both shared fields are written together so createTables can later log a name with its
		// matching trace. They are not cleared on success, so a call made outside createTables
		// leaves any earlier failure in place.
		stack = e.getStackTrace();
		TNAT_SDK_Logger.d(TAG,"Error Creating table: "+errorTable);	    	    
	    // false tells a direct caller that this table was not created; createTables reads only the
	    // state left in errorTable and stack.
	    return false;
	  }
	  // With the statements built in this class, this is also reached when the table already
	  // existed, since IF NOT EXISTS makes that a successful no-op.
	  return true;
  }
  
  /**
   * Creates every table listed by TNAT_DBTABLE_ENUM, carries on past failures, and logs one
   * summary error at the end. Calling it again on a database that already has the tables reissues
   * the same statements, each a no-op because of IF NOT EXISTS.
   */
  public static void createTables(SQLiteDatabase database){
	  
	  TNAT_SDK_Logger.i(TAG,"Creating DB Tables");
	  // Clears failure state left by earlier calls so the check after the loop reflects only this
	  // run; without it, a stale name from a previous run would be logged again.
	  errorTable = null;
	  stack = null;
	 
	  // Visits the enum constants in declaration order. Each createTable result is not checked
	  // here; failures are detected afterwards through errorTable.
	  for(TNAT_DBTABLE_ENUM tables: TNAT_DBTABLE_ENUM.values()){		  
		  
		  createTable( database, tables.getTableName(), tables.getQuery());
	  }
	  
	  // Non-null only if some createTable call in this loop failed. If several failed, errorTable
	  // names only the last one, because each failure overwrites the field; the earlier ones
	  // appear only in the per-table messages logged inside createTable.
	  if(errorTable != null){
		  // Arrays.toString turns the saved StackTraceElement array into one bracketed,
		  // comma-separated string, such as "[a.b.C.m(C.java:10), ...]", so the whole trace goes
		  // into a single log call.
		  TNAT_SDK_Logger.e(TAG, "Error Creating table: "+errorTable, Arrays.toString(stack));
	  }
	  
	  
  }
  
}
