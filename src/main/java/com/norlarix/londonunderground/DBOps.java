/*
 * Keeps a prepackaged SQLite database of stations, lines and line-to-line connections, copied from
 * the app assets on first run or after a version rise, and runs the app's station, route, line and
 * settings queries against it. createDataBase must run before openDataBase, and openDataBase must
 * run before any query method, because every query goes through the DB handle that it opens. Route
 * search depends on shared state: spinnerStationSelect fills the chosen stations' lines in Global,
 * lineDetails loads Global.vialist, and createEmptyRoutetables makes the temporary tables that
 * searchRoutes fills. While a search runs, the counter, dupCheck and routeLines fields carry state
 * between directRoute, indirectRoute and the two insert helpers.
 */
package com.norlarix.londonunderground;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The SQLiteOpenHelper side only creates or replaces the database file; queries use the separate
 * DB handle from openDataBase, not the helper's own getWritableDatabase handle.
 */
public  class DBOps extends SQLiteOpenHelper{

	
	/**
	 * Used to open the asset, resolve the database path, delete the file on upgrade and read
	 * localized strings for route rows.
	 */
	private final Context myContext;

	// Database Version
	private static int DB_VERSION = 1;

	/* name of Database */
	private static String DB_NAME = "london7";   
	/**
	 * The starting value is not relied on: checkDataBase, copyDataBase and openDataBase each
	 * overwrite it with the path that the context reports before using it.
	 */
	private static String DB_PATH = "/data/data/com.norlarix.londonunderground/databases/";
	/**
	 * Scratch row that is reused while building routeRows; every row gets the keys "1" to "6" plus
	 * "rL", with blanks where a column is unused.
	 */
	HashMap<String, String> map;
	/**
	 * Result list for searchRoutes, replaced by a new list on each call.
	 */
	ArrayList<HashMap<String, String>> routeRows ;
	/**
	 * Display name of the line for the direct route being built, read from the lines table in
	 * directRoute.
	 */
	String dirlinnam = "";
	/**
	 * Source-side and destination-side lines for the current indirectRoute call; searchRoutes sets
	 * both before each call.
	 */
	String fline = "";
	String tline = "";
	String flinnam = "";
	String tlinnam = "";
	/**
	 * Line shared by both endpoints; searchRoutes sets it before each directRoute call.
	 */
	String dirline = "";
	String constnname = "";
	String constn = "";
	/**
	 * Positions of the source and destination stations on dirline, written by directRoute;
	 * indirectRoute uses locals of the same names instead.
	 */
	String sstnr  = "";
	String dstnr = "";
	/**
	 * Endpoint names shown in route legs; they start as the chosen station names and are replaced
	 * by a via name when Global.vialist has one for that station and line.
	 */
	String sname = "";
	String dname = "";
	/**
	 * During generation it numbers each accepted route, and its value also gates the two-change
	 * search; searchRoutes then resets it and reuses it to number the displayed routes.
	 */
	int counter = 0;
	/**
	 * Totals for the route being built, written to routelist by updateRouteListHeader.
	 */
	int stops = 0;
	int changes = 0;
	/**
	 * Keys of routes already accepted, used to reject repeats. Direct routes use the line's first
	 * letter, one-change routes use the two first letters plus the interchange, and two-change
	 * routes use letter, interchange, letter, interchange, letter. Because only first letters are
	 * kept, two lines starting with the same letter give the same key. Keys build up over the life
	 * of this object, and no method here clears them.
	 */
	List<String> dupCheck =  new ArrayList<String>();
	/**
	 * Comma list of the lines of the route being built. updateRouteListDet prepends to it and
	 * updateRouteListHeader stores it and clears it, so a route with legs on c then n becomes
	 * "n,c,".
	 */
	String routeLines = "";
	


	/** 
	 * Database object
	 */
	private SQLiteDatabase DB;
	
