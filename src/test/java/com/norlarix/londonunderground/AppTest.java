/*
 * Helpers that drive the app through its real screens under Robolectric: starting Main, picking
 * stations, searching and reading the lists shown. Each new screen is followed by taking the
 * intent the previous screen started and building that activity from it. Global is static and
 * survives between tests in one process, so resetGlobal puts back the fields the tests touch
 * before every test. Work posted to the main looper runs when idle is called, so helpers call idle
 * after actions that post work.
 */
package com.norlarix.londonunderground;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Runs the app as a user would: Global's static state is set back to its first values before each test. */
abstract class AppTest {

    @Before
    public void resetGlobal() {
        Global.sname = Global.dname = Global.sstn = Global.dstn = "";
        Global.sline.clear();
        Global.dline.clear();
        Global.line = Global.lineDetailsCallingActivity = Global.webservice = Global.spinner = "";
        Global.stnlineslist = new ArrayList<>();
        Global.vialist.clear();
        Global.linenames.clear();
        Global.stations.clear();
        Global.lassoLoop.clear();
        Global.linesAll.clear();
        Global.linesExcluded.clear();
        Global.lineinclusion.clear();
        Global.linefiltration.clear();
        Global.routesLines.clear();
        Global.routesLinesExcl.clear();
        Global.stationMap = null;
        Global.sortByStops = "Y";
        Global.sortByChanges = "N";
        Global.limit = 20;
        Global.toggleVibration = Global.toggleToast = "ON";
        Global.toggleEnhStationSearch = "S";
        Global.toastFilterOnce = Global.ignoreSunset = "";
        Global.tooltip = 1;
        // Night mode is reset as well, so a test that picks the dark theme does not carry it into
        // the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    static void idle() {
        // Runs everything queued on the main looper, such as the spinner selection callbacks,
        // before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Main startMain() {
        // setup() takes Main through create, start, resume and visible, so its pickers are filled
        // when this returns.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // This way the next start() call finds the intent the test's own action sent, not the one
        // from startup.
        shadowOf(main).clearNextStartedActivities(); // the location permission request
        return main;
    }

    /** Picks a station in one of Main's spinners, as a tap on it would. */
    static void pick(Main main, boolean source, String name) {
        // getPosition gives -1 for a name the adapter lacks. The test then fails here with that
        // name, not later with a wrong selection.
        int position = main.spinneradapter.getPosition(name);
        if (position < 0) throw new AssertionError("not in the picker: " + name);
        (source ? main.sourspinner : main.destspinner).setSelection(position);
        idle();
    }

    /** Starts the activity that the given one asked for last. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed once, and the next call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
        }
        // Building the activity from the same intent gives the new screen the extras and flags the
        // app sent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** The rows of a list screen's adapter. */
    @SuppressWarnings("unchecked")
    static List<HashMap<String, String>> rows(ListView list) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        // Reads the adapter rather than the drawn rows, so rows outside the visible area are
        // counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((HashMap<String, String>) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** The position of the first row whose key holds the value. */
    static int indexOf(ListView list, String key, String value) {
        List<HashMap<String, String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Calling equals on value tolerates rows that lack the key, but value itself must not
            // be null.
            if (value.equals(rows.get(i).get(key))) return i;
        }
        throw new AssertionError("no row with " + key + " " + value);
    }

    /** The names in a LineDetails list, header and closing blank row left out. */
    static List<String> names(LineDetails lineDetails) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : rows(lineDetails.findViewById(R.id.lineDetails))) {
            // Station rows carry an "stn" key, while the header and the closing blank row do not,
            // which is how those two are left out.
            if (row.containsKey("stn")) names.add(row.get("name"));
        }
        return names;
    }

    /** Taps a station in a LineDetails list and opens its StationDetails. */
    static StationDetails stationDetails(LineDetails line, String name) {
        ListView list = line.findViewById(R.id.lineDetails);
        // A null view and an id of 0 still reach the list's item click listener at that position,
        // as a tap would.
        list.performItemClick(null, indexOf(list, "name", name), 0);
        return next(line, StationDetails.class);
    }

    static ActivityController<RouteList> searching(Main main, String from, String to) {
        pick(main, true, from);
        pick(main, false, to);
        // Called with a null view, as the search reads the picked stations from Global and not
        // from the button.
        main.searchButton(null);
        return start(main, RouteList.class);
    }

    static RouteList search(Main main, String from, String to) {
        return searching(main, from, to).get();
    }

    /** The routes that RouteList shows, one line each: "line from>to, line from>to | changes stops". */
    static List<String> routes(RouteList routeList) {
        // In each row, key "2" is the from column, "3" the to column and "6" the leg's line code.
        // A "From" row is the header and is skipped. A "Route" row starts a new route, a row with
        // a line code adds a leg, and a "Changes" row ends the route with both counts. For
        // example, Route 1, then c1 Oxford Circus Bank, then Changes: 0 / Stops: 5 gives "c1
        // Oxford Circus>Bank | Changes: 0 Stops: 5".
        List<String> routes = new ArrayList<>();
        StringBuilder route = null;
        for (HashMap<String, String> row : rows(routeList.findViewById(R.id.listRoutes))) {
            if (row.get("2").equals("From")) continue;
            if (row.get("2").startsWith("Route")) {
                route = new StringBuilder();
            } else if (!row.get("6").isEmpty()) {
                route.append(route.length() == 0 ? "" : ", ").append(row.get("6")).append(' ')
                        .append(row.get("2")).append('>').append(row.get("3"));
            } else if (row.get("2").startsWith("Changes")) {
                routes.add(route + " | " + row.get("2") + " " + row.get("3"));
            }
        }
        return routes;
    }
}
