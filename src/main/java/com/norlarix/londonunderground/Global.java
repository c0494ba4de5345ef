/*
 * Keeps the app's state in static fields that every screen reads and writes directly. A value set
 * on one screen is therefore seen by the next without being passed along. The fields live as long
 * as the process, and a new process starts again from the values written here. For the same reason
 * the tests call AppTest.resetGlobal before each case, so that every case starts alike.
 */
package com.norlarix.londonunderground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static state shared by the screens: the chosen stations, the line lists, the settings and the
 * search options. Strings start empty rather than null, since the screens call equals on them.
 */
public class Global {

	public static int log = 0;

	// Source ("s") and destination ("d") station: name, number, lines, coordinates, zone, map pixel
	public static String sname = "", sstn = "", slat = "", slon = "", szone = "", sx = "", sy = "";
	public static String dname = "", dstn = "", dlat = "", dlon = "", dzone = "", dx = "", dy = "";
	/**
	 * Lists are created once here. resetGlobal clears them in place, so code holding a reference
	 * sees the cleared list.
	 */
	public static List<String> sline = new ArrayList<>();
	public static List<String> dline = new ArrayList<>();
	public static int sspinnerpos = 0, dspinnerpos = 0;
	// "S" or "D": the side a station query or picker works for
	public static String spinner = "";
	// Map pixel positions handed to the static map in Service
	public static String tmpsx = "", tmpsy = "", tmpdx = "", tmpdy = "";

	public static String line = "", linenam = "", railline = "", ascdesc = "ASC";
	public static String stnrf = "", stnrt = "", stnrfnam = "", stnrtnam = "";
	public static String station = "";
	/**
	 * The one shared map that starts null, so a reader has to check for null before using it.
	 */
	public static HashMap<String, String> stationMap = null;
	public static HashMap<String, String> linemap = new HashMap<>();
	public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<>();
	public static ArrayList<HashMap<String, String>> vialist = new ArrayList<>();
	public static ArrayList<HashMap<String, String>> linenames = new ArrayList<>();
	public static ArrayList<String> stations = new ArrayList<>();
	public static List<String> lassoLoop = new ArrayList<>();

	public static List<String> linesAll = new ArrayList<>();
	/**
	 * Codes of the lines switched off. FilterLines' save stores them, and FilterTest expects a
	 * fresh start to read them back from the lines table.
	 */
	public static List<String> linesExcluded = new ArrayList<>();
	public static HashMap<String, String> shortnameMap = new HashMap<>();
	/**
	 * Rows carry at least line, linename, branch and include, the keys FilterLines shows.
	 * InPlaceFilterLines copies the used lines' rows into linefiltration, setting include and an
	 * empty changed mark on each copy.
	 */
	public static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<>();
	public static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<>();
	/**
	 * routesLines holds the codes of the lines the routes found use. routesLinesExcl holds those
	 * unticked in InPlaceFilterLines, whose routes RouteList hides.
	 */
	public static List<String> routesLines = new ArrayList<>();
	public static List<String> routesLinesExcl = new ArrayList<>();

	public static String lineDetailsCallingActivity = "";
	public static String SpAdapterCallingActivity = "";
	/**
	 * Only "RouteList" sends FilterLines' save back to RouteList; any other value, the empty start
	 * value included, goes to Main.
	 */
	public static String FilterLineCallingActivity = "";
	public static String webservice = "";

	/**
	 * Yes or no settings are kept as "Y" and "N" strings, not booleans. A limit of 20 is also what
	 * resetGlobal restores.
	 */
	public static String sortByStops = "Y", sortByChanges = "N";
	public static int limit = 20;
	public static String counter = "";
	public static String nearbystation = "";
	public static double lastKnownLat, lastKnownLon;

	public static String toggleVibration = "ON", toggleToast = "ON", toggleEnhStationSearch = "S";
	public static String toastFilterOnce = "";
	public static String ignoreSunset = "";
	/**
	 * The tooltip value grows by one on each Main start: MainTest finds it at 3 after two starts
	 * from 1.
	 */
	public static int tooltip = 1, maxtips = 20;
}