	/**
	 * Only registers the name and version with the helper; nothing is opened or copied until
	 * createDataBase and openDataBase are called.
	 */
	public DBOps(Context context) {
		super(context, DB_NAME, null, DB_VERSION);		

		this.myContext = context;
		


	}
	/**
	 * Left empty because the schema and data come from the asset copy; on first run createDataBase
	 * only uses this to create a file that copyDataBase then overwrites.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Runs inside getWritableDatabase when DB_VERSION is higher than the file's stored version. It
	 * deletes the whole file, including the userparams settings table, and copies the asset in its
	 * place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(this.getClass().getSimpleName(), "Inside OnUpgrade");
		myContext.deleteDatabase(DB_NAME);
		Log.i(this.getClass().getSimpleName(), "Existing Database Deleted");
		try {       		
			Log.i(DBOps.class.getName(),"Upgrading database from version " + oldVersion + " to "+ newVersion);
			

			Log.i(this.getClass().getSimpleName(), "Copy Database Method called from onUpgrade");
			copyDataBase();

		} catch (IOException e) {

			// The IOException is rethrown as an unchecked Error, so callers of onUpgrade are not
			// forced to handle it.
			throw new Error("Error copying database");

		} 		
	}


	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * @throws IOException 
	 */
	public void createDataBase() throws IOException
	{

		// True when an existing file opens read-only; this decides between letting the helper
		// check the version and making the file from the asset.
		boolean dbExist;    	  	

		Log.i(this.getClass().getSimpleName(), "Check if DB already exists");
		dbExist = checkDataBase();

		if(dbExist){
			Log.i(this.getClass().getSimpleName(), "DB Already exists");

			// Opening through the helper compares stored and current versions, which is the only
			// way onUpgrade gets triggered here.
			Log.i(this.getClass().getSimpleName(),"Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
			// This is invoked to call onUpgrade
			this.getWritableDatabase();
		}
		else{			
			Log.i(this.getClass().getSimpleName(), "DB Does not Exist, to be created");
			Log.i(this.getClass().getSimpleName(),"Get Writable Database being called to create empty DB file");
			// The helper creates the file and database directory, and close releases its handle
			// before copyDataBase writes over the same path.
			this.getWritableDatabase();
			close();

			try {
				Log.i(this.getClass().getSimpleName(), "Copy Database being called from createDB");
				copyDataBase();
			} 
			catch (IOException e) 
			{
				throw new Error("Error copying database");
			}
		}

	}

	/**
	 * Check if the database already exists.  
	 * @return true or false
	 */
	private boolean checkDataBase()
	{		

		// The path is taken from the context so it matches the location that the helper and
		// openDataBase use.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

		SQLiteDatabase checkDB = null;
		try
		{    		
			// Opening fails with SQLiteException when the file is missing or not a readable
			// database, and both cases count as "does not exist".
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e)
		{
			//database does't exist yet.
		}

		if (checkDB != null){
			checkDB.close();
		}

		return checkDB != null;
	}

	/**
	 * Copies your own database to application folder on the system. Can be used to update DB.
	 * */
	private void copyDataBase() throws IOException
	{
		// Streams the asset named DB_NAME byte for byte over the database file in 1024-byte
		// chunks, replacing whatever was there.
		Log.i(this.getClass().getSimpleName(), "Inside copyDatabase");
		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);


		// Path to the just created empty database
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

		//Open the empty the database as the output stream
		OutputStream myOutput = new FileOutputStream(DB_PATH);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;                
		// read returns -1 at end of stream, which ends the loop; each chunk writes only the length
		// actually read.
		while ((length = myInput.read(buffer))>0){

			myOutput.write(buffer, 0, length);

		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

		Log.i(this.getClass().getSimpleName(), "Copy Database completed");
	}


	/**
	 * Opens a read-write handle separate from the helper. Temporary tables made later by route
	 * search and nearby search belong to this connection and disappear when it closes.
	 */
	public void openDataBase() throws SQLException
	{		
		Log.i(this.getClass().getSimpleName(), "Inside openDatabse DB being opened");
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

		DB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		Log.i(this.getClass().getSimpleName(), "DB opened");
	}

	/**
	 * Closes this class's own handle first and then the helper's, so both connections to the file
	 * are released.
	 */
	@Override
	public synchronized void close() 
	{
		Log.i(this.getClass().getSimpleName(), "Inside close, DB being closed");
		if(DB != null){
			DB.close();
		}
		super.close();
		Log.i(this.getClass().getSimpleName(), "Database Closed");
	}
	


		
	// Selects station details based on station name
	public  void spinnerStationSelect( ) 
	{							
		// Global.spinner picks the endpoint: "S" reads and writes the source fields and "D" the
		// destination fields; any other value writes nothing. With no station of that exact name,
		// every field stays "" and the line list stays empty, and these blanks are still written
		// back.
		List<String> line =  new ArrayList<String>();
		String stn = "";
		String lat = "";
		String lon = "";
		String zone = "";
		String x = "";
		String y = "";
		String stname = "";
		if (Global.spinner.equals("S")){
			stname = Global.sname;
		}
		if (Global.spinner.equals("D")){
			stname = Global.dname;
		}		
		String sqlstring = "SELECT * FROM stations where name = ?";
		
		// Only the first matching row is read, so a duplicate station name uses the first row
		// returned.
		Cursor cursor = DB.rawQuery(sqlstring, new String[] { String.valueOf(stname) });
		if (cursor != null){			
			if(cursor.moveToFirst()) {				
				stn = cursor.getString(cursor.getColumnIndex("stn"));
				lat = cursor.getString(cursor.getColumnIndex("latitude"));
				lon = cursor.getString(cursor.getColumnIndex("longitude"));
				zone = cursor.getString(cursor.getColumnIndex("zone"));
				x = cursor.getString(cursor.getColumnIndex("x"));
				y = cursor.getString(cursor.getColumnIndex("y"));
				// Each line name in Global.linesAll is also a stations column that holds the
				// station's position on that line, or "" when the station is not on it. If column
				// c holds "12" and column n holds "", only c is kept, and lines in linesExcluded
				// are dropped as well.
				int linesAllSize = Global.linesAll.size();
				 for(int linesIndex = 0; linesIndex < linesAllSize; linesIndex++){
					 String linesVal = Global.linesAll.get(linesIndex);
					 String linePosition = cursor.getString(cursor.getColumnIndex(linesVal));
					 if (!linePosition.equals("") && !Global.linesExcluded.contains(linesVal)){
						 line.add(linesVal);
					 }
				 }	
								
			}				
			cursor.close();
		}				
		
		if (Global.spinner.equals("S")){
			Global.sstn = stn;
			Global.sline = line;
			Global.slat = lat;
			Global.slon = lon;
			Global.szone = zone;
			Global.sx = x;
			Global.sy = y;
		}
		if (Global.spinner.equals("D")){
			Global.dstn = stn;
			Global.dline = line;
			Global.dlat = lat;
			Global.dlon = lon;
			Global.dzone = zone;
			Global.dx = x;
			Global.dy = y;
		}						
	}
	
	/**
	 * Searches routes between Global.sstn and Global.dstn. It finds direct routes on shared lines,
	 * then one- and two-change routes for every pair of different lines, and stores them in the
	 * temporary routelist and routelistdet tables. It then reads back the best Global.limit routes
	 * as display rows. It needs createEmptyRoutetables, Global.vialist and both
	 * spinnerStationSelect calls to have run on this connection.
	 */
	public ArrayList<HashMap<String, String>> searchRoutes(){
		String sortSql = "";
		routeRows = new ArrayList<HashMap<String, String>>();
		map = new HashMap<String, String>();
		List<String> slines = new ArrayList<String>();
		List<String> dlines = new ArrayList<String>();
		Global.routesLines = new ArrayList<String>();
		Global.routesLinesExcl = new ArrayList<String>();		
		Global.linefiltration = new ArrayList<>();		
		int scount = 0;
		int dcount = 0;			
		// A null line list leaves an empty list with a count of 0, so no route loop runs for that
		// side.
		if (Global.sline != null){
			slines = Global.sline;
			scount = slines.size();
		}
		if (Global.dline != null){
			dlines = Global.dline;
			dcount = dlines.size();
		}
		
		String excludedLines = Global.linesExcluded.toString();		
		
		if (excludedLines != null && !excludedLines.equals("")){
			// Turns the list's toString into a SQL IN list. "[b, c]" becomes "('b, c')", then
			// "('b',' c')", then "('b','c')" once spaces are dropped. An empty list "[]" becomes
			// "('')".
			excludedLines = excludedLines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
		}
		else{
			excludedLines = "(' ')";
		}								
		String srclines = slines.toString();
		
		if (srclines != null && !srclines.equals("")){
			srclines = srclines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
		}
		else{
			srclines = "(' ')";
		}	
		
		// fconnections keeps connections that leave any source line, and tconnections keeps
		// connections that arrive on any destination line, with excluded lines removed from both
		// ends. indirectRoute joins the two tables to find two-change routes.
		String createTempTable = "CREATE TEMPORARY TABLE fconnections AS SELECT * FROM connections WHERE fline in " + srclines 
				+ " AND fline NOT IN " + excludedLines + " AND tline NOT IN " + excludedLines;
	
		DB.execSQL(createTempTable);
		String dstlines = dlines.toString();
		if (dstlines != null && !dstlines.equals("")){
			dstlines = dstlines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
		}
		else{
			dstlines = "(' ')";
		}			
		createTempTable = "CREATE TEMPORARY TABLE tconnections AS SELECT * FROM connections WHERE tline in " +
				dstlines + " AND fline NOT IN " + excludedLines + " AND tline NOT IN " + excludedLines;  
		DB.execSQL(createTempTable);
		dirline = "";
		// Each line common to both endpoints gives one directRoute call. Source lines [c, d] with
		// destination lines [d, n] call it once, with d.
		for (int s = 0; s < scount; s++){
			if (slines.get(s) != null && !slines.get(s).equals("")){
				for (int d = 0; d < dcount; d++){
					if (dlines.get(d) != null && !dlines.get(d).equals("")){
						if (slines.get(s).equals(dlines.get(d))){							
							dirline = slines.get(s);
							if (Global.log==1){
								Log.i(this.getClass().getSimpleName(), "line: " + dirline);
							}
							directRoute();
						}
					}
				}
			}
		}								 
		// Each ordered pair of different lines gives one indirectRoute call. With [c, d] and [d,
		// n] the pairs are (c,d), (c,n) and (d,n); the pair (d,d) is skipped because it was
		// handled as direct.
		for (int s = 0; s < scount; s++){
			if (slines.get(s) != null && !slines.get(s).equals("")){
				for (int d = 0; d < dcount; d++){
					if (dlines.get(d) != null && !dlines.get(d).equals("")){
						fline = "";
						tline = "";
						if (!slines.get(s).equals(dlines.get(d))){							
							fline = slines.get(s);
							tline = dlines.get(d);	
							if (Global.log ==1){
								Log.i(this.getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline);
							}
							indirectRoute();
						}
					}
				}
			}
		}		
		// Header row with localized column titles, placed before any route.
		map = new HashMap<String, String>();
		map.put("1", myContext.getResources().getString(R.string.sRline));
		map.put("2", myContext.getResources().getString(R.string.sRfrom));
		map.put("3", myContext.getResources().getString(R.string.sRto));
		map.put("4", "");
		map.put("5", "");
		map.put("6", "");
		map.put("rL", "");
		routeRows.add(map);

		// Generation has finished, so counter now restarts and numbers the routes as displayed,
		// from 1.
		counter = 0;
		// The columns are untyped and the values were inserted as quoted text, so CAST is needed
		// for numeric order; as text, "10" would sort before "9". If both flags are "Y", the
		// changes ordering wins because it is assigned last.
		if (Global.sortByStops.equals("Y")){ 
			sortSql = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT " + Global.limit; 
		}
		if (Global.sortByChanges.equals("Y")){ 
			sortSql = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT " + Global.limit; 
		}	
		if (Global.log==1){
			Log.i(this.getClass().getSimpleName(), "Start read Routes from Temp table");
		}
		Cursor cursor = DB.rawQuery(sortSql, null);
		
		if (cursor != null){
			// Each route adds a title row, one row per leg, a changes-and-stops row and a blank
			// row, and all of them carry the route's line list in "rL".
			while(cursor.moveToNext()){
				counter++;
				String counterX =  cursor.getString(cursor.getColumnIndex("counter"));
				String changesX = cursor.getString(cursor.getColumnIndex("changes"));
				String stopsX = cursor.getString(cursor.getColumnIndex("stops"));
				String routeLinesX =  cursor.getString(cursor.getColumnIndex("routeLines"));
				// These locals hide the fields of the same names, so the display loop does not
				// change the generation totals.
				int changes = Integer.parseInt(changesX);
				int stops = Integer.parseInt(stopsX);
				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", String.format(myContext.getResources().getString(R.string.sRCounter), counter));
				map.put("3", "");
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", routeLinesX);
				routeRows.add(map);
				// Legs are matched by the generation-time route number stored in routelist, not by
				// the display number.
				String sqlstring = "SELECT * FROM routelistdet WHERE counter = '" + counterX + "'";
					Cursor cursor2 = DB.rawQuery(sqlstring, null);
					if (cursor2 != null){
						while(cursor2.moveToNext()){
							String linnam =  cursor2.getString(cursor2.getColumnIndex("linnam"));
							String sname =  cursor2.getString(cursor2.getColumnIndex("sname"));
							String dname =  cursor2.getString(cursor2.getColumnIndex("dname"));
							String sstnr =  cursor2.getString(cursor2.getColumnIndex("sstnr"));
							String dstnr =  cursor2.getString(cursor2.getColumnIndex("dstnr"));
							String line =  cursor2.getString(cursor2.getColumnIndex("line"));
							map = new HashMap<String, String>();
							map.put("1", linnam);
							map.put("2", sname);
							map.put("3", dname);
							map.put("4", sstnr);
							map.put("5", dstnr);
							map.put("6", line);
							map.put("rL", routeLinesX);
							routeRows.add(map);
							
							}
					cursor2.close();
					}
					
				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", String.format(myContext.getResources().getString(R.string.sRChanges), changes));
				map.put("3", String.format(myContext.getResources().getString(R.string.sRStops), stops));
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", routeLinesX);
				routeRows.add(map);
				
				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", "");
				map.put("3", "");
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", routeLinesX);
				routeRows.add(map);
			}
			cursor.close();
	}
		if (Global.log==1){
			Log.i(this.getClass().getSimpleName(), "End of reading Routes from Temp table");
		}
		
		// Stores the number of routes actually displayed, which is at most Global.limit.
		Global.counter = Integer.toString(counter);

		return routeRows;
	}
	
	/**
	 * Finds one-change routes from fline to tline through the connections table, then two-change
	 * routes through a middle line using the fconnections/tconnections join. Each candidate
	 * interchange passes through direction, leg-length, one-way and duplicate checks before its
	 * legs and header are inserted.
	 */
	private void indirectRoute(){
		if (Global.log==1){
			Log.i(this.getClass().getSimpleName(), "Start Indirect Route class");
		}
		// Station numbers plus 1000; for example, "245" gives "1245". An interchange equal to
		// either of these is rejected in the same way as the endpoints themselves.
		int sv = Integer.parseInt(Global.sstn) + 1000;
		int dv = Integer.parseInt(Global.dstn) + 1000;
		String sstnr = Integer.toString(sv);
		String dstnr = Integer.toString(dv);		
		// A single query reads both endpoints. The source's positions on fline and tline and the
		// destination's positions on both lines are kept, and any of them is "" when that station
		// is not on that line.
		String sqlstring = "SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";
		String sflinenr = "";
		String stlinenr = "";
		String dtlinenr = "";
		String dflinenr = "";
		
		Cursor cursor = DB.rawQuery(sqlstring, null);			
		if (cursor != null){	
			while(cursor.moveToNext()) {															
				String stn =  cursor.getString(cursor.getColumnIndex("stn"));
				if (stn.equals(Global.sstn)){
					sflinenr = cursor.getString(cursor.getColumnIndex(fline));
					stlinenr = cursor.getString(cursor.getColumnIndex(tline));
				}
				if (stn.equals(Global.dstn)){
					dtlinenr = cursor.getString(cursor.getColumnIndex(tline));
					dflinenr = cursor.getString(cursor.getColumnIndex(fline));
				}
			}
			cursor.close();
		}
		
		String flinnam = "";
		String tlinnam = "";
		// Display names of both lines, matched by line code.
		sqlstring = "SELECT * FROM lines where line = '" + fline 
				+ "' or line = '" + tline + "'";
		Cursor cursor2 = DB.rawQuery(sqlstring, null);
		if (cursor2 != null){
			while(cursor2.moveToNext()) {
				String line =  cursor2.getString(cursor2.getColumnIndex("line"));
				if (line.equals(fline)){
					flinnam = cursor2.getString(cursor2.getColumnIndex("name"));
				}
				if (line.equals(tline)){
					tlinnam = cursor2.getString(cursor2.getColumnIndex("name"));
				}
			}				
			cursor2.close();
		}		

		if (Global.log==1){
			Log.i(this.getClass().getSimpleName(), "Reading One Change Connection");
		}

		String excludedLines = Global.linesExcluded.toString();
		if (excludedLines != null && !excludedLines.equals("")){
			excludedLines = excludedLines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
		}
		else{
			excludedLines = "(' ')";
		}		
		
		// Each connection row from fline to tline names one candidate interchange station, constn.
		sqlstring = "SELECT * FROM connections where fline = '" + fline 
				+ "' AND tline ='" + tline + "'" + " AND fline NOT IN " + excludedLines +
				" AND tline NOT IN " + excludedLines;
		
		
		Cursor cursor3 = DB.rawQuery(sqlstring, null);
		if (cursor3 != null){
			String stopName2 = "";
			String fnrA = "";
			String tnrA = "";
			String constn = "";

			while(cursor3.moveToNext()) {

				constn = cursor3.getString(cursor3.getColumnIndex("constn"));
												
				// An interchange at either endpoint, or at either endpoint's +1000 number, is not
				// a real change and is skipped.
				if (!constn.equals(Global.sstn) 
						&& !constn.equals(Global.dstn)
						&& !constn.equals(sstnr)
						&& !constn.equals(dstnr)){															

					// Reads the interchange's name and its positions on fline (fnrA) and tline
					// (tnrA).
					sqlstring = "SELECT * FROM stations where stn = '" + constn + "'";
					cursor = DB.rawQuery(sqlstring, null);
					if(cursor != null){
						if(cursor.moveToFirst()){
							stopName2 =  cursor.getString(cursor.getColumnIndex("name"));
							fnrA = cursor.getString(cursor.getColumnIndex(fline));
							tnrA = cursor.getString(cursor.getColumnIndex(tline));
						}
						cursor.close();
					}


					// Check if Direction is correct when orientation to starting and end points

					if (!dflinenr.equals("")){
						// Applies only when the destination also lies on fline, and skips the
						// route when the destination's position is strictly between the source and
						// the interchange. With source 3, interchange 10 and destination 7, the
						// route passes the destination on the first leg.
						int siFline = Integer.parseInt(sflinenr);
						int diFline = Integer.parseInt(dflinenr);
						int fnrAI = Integer.parseInt(fnrA);			
						if ((diFline > siFline) && (diFline < fnrAI) || (diFline > fnrAI) && (diFline < siFline )){	
							if (Global.log==1){
								Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
							}
							continue;
						}
					}
					// Applies only when the source also lies on tline, and skips the route when
					// the source's position is strictly between the interchange and the
					// destination. With interchange 2, destination 9 and source 5, the second leg
					// would pass back through the start.
					if (!stlinenr.equals("")){
						int siTline = Integer.parseInt(stlinenr);
						int diTline = Integer.parseInt(dtlinenr);
						int tnrAI = Integer.parseInt(tnrA);	
						if ((siTline > tnrAI) && (siTline < diTline) || (siTline > diTline) && (siTline < tnrAI )){	
							if (Global.log==1){
								Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
							}
							continue;												
						}
					}

					// Both legs must move at least one stop. If the source already sits at the
					// interchange position on fline, or the interchange equals the destination
					// position on tline, no route is added.
					if (!sflinenr.equals(fnrA) && !dtlinenr.equals(tnrA)){
						// "z" lines are only travelled in ascending order

						if (fline.substring(0, 1).equals("z") && (Integer.parseInt(sflinenr) > Integer.parseInt(fnrA))){
							if (Global.log==1){
								Log.i(this.getClass().getSimpleName(), "Skip 1D: " + fline + " - " + sflinenr + " - " + fnrA);
							}
							continue; 
						}	
						if (tline.substring(0, 1).equals("z") && (Integer.parseInt(tnrA) > Integer.parseInt(dtlinenr))){
							if (Global.log==1){
								Log.i(this.getClass().getSimpleName(), "Skip 1D: " + tline + " - " + tnrA + " - " + dtlinenr);
							}
							continue; 
						}	

						// The key uses only the lines' first letters plus the interchange number,
						// so the same change made between two branches with the same letters
						// counts once.
						if (dupCheck.contains(fline.substring(0, 1) + tline.substring(0, 1) + constn)){	
							if (Global.log==1){
								Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + constn);
							}
							continue;
						}	
						dupCheck.add(fline.substring(0, 1) + tline.substring(0, 1) + constn);
						// A new route number is taken only after every check has passed, and both
						// legs and the header are stored under it.
						counter += 1;
						changes = 0;
						stops = 0;
						sname = Global.sname;
						dname = Global.dname;
						// Swaps in via names for the endpoints when vialist has an entry for that
						// station on the leg's line; the loop stops once both have been found.
						int loopcount = Global.vialist.size(); 	
						int loopcounter = 0; 
						for (int i = 0; i <  loopcount; i++){
							HashMap<String, String> map = Global.vialist.get(i);	
							String istn = map.get("stn");
							String iline = map.get("line");
							if (istn.equals(Global.sstn) && iline.equals(fline)){
								sname = map.get("vianame");
								loopcounter += 1;
							}
							if (istn.equals(Global.dstn) && iline.equals(tline)){
								dname = map.get("vianame");
								loopcounter += 1;												
							}
							if (loopcounter == 2){
								break;
							}
						}
						
						// First leg, from the source to the interchange on fline.
						updateRouteListDet(Integer.toString(counter), flinnam, sname, stopName2, sflinenr, fnrA, fline);
						if (Global.log==1){
							Log.i(this.getClass().getSimpleName(),"InDir " + Integer.toString(counter) + "', '" + flinnam + "', '" + sname + "', '" + stopName2 + "', '" + sflinenr + "', '" + fnrA + "', '" + fline );
						}
						// changes counts interchanges: 1 here and 2 in the two-change path.
						changes += 1;
						loopcounter = 0;

						loopcount = Global.vialist.size(); 				
						// For the second leg, the interchange name may be a different via name on
						// tline.
						for (int i = 0; i <  loopcount; i++){
							HashMap<String, String> map = Global.vialist.get(i);	
							String istn = map.get("stn");
							String iline = map.get("line");							
							if (istn.equals(constn) && iline.equals(tline)){
								stopName2 = map.get("vianame");
								break;
							}
						}						
						updateRouteListDet(Integer.toString(counter), tlinnam, stopName2, dname, tnrA, dtlinenr, tline);
						if (Global.log==1){
							Log.i(this.getClass().getSimpleName(),"InDir " + Integer.toString(counter) + "', '" + tlinnam + "', '" + stopName2 + "', '" + dname + "', '" + tnrA + "', '" + dtlinenr + "', '" + tline );
						}


						// Stops are the absolute position differences summed over the legs. Source
						// 3 to interchange 10 gives 7, and interchange 4 to destination 1 gives 3,
						// so the total is 10.
						stops = Math.abs(Integer.parseInt(sflinenr) - Integer.parseInt(fnrA))
								+ Math.abs(Integer.parseInt(tnrA) - Integer.parseInt(dtlinenr));					
						// Inserts the route header together with the collected routeLines, which
						// also clears routeLines for the next route.
						updateRouteListHeader(Integer.toString(counter), changes, stops);
					}				
				}
				else{
					// Skip, connection is same as source or destination
					if (Global.log==1){
						Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + constn);
					}
				}
			}
			cursor3.close();
		}				
		else{
			if (Global.log==1){
				Log.i(this.getClass().getSimpleName(), "No One Change Connection found");
			}			
		}

		// counter holds all routes accepted so far in this search, across every direct and
		// indirect call. With a limit of 20 and 20 routes already found, the two-change search is
		// skipped; with a limit of 30 it always runs.
		if (Global.limit > 20 || counter < 20){
			if (Global.log==1){
				Log.i(this.getClass().getSimpleName(), "Reading Two Change Connections");
			}
			// Pairs a connection leaving fline (into middle line ftline) with a connection leaving
			// that same middle line into tline. The two interchanges are fconstn, from fline to
			// the middle line, and tconstn, from the middle line to tline.
			String selectconn2 = "SELECT f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', "
					+ "t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' FROM fconnections AS f " 
					+ "JOIN tconnections AS t "
					+ "ON f.tline = t.fline " 
					+ "WHERE ffline = '" 	+ fline + "' AND " + "ttline = '" + tline + "'";
		
			Cursor cursor4 = DB.rawQuery(selectconn2, null);		
			String stopName2 = "";
			String fnrA = "";
			String tnrA = "";					
			if (cursor4 != null){	
				String stopName3 = "";
				String fnrB = "";
				String tnrB = "";
				String snrseg = "";
				String dnrseg = "";
				String lnam2 = "";				
				while(cursor4.moveToNext()) {

					String constn1 =  cursor4.getString(cursor4.getColumnIndex("fconstn"));
					String fline2 =  cursor4.getString(cursor4.getColumnIndex("ftline"));
					String constn2 =  cursor4.getString(cursor4.getColumnIndex("tconstn"));


					// Display name of the middle line, used for the middle leg.
					sqlstring = "SELECT * FROM lines where line = '" + fline2 + "'";
					cursor2 = DB.rawQuery(sqlstring, null);			
					if (cursor2 != null){														
						if(cursor2.moveToFirst()) {														
							lnam2 =  cursor2.getString(cursor2.getColumnIndex("name"));												
						}				
						cursor2.close();
					}
					// +1000 numbers of both interchanges, compared below in the same way as the
					// endpoints.
					int c1 = Integer.parseInt(constn1) + 1000;
					int c2 = Integer.parseInt(constn2) + 1000;

					String sstnr2 = Integer.toString(c1);
					String dstnr2 = Integer.toString(c2);					
					// Rejects candidates where either interchange sits at an endpoint or its +1000
					// number, or where the two interchanges coincide directly or through a +1000
					// number. Surviving candidates must also pass the direction checks, keep every
					// leg at least one stop long, respect the z-line order and be new to dupCheck.
					if (!constn1.equals(Global.sstn)				
							&& !constn1.equals(Global.dstn)
							&& !constn1.equals(sstnr)
							&& !constn1.equals(dstnr)		
							&& !constn2.equals(Global.sstn)				
							&& !constn2.equals(Global.dstn)
							&& !constn2.equals(sstnr)
							&& !constn2.equals(dstnr)
							&& !constn1.equals(constn2)							
							&& !constn1.equals(dstnr2)
							&& !sstnr2.equals(constn2)
							&& !sstnr2.equals(dstnr2)){							
						
						// One query reads four stations: the positions of interchange 1 on fline
						// and the middle line, of interchange 2 on the middle line and tline, and
						// of the source and destination on the middle line.
						sqlstring = "SELECT * FROM stations where stn = '" + constn1 + "' OR stn = '" + constn2 +
								"' OR stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";

						cursor = DB.rawQuery(sqlstring, null);
						if(cursor != null){
							while(cursor.moveToNext()){
								String stn =  cursor.getString(cursor.getColumnIndex("stn"));
								if (stn.equals(constn1)){
									stopName2 =  cursor.getString(cursor.getColumnIndex("name"));
									fnrA = cursor.getString(cursor.getColumnIndex(fline));
									tnrA = cursor.getString(cursor.getColumnIndex(fline2));
								}

								if (stn.equals(constn2)){
									stopName3 =  cursor.getString(cursor.getColumnIndex("name"));
									fnrB = cursor.getString(cursor.getColumnIndex(fline2));
									tnrB = cursor.getString(cursor.getColumnIndex(tline));
								}
								if (stn.equals(Global.sstn)){
									snrseg =  cursor.getString(cursor.getColumnIndex(fline2));
								}
								if (stn.equals(Global.dstn)){
									dnrseg =  cursor.getString(cursor.getColumnIndex(fline2));
								}				
							}
							cursor.close();
						}
								
						// Same first-leg check as the one-change case: the route is skipped when
						// the destination on fline lies between the source and interchange 1.
						if (!dflinenr.equals("")){
							int siFline = Integer.parseInt(sflinenr);
							int diFline = Integer.parseInt(dflinenr);
							int fnrAI = Integer.parseInt(fnrA);
							if ((diFline > siFline) && (diFline < fnrAI) || (diFline > fnrAI) && (diFline < siFline )){	
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(), "Skip: " + flinnam + sname + stopName2 + sflinenr + fnrA + fline);
								}
								continue;
							}
						}
						// Last-leg check, using interchange 2's position on tline (tnrB) as the
						// start of that leg.
						if (!stlinenr.equals("")){
							int siTline = Integer.parseInt(stlinenr);
							int diTline = Integer.parseInt(dtlinenr);
							int tnrAI = Integer.parseInt(tnrB);	
							if ((siTline > tnrAI) && (siTline < diTline) || (siTline > diTline) && (siTline < tnrAI )){	
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(), "Skip: " + tlinnam + stopName3 + dname + tnrB + dtlinenr + tline);
								}
								continue;
							}
						}
						// Applies when the source also lies on the middle line: the route is
						// skipped when the source lies strictly between the two interchanges
						// there. With tnrA 12, fnrB 4 and the source at 8, the middle leg passes
						// through the start.
						if (!snrseg.equals("")){
							int fnrBI = Integer.parseInt(fnrB);
							int snrsegI = Integer.parseInt(snrseg);
							int tnrAI = Integer.parseInt(tnrA);																		

							if ((snrsegI > fnrBI) && (snrsegI < tnrAI) || (snrsegI > tnrAI) && (snrsegI < fnrBI )){		
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(), "Skip: S " + lnam2 + stopName2 + stopName3  + tnrA + fnrB + fline2);
								}
								continue;																	
							}							
						}						
						// Same test for the destination on the middle line.
						if (!dnrseg.equals("")){
							int fnrBI = Integer.parseInt(fnrB);
							int dnrsegI = Integer.parseInt(dnrseg);
							int tnrAI = Integer.parseInt(tnrA);																		

							if ((dnrsegI > fnrBI) && (dnrsegI < tnrAI) || (dnrsegI > tnrAI) && (dnrsegI < fnrBI )){		
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(), "Skip: D " + lnam2 + stopName2 + stopName3  + tnrA + fnrB + fline2);
								}
								continue;																	
							}							
						}		
						// Users shouldn't change trains on same line
						if (!sflinenr.equals(fnrA) && !tnrA.equals(fnrB) && !tnrB.equals(dtlinenr)) {
							// "z" lines are only travelled in ascending order
							if (fline.substring(0, 1).equals("z") && (Integer.parseInt(sflinenr) > Integer.parseInt(fnrA))){	

								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(), "Skip 1D: " + fline + " - " + sflinenr + " - " + fnrA);
								}
								// Only the first matching one-way check logs, because the z checks
								// are an else-if chain.
								continue;
							}
							else if (fline2.substring(0, 1).equals("z") && (Integer.parseInt(tnrA) > Integer.parseInt(fnrB))){									
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(), "Skip 1D: " + fline2 + " - " + tnrA + " - " + fnrB);
								}
								continue;
							}
							else if (tline.substring(0, 1).equals("z") && (Integer.parseInt(tnrB) > Integer.parseInt(dtlinenr))){
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(), "Skip 1D: " + tline + " - " + tnrB + " - " + dtlinenr);
								}
								continue;
							}
							else {
								// Reaching this point means all three legs passed. The key puts
								// the first letter of each line between the two interchange
								// numbers, in travel order.
								if (dupCheck.contains(fline.substring(0, 1) + constn1 + fline2.substring(0, 1) + constn2 + tline.substring(0, 1))){									
									if (Global.log==1){
										Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline  + constn1 + fline2  + constn2 + tline);
									}
									continue;
								}
								dupCheck.add(fline.substring(0, 1) + constn1 + fline2.substring(0, 1) + constn2 + tline.substring(0, 1));
								counter += 1;
								changes = 0;
								stops = 0;
								sname = Global.sname;
								dname = Global.dname;
								int loopcount = Global.vialist.size(); 	
								int loopcounter = 0;
								for (int i = 0; i <  loopcount; i++){
									HashMap<String, String> map = Global.vialist.get(i);	
									String istn = map.get("stn");
									String iline = map.get("line");
									if (istn.equals(Global.sstn) && iline.equals(fline)){
										sname = map.get("vianame");
										loopcounter += 1;
									}
									if (istn.equals(Global.dstn) && iline.equals(tline)){
										dname = map.get("vianame");
										loopcounter += 1;												
									}
									if (loopcounter == 2){
										break;
									}										
								}
								updateRouteListDet(Integer.toString(counter), flinnam, sname, stopName2, sflinenr, fnrA, fline);
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(),"InDir " + Integer.toString(counter) + "', '" + flinnam + "', '" + sname
										+ "', '" + stopName2 + "', '" + sflinenr + "', '" + fnrA + "', '" + fline );
								}
								changes += 1;
								loopcounter = 0;	
								loopcount = Global.vialist.size(); 				
								for (int i = 0; i <  loopcount; i++){
									HashMap<String, String> map = Global.vialist.get(i);	
									String istn = map.get("stn");
									String iline = map.get("line");							
									if (istn.equals(constn1) && iline.equals(fline2)){
										stopName2 = map.get("vianame");
										break;
									}										
								}	
								updateRouteListDet(Integer.toString(counter), lnam2, stopName2, stopName3, tnrA, fnrB, fline2);
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(),"InDir " + Integer.toString(counter) + "', '" + lnam2 + "', '" + stopName2 
										+ "', '" + stopName3 + "', '" + tnrA + "', '" + fnrB + "', '" + fline2 );
								}
								// Two interchanges are recorded for this route.
								changes = changes + 1;
								loopcounter = 0;	
								loopcount = Global.vialist.size(); 				
								for (int i = 0; i <  loopcount; i++){
									HashMap<String, String> map = Global.vialist.get(i);	
									String istn = map.get("stn");
									String iline = map.get("line");							
									if (istn.equals(constn2) && iline.equals(tline)){
										stopName3 = map.get("vianame");
										break;
									}										
								}										

								updateRouteListDet(Integer.toString(counter), tlinnam, stopName3, dname, tnrB, dtlinenr, tline);
								if (Global.log==1){
									Log.i(this.getClass().getSimpleName(),"InDir " + Integer.toString(counter) + "', '" + tlinnam + "', '" + stopName3 
											+ "', '" + dname + "', '" + tnrB + "', '" + dtlinenr + "', '" + tline );
								}			
								// The total is the sum of three legs: source to interchange 1 on
								// fline, interchange 1 to interchange 2 on the middle line, and
								// interchange 2 to the destination on tline.
								stops = Math.abs(Integer.parseInt(sflinenr) - Integer.parseInt(fnrA))
										+ Math.abs(Integer.parseInt(tnrA) - Integer.parseInt(fnrB))
										+ Math.abs(Integer.parseInt(tnrB) - Integer.parseInt(dtlinenr));					
								updateRouteListHeader(Integer.toString(counter), changes, stops);								
							}
						}									
					}
					else{
						// Skip, connection is same as source or destination
						if (Global.log==1){
							Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + "-" + constn1 
									+ "-" + fline2 + "-" + constn2 + "-" + tline);
						}			
					}		
				}							
				cursor4.close();
			}				
		}
		
		if (Global.log==1){
			Log.i(this.getClass().getSimpleName(), "End Indirect Route class");
		}
	}
	
	/**
	 * Stores one leg under the route number. Its line is prepended to routeLines and added to
	 * Global.routesLines once, so for legs c, b, n the list reads "n,b,c,".
	 */
	private void updateRouteListDet(String counter, String linnam, String sname, String dname, String sstnr, String dstnr, String line){
		DB.execSQL("INSERT INTO routelistdet VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { counter, linnam, sname, dname, sstnr, dstnr, line });
		
		routeLines = line + "," + routeLines;
					
		if (!Global.routesLines.contains(line)){
			Global.routesLines.add(line);
		}
	}	
	
	/**
	 * Values are written as quoted text, which is why searchRoutes casts them when sorting.
	 * routeLines is cleared so the next route's legs start a new list, so this must follow a
	 * route's last leg.
	 */
	private void updateRouteListHeader(String counter, int changes, int stops){
		DB.execSQL("INSERT INTO routelist VALUES "
				+ "('" + counter + "', '" + changes + "', '" + stops + "', '" + routeLines + "' )" );
		routeLines = "";
	}	

	/**
	 * Builds the no-change route along dirline. It uses the fields sstnr and dstnr for the two
	 * positions and is skipped on a one-way violation or when a line with the same first letter
	 * has already produced a direct route.
	 */
	private void directRoute(){
		
		if (Global.log==1){
			Log.i(this.getClass().getSimpleName(), "Start Direct Route class");
		}
		// Each endpoint's position is read from the stations column named by dirline.
		String sqlstring = "SELECT * FROM stations where stn = '" + Global.sstn + "'";
		Cursor cursor = DB.rawQuery(sqlstring, null);
		
		if (cursor != null){															
			if(cursor.moveToFirst()) {														
				sstnr =  cursor.getString(cursor.getColumnIndex(dirline));												
			}				
			cursor.close();
		}		
		
		sqlstring = "SELECT * FROM stations where stn = '" + Global.dstn + "'";
		cursor = DB.rawQuery(sqlstring, null);
		if (cursor != null){															
			if(cursor.moveToFirst()) {														
				dstnr =  cursor.getString(cursor.getColumnIndex(dirline));												
			}				
			cursor.close();
		}	
		// A "z" line is rejected when the source position is above the destination; for example,
		// 14 to 9 is skipped.
		if (dirline.substring(0, 1).equals("z") && (Integer.parseInt(sstnr) > Integer.parseInt(dstnr))){	
			if (Global.log==1){
				Log.i(this.getClass().getSimpleName(), "Skip 1D: " + dirline + " - " + sstnr + " - " + dstnr);
			}
			return;
		}		
		if (!dupCheck.contains(dirline.substring(0, 1))){
			dupCheck.add(dirline.substring(0, 1));
		}
		else{
			if (Global.log==1){
				Log.i(this.getClass().getSimpleName(), "Duplicate Direct Route: " + dirline);
			}
			return;
		}						
		// The route number is taken only after both checks have passed.
		counter += 1;
		sqlstring = "SELECT name FROM lines where line = '" + dirline + "'";
		cursor = DB.rawQuery(sqlstring, null);
		
		if (cursor != null){															
			if(cursor.moveToFirst()) {														
			dirlinnam =  cursor.getString(cursor.getColumnIndex("name"));												
			}				
			cursor.close();
		}
		
		// to cater for Via in station name
		sname = Global.sname;
		dname = Global.dname;
		// Uses the via name for either endpoint when vialist has one for this line; the loop stops
		// once both have been found.
		int loopcount = Global.vialist.size(); 	
		int loopcounter = 0;
		for (int i = 0; i <  loopcount; i++){
			HashMap<String, String> map = Global.vialist.get(i);	
			String istn = map.get("stn");
			String iline = map.get("line");
			if (istn.equals(Global.sstn) && iline.equals(dirline)){
				sname = map.get("vianame");
				loopcounter += 1;
			}
			if (istn.equals(Global.dstn) && iline.equals(dirline)){
				dname = map.get("vianame");
				loopcounter += 1;												
			}
			if (loopcounter == 2){
				break;
			}						
		}
		
		updateRouteListDet(Integer.toString(counter), dirlinnam, sname, dname, sstnr, dstnr, dirline);	
		if (Global.log==1){
			Log.i(this.getClass().getSimpleName(),"Dir " + Integer.toString(counter) + "', '" + dirlinnam + "', '" + sname
				+ "', '" + dname + "', '" + sstnr + "', '" + dstnr + "', '" + dirline + "' )" );
		}
		changes = 0;
		stops = 0;
		// Stops are the gap between the two positions with no changes; positions 14 and 9 give 5.
		stops = Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr));			
		updateRouteListHeader(Integer.toString(counter), changes, stops);
		if (Global.log==1){
			Log.i(this.getClass().getSimpleName(), "End Direct Route class");
		}
	}
	
	/**
	 * Fills Global.stnlineslist according to Global.lineDetailsCallingActivity. "Main" lists every
	 * station on Global.line, "RouteList" lists a position range of it, and "MainSpinnerTouch" or
	 * "" lists live stations for the picker. It also loads Global.vialist once. It relies on
	 * Global.linesAll and Global.shortnameMap from fetchLineInclusion.
	 */
	public void lineDetails(){   	
		Global.linemap = new HashMap<String, String>();
		
		// The two line modes first add a title row such as "Name Line (From -> To via Via)". The
		// endpoints are swapped when ascdesc is anything other than "ASC" or "".
		if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")){ 

			String sqlstring = "SELECT a.line AS 'line', a.name AS 'linename', a.shortname AS 'lineshortname', " +
					"a.branfrom AS 'branfrom', b.name AS 'branfromname', a.branto AS 'branto', c.name AS 'brantoname', " +
					"a.branvia AS 'branvia', d.name AS 'branvianame', a.include AS 'include', " +
					"a.lr AS 'lr' FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom " +
					"INNER JOIN stations AS c ON c.stn = a.branto " +
					"LEFT OUTER JOIN stations AS d ON d.stn = a.branvia " +
					"where a.line = '" + Global.line + "'";

			String route = "";
			Cursor cursor = DB.rawQuery(sqlstring, null);	
					
			String fromStn = "";
			String toStn = "";
			String viastn = "";
			String linenam = "";
			String lr = "";
			if (cursor != null){
				if(cursor.moveToFirst()) {
					linenam = cursor.getString(cursor.getColumnIndex("linename"));
					fromStn = cursor.getString(cursor.getColumnIndex("branfromname"));
					toStn = cursor.getString(cursor.getColumnIndex("brantoname"));
					viastn = cursor.getString(cursor.getColumnIndex("branvianame"));
					lr = cursor.getString(cursor.getColumnIndex("lr"));
				}
				cursor.close();
			}
			if (Global.ascdesc.equals("ASC") || Global.ascdesc.equals("")){
				route = fromStn + " -> " + toStn;
			}
			else{
				route = toStn + " -> " + fromStn; 
			}
			if (viastn != null && !viastn.equals("")){
				route += " via " + viastn;
			}
			Global.linenam = linenam;
			Global.railline = lr;
			Global.linemap.put("name", linenam + " Line (" + route + ")");
			Global.linemap.put("lat", "");
			Global.linemap.put("lon", "");
			Global.stnlineslist.add(Global.linemap);
		}

		// Loaded only when missing or empty, and then reused by the route methods and by the via
		// filter below.
		if (Global.vialist == null || Global.vialist.size() <= 0){
			Global.vialist = new ArrayList<HashMap<String, String>>();
			
			String sqlstring = "SELECT a.stn, a.line, a.viastn, b.name AS 'vianame' FROM viastn AS a JOIN stations AS b ON b.stn = a.viastn";
			Cursor cur = DB.rawQuery(sqlstring, null);
			if (cur != null){
				while(cur.moveToNext()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("stn", cur.getString(cur.getColumnIndex("stn")));
					map.put("line", cur.getString(cur.getColumnIndex("line")));
					map.put("viastn", cur.getString(cur.getColumnIndex("viastn")));
					map.put("vianame", cur.getString(cur.getColumnIndex("vianame")));
					Global.vialist.add(map);
				}
				cur.close();
			}
		}	

		// This default query is used only for a mode value not handled below; in that case no
		// station row is added, only the closing blank row.
		String sqlstring = "SELECT * FROM stations ";   
		
		if (Global.lineDetailsCallingActivity.equals("Main")){
			// The line code is quoted as a column name; only stations with a position on that line
			// are kept, in numeric position order.
			sqlstring = "SELECT * FROM stations where \"" + Global.line + "\" <> ''  ORDER BY CAST(\"" + Global.line + "\" AS INTEGER) ";   
		}

		if (Global.lineDetailsCallingActivity.equals("RouteList")){
			// Keeps positions from stnrf to stnrt inclusive; with 3 and 7, positions 3 to 7 are
			// listed, sorted by ascdesc.
			sqlstring = "SELECT * FROM stations WHERE CAST(\"" + Global.line 
					+ "\" AS INTEGER) >= " + Global.stnrf                 
					+ " AND CAST(\"" + Global.line + "\" AS INTEGER) <= "
					+ Global.stnrt + " ORDER BY CAST(\"" + Global.line + "\" AS INTEGER) " + Global.ascdesc;
		}  	
		// Resets the picker list so that "select" is its first entry before the station names are
		// added.
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")|| Global.lineDetailsCallingActivity.equals("")){
			Global.stations.clear();				     
			Global.stations.add("select");
			sqlstring = "SELECT * FROM stations  WHERE CAST (stn AS INTEGER) < 1000 AND live = 'Y' order by name";
		} 
		
		Cursor cursor = DB.rawQuery(sqlstring, null);
		if (cursor != null){
			while(cursor.moveToNext()) {
				Global.linemap = new HashMap<String, String>();
				String stnam = cursor.getString(cursor.getColumnIndex("name"));
				String stn = cursor.getString(cursor.getColumnIndex("stn"));
				// station numbers above 1000 are only listed for lasso loops and "z" lines
				if (!Global.lassoLoop.contains(Global.line)){
					if (Global.line.length() >= 1 && Global.line.substring(0, 1).equals("z")){
					}
					else{
						// stn must parse as an integer. Exactly 1000 is kept, because only numbers
						// above 1000 are dropped.
						if (Integer.parseInt(stn) > 1000){
							continue;
						}
					}
				}
				String stnrs = cursor.getString(cursor.getColumnIndex("stn"));
				// In the line modes, a station that has a via entry for this line is left out of
				// the list.
				if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")){

					int loopcount = Global.vialist.size(); 				
					String found = "";
					for (int i = 0; i <  loopcount; i++){
						HashMap<String, String> map = Global.vialist.get(i);	
						String istn = map.get("stn");
						String iline = map.get("line");							
						if (istn.equals(stnrs) && iline.equals(Global.line)){
							found = "Y";	
							break;
						}							
					}
					if (found.equals("Y")) {
						continue;
					}

				}

				Global.linemap.put("stn", stnrs);						
				Global.linemap.put("name", stnam);
				// lineAsc collects the first letter of every line serving the station. isliveStn
				// becomes "Y" when at least one of those lines is not excluded.
				int scount = Global.linesAll.size();	
				List<String> lineAsc =  new ArrayList<String>();
				 String isliveStn = "";
				 for(int i = 0; i < scount; i++){
					 String key = Global.linesAll.get(i);
					 String keyfig = cursor.getString(cursor.getColumnIndex(key));
					 if (!keyfig.equals("")){
						 lineAsc.add(key.substring(0, 1));
						 if (!Global.linesExcluded.contains(key)){
							isliveStn = "Y";
						 }
					 }
				 }
				// Each letter gets an uppercase key holding the short name with a space on each
				// side, or "" when no line with that letter serves the station; shortnameMap is
				// keyed by the same first letters.
				if (lineAsc.contains("b")){
					Global.linemap.put("B", " " + Global.shortnameMap.get("b") + " ");
				}
				else{
					Global.linemap.put("B", "");
				}
				if (lineAsc.contains("c")){
					Global.linemap.put("C", " " + Global.shortnameMap.get("c") + " ");
				}
				else{
					Global.linemap.put("C", "");
				}				
				if (lineAsc.contains("i")){
					Global.linemap.put("I", " " + Global.shortnameMap.get("i") + " ");
				}
				else{
					Global.linemap.put("I", "");				
				}			
				if (lineAsc.contains("d")){
					Global.linemap.put("D", " " + Global.shortnameMap.get("d") + " ");
				}
				else{
					Global.linemap.put("D", "");				
				}				
				if (lineAsc.contains("h")){
					Global.linemap.put("H", " " + Global.shortnameMap.get("h") + " ");
				}
				else{
					Global.linemap.put("H", "");				
				}						
				if (lineAsc.contains("j")){
					Global.linemap.put("J", " " + Global.shortnameMap.get("j") + " ");
				}
				else{
					Global.linemap.put("J", "");				
				}		
				if (lineAsc.contains("m")){
					Global.linemap.put("M", " " + Global.shortnameMap.get("m") + " ");
				}
				else{
					Global.linemap.put("M", "");				
				}						
				if (lineAsc.contains("n")){
					Global.linemap.put("N", " " + Global.shortnameMap.get("n") + " ");
				}
				else{
					Global.linemap.put("N", "");				
				}						
				if (lineAsc.contains("p")){
					Global.linemap.put("P", " " + Global.shortnameMap.get("p") + " ");
				}
				else{
					Global.linemap.put("P", "");				
				}							
				if (lineAsc.contains("v")){
					Global.linemap.put("V", " " + Global.shortnameMap.get("v") + " ");
				}
				else{
					Global.linemap.put("V", "");				
				}						
				if (lineAsc.contains("w")){
					Global.linemap.put("W", " " + Global.shortnameMap.get("w") + " ");
				}
				else{
					Global.linemap.put("W", "");				
				}	
				if (lineAsc.contains("o")){
					Global.linemap.put("O", " " + Global.shortnameMap.get("o") + " ");
				}
				else{
					Global.linemap.put("O", "");				
				}
				if (lineAsc.contains("l")){
					Global.linemap.put("L", " " + Global.shortnameMap.get("l") + " ");
				}
				else{
					Global.linemap.put("L", "");				
				}					
				if (lineAsc.contains("z")){
					Global.linemap.put("Z", " " + Global.shortnameMap.get("z") + " ");
				}
				else{
					Global.linemap.put("Z", "");				
				}								
				// This key is the digit "1", matching line codes that start with 1.
				if (lineAsc.contains("1")){
					Global.linemap.put("1", " " + Global.shortnameMap.get("1") + " ");
				}
				else{
					Global.linemap.put("1", "");				
				}	
				if (lineAsc.contains("a")){
					Global.linemap.put("A", " " + Global.shortnameMap.get("a") + " ");
				}
				else{
					Global.linemap.put("A", "");				
				}	
				
				if (lineAsc.contains("e")){
					Global.linemap.put("E", " " + Global.shortnameMap.get("e") + " ");
				}
				else{
					Global.linemap.put("E", "");				
				}					
				if (lineAsc.contains("f")){
					Global.linemap.put("F", " " + Global.shortnameMap.get("f") + " ");
				}
				else{
					Global.linemap.put("F", "");				
				}								
				if (lineAsc.contains("g")){
					Global.linemap.put("G", " " + Global.shortnameMap.get("g") + " ");
				}
				else{
					Global.linemap.put("G", "");				
				}			
				if (lineAsc.contains("k")){
					Global.linemap.put("K", " " + Global.shortnameMap.get("k") + " ");
				}
				else{
					Global.linemap.put("K", "");				
				}						
				if (lineAsc.contains("q")){
					Global.linemap.put("Q", " " + Global.shortnameMap.get("q") + " ");
				}
				else{
					Global.linemap.put("Q", "");				
				}			
				if (lineAsc.contains("r")){
					Global.linemap.put("R", " " + Global.shortnameMap.get("r") + " ");
				}
				else{
					Global.linemap.put("R", "");				
				}		
				if (lineAsc.contains("s")){
					Global.linemap.put("S", " " + Global.shortnameMap.get("s") + " ");
				}
				else{
					Global.linemap.put("S", "");				
				}				
				if (lineAsc.contains("t")){
					Global.linemap.put("T", " " + Global.shortnameMap.get("t") + " ");
				}
				else{
					Global.linemap.put("T", "");				
				}						
				if (lineAsc.contains("u")){
					Global.linemap.put("U", " " + Global.shortnameMap.get("u") + " ");
				}
				else{
					Global.linemap.put("U", "");				
				}		
				if (lineAsc.contains("x")){
					Global.linemap.put("X", " " + Global.shortnameMap.get("x") + " ");
				}
				else{
					Global.linemap.put("X", "");				
				}				
				if (lineAsc.contains("y")){
					Global.linemap.put("Y", " " + Global.shortnameMap.get("y") + " ");
				}
				else{
					Global.linemap.put("Y", "");				
				}										
				// Coordinates and the live flag are copied for every listed station, in all modes.
				Global.linemap.put("lat", cursor.getString(cursor.getColumnIndex("latitude")));
				Global.linemap.put("lon", cursor.getString(cursor.getColumnIndex("longitude")));
				Global.linemap.put("xcoord", cursor.getString(cursor.getColumnIndex("x")));
				Global.linemap.put("ycoord", cursor.getString(cursor.getColumnIndex("y")));
				Global.linemap.put("live", cursor.getString(cursor.getColumnIndex("live")));
				if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")){ 
					Global.stnlineslist.add(Global.linemap);
				}
				if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")){
					if (isliveStn.equals("Y")){ // only stations on at least one included line
						Global.stnlineslist.add(Global.linemap);
						Global.stations.add(stnam);
					}
				}				
			}
			// A blank closing row is appended after the list, whatever the mode.
			Global.linemap = new HashMap<String, String>();
			Global.linemap.put("name","");
			Global.linemap.put("lat","");
			Global.linemap.put("lon","");
			Global.stnlineslist.add(Global.linemap);
			cursor.close();
		}
	}  

	
    public void  searchStationNearby(){

		// The table lives on this connection only and holds one score per candidate station.
		DB.execSQL("CREATE TEMPORARY TABLE nearstation (name,diffsum)");

        String sqlstring = "SELECT stn, name, latitude, longitude FROM stations WHERE CAST (stn AS INTEGER) < 1000 AND live = 'Y'";              
		
		Cursor cursor = DB.rawQuery(sqlstring, null);
		if (cursor != null){
			if(cursor.moveToFirst()) {
				do {
					String stationName = cursor.getString(cursor.getColumnIndex("name"));
		            // Only live stations numbered below 1000 that are also in Global.stations are
		            // scored, so the picker list must already be filled.
		            if (Global.stations.contains(stationName)){
		            	double latx = cursor.getDouble(cursor.getColumnIndex("latitude"));
		                double lonx = cursor.getDouble(cursor.getColumnIndex("longitude"));
		                // The score is the sum of absolute latitude and longitude differences in
		                // degrees; differences of 0.01 and 0.02 give 0.03.
		                double diffsum = Math.abs(latx-Global.lastKnownLat) + Math.abs(lonx-Global.lastKnownLon);             	   
		                sqlstring = "INSERT into nearstation"
		                        + "(name,diffsum)" +
		                        " VALUES" +
		                        "(?,?)";
		                // diffsum is bound as a number so that ORDER BY sorts numerically
		                DB.execSQL(sqlstring, new Object[] { stationName, diffsum });     
		            }					
				} while (cursor.moveToNext());				
			}
			cursor.close();
		}       
		// The lowest score wins. If no station was scored, Global.nearbystation keeps its previous
		// value.
		sqlstring = "SELECT * FROM nearstation ORDER by diffsum";              
		cursor = DB.rawQuery(sqlstring, null);
		if (cursor != null){
			if(cursor.moveToFirst()) {
				String stationName = cursor.getString(cursor.getColumnIndex("name"));
				Global.nearbystation = stationName;
			}
			cursor.close();
		}
	}
	
    public void createEmptyRoutetables(){
    	// Untyped columns store whatever is inserted; updateRouteListHeader and updateRouteListDet
    	// depend on the column order given here. Both tables must exist on this connection before
    	// searchRoutes runs.
    	DB.execSQL("CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)");  
    	DB.execSQL("CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)");    			
    }
    
    public void saveUserSettings(){
    	// Settings live in the persistent database under fixed ids, and getUserSettings maps the
    	// same ids back to the same Global fields.
    	DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");
    	// INSERT OR REPLACE overwrites the row with the same primary key, so each setting keeps a
    	// single row.
    	DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (10,'"+ Global.toggleVibration + "')");
    	DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (11,'"+ Global.toggleToast + "')");
    	DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (13,'"+ Global.tooltip + "')");
    	DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (14,'"+ Global.toggleEnhStationSearch + "')");
		
	}
    
    public void getUserSettings(){
    	// Creating the table if missing means the first run reads no rows and the Global defaults
    	// stay in place.
    	DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");    	
    	Cursor cursor = DB.rawQuery("SELECT * FROM userparams", null);
		if (cursor != null){
			if(cursor.moveToFirst()) {
				do {
					if (cursor.getInt(cursor.getColumnIndex("_id"))==10){
						Global.toggleVibration = cursor.getString(cursor.getColumnIndex("value"));
					}
					if (cursor.getInt(cursor.getColumnIndex("_id"))==11){
						Global.toggleToast = cursor.getString(cursor.getColumnIndex("value"));
					}
					if (cursor.getInt(cursor.getColumnIndex("_id"))==13){
						String ts = cursor.getString(cursor.getColumnIndex("value"));
						// The tooltip value is parsed only when non-empty; otherwise
						// Global.tooltip keeps its current value.
						if (ts != null && !ts.equals("")){
							Global.tooltip = Integer.parseInt(ts);
						}
					}	
					if (cursor.getInt(cursor.getColumnIndex("_id"))==14){
						Global.toggleEnhStationSearch = cursor.getString(cursor.getColumnIndex("value"));
					}					
				} while (cursor.moveToNext());
			}
			cursor.close();

		}
    }
    
    /**
     * Returns one entry per first letter of a line code, keeping the name from the first row read
     * for that letter. Lines "d1" and "d2" give a single entry "D".
     */
    public ArrayList<HashMap<String, String>> fetchLines(){
		ArrayList<HashMap<String, String>> lines = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> lin = new HashMap<String, String>();
		List<String> fetchedLines =  new ArrayList<String>();   

		String sqlstring = "SELECT * from lines";       
		Cursor cursor = DB.rawQuery(sqlstring, null);
		if (cursor != null){
			while(cursor.moveToNext()) {
				String line = cursor.getString(cursor.getColumnIndex("line"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String lincode = line.substring(0, 1);

				if (fetchedLines.contains(lincode)){
					continue;
				}
				lin = new HashMap<String, String>();
				// The UK locale keeps upper-casing independent of the device locale.
				lin.put("lincode", lincode.toUpperCase(Locale.UK));
				lin.put("name", name);
				lines.add(lin);
				fetchedLines.add(lincode);
			}
			cursor.close();
		}
		return lines;
	}

	/**
	 * Reads every line with its branch text into Global.lineinclusion, appends each code to
	 * Global.linesAll, and records its short name by first letter (the last row for a letter
	 * wins). It also brings Global.linesExcluded in step with the include column.
	 */
	public void fetchLineInclusion() {
		ArrayList<HashMap<String, String>> lineinc = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> lin = new HashMap<String, String>();

		String sqlstring = "SELECT a.line AS 'line', a.name AS 'linename', a.shortname AS 'lineshortname', " +
				"a.branfrom AS 'branfrom', b.name AS 'branfromname', a.branto AS 'branto', c.name AS 'brantoname', " +
				"a.branvia AS 'branvia', d.name AS 'branvianame', a.include AS 'include', " +
				"a.lr AS 'lr' FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom " +
				"INNER JOIN stations AS c ON c.stn = a.branto " +
				"LEFT OUTER JOIN stations AS d ON d.stn = a.branvia";
		String route = "";
		Cursor cursor = DB.rawQuery(sqlstring, null);
		if (cursor != null){
			String branfromname;
			String brantoname;
			String branvianame;
			while(cursor.moveToNext()) {
				String line = cursor.getString(cursor.getColumnIndex("line"));
				String linename = cursor.getString(cursor.getColumnIndex("linename"));
				branfromname = cursor.getString(cursor.getColumnIndex("branfromname"));
				brantoname = cursor.getString(cursor.getColumnIndex("brantoname"));
				branvianame = cursor.getString(cursor.getColumnIndex("branvianame"));
				String include = cursor.getString(cursor.getColumnIndex("include"));
				String lr = cursor.getString(cursor.getColumnIndex("lr"));
				String lshortname = cursor.getString(cursor.getColumnIndex("lineshortname"));
				route = branfromname + " -> " + brantoname;
				if (branvianame != null && !branvianame.equals("")){
					route += " via " + branvianame;
				}
				lin = new HashMap<String, String>();
				lin.put("line", line);
				lin.put("linename", linename);
				lin.put("branch", route);
				lin.put("include", include);
				lin.put("lr", lr);
				lin.put("changed", "");
				lineinc.add(lin);
				Global.linesAll.add(line);
				Global.shortnameMap.put(line.substring(0, 1), lshortname);
				// Only "OFF" and "ON" change the excluded list; any other include value leaves it
				// as it is.
				if (include.equals("OFF") && !Global.linesExcluded.contains(line)){
					Global.linesExcluded.add(line);	
				}
				if (include.equals("ON") && Global.linesExcluded.contains(line)){
					Global.linesExcluded.remove(line);	
				}		
			}
			cursor.close();
		}
		Global.lineinclusion = lineinc;
    }
    
    public void updateLineInclusion(){ 	// writes changed line inclusions to the lines table
    	if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
			int lineInclusionCount = Global.lineinclusion.size();
			for (int i = 0; i < lineInclusionCount; i++){			        	            
				HashMap<String, String> mapx = Global.lineinclusion.get(i);
				// Only entries marked "Y" are written; the mark is then cleared so a repeated call
				// does not write them again.
				if (mapx.get("changed").equals("Y")){
					String line = mapx.get("line"); 						
					String include = mapx.get("include"); 	
            		String sqlString = "UPDATE lines SET include = '" + include + "' WHERE line = '" + line + "'";
					DB.execSQL(sqlString);
					mapx.put("changed","");
				}
			}
		}    	
    }
    
}
