/*
 * Lists the routes found between the chosen start and destination stations and lets the user open
 * one route's stations. onCreate loads the route rows from the database once. Each onStart then
 * drops rows that use an excluded line, rebuilds the adapter and restores the scroll position, so
 * changes made in the filter screens show on return. Tapping a row records the line, station range
 * and direction in Global, asks the database for the line's stations, then starts LineDetails.
 */
package com.norlarix.londonunderground;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class RouteList extends AppCompatActivity {

    DBOps db = new DBOps(this);
    private final Context myContext = this;

    /**
     * Filled once in onCreate and kept unfiltered, so each onStart can filter it again from
     * scratch.
     */
    ArrayList<HashMap<String, String>> routeRows = new ArrayList<>();
    ArrayList<HashMap<String, String>> inplaceFilteredList = new ArrayList<>();
    /**
     * Saved when a route is tapped, so the list reopens at the same place after coming back from
     * LineDetails.
     */
    int topScrollPos;
    Vibrator Vib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_list);
        Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Check for crashers and back off if present
        if (Global.sstn.equals("") || Global.dstn.equals("")) {
            Log.i(getClass().getSimpleName(), "Global.sstn/dstn are empty, closing RouteList activity to avoid crashes");
            finish();
            return;
        }

        // Create database and route tables if neccessary
        try {
            // A failed open is only printed, and the table creation and search below still run.
            db.openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        // Route tables are created before the search and the database is closed straight after, so
        // the list works from memory from here on.
        db.createEmptyRoutetables();
        routeRows = db.searchRoutes();
        db.close();

        if (Global.toggleToast.equals("ON")) {
            String text = String.format(getResources().getString(R.string.RLShowingToast), Global.counter, Global.sname, Global.dname);
            Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
        }

        // Update the activity name/title
        String title = String.format(getResources().getString(R.string.RLTitle), Global.sname, Global.dname);

        setTitle(title);

        // Get the list view
        final ListView list = findViewById(R.id.listRoutes);

        // Add clicker event to a list
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                topScrollPos = list.getFirstVisiblePosition();
                HashMap<String, String> myHashMap = (HashMap<String, String>) list.getItemAtPosition(position);

                // Read before the position check below, so every tapped row needs a "6" key or the
                // equals call throws.
                Global.line = myHashMap.get("6");

                // Check that the bit between the heading and the top isn't touched
                if (position > 0 && !Global.line.equals("")) {
                    if (Global.toggleVibration.equals("ON")) Vib.vibrate(50);

                    // Check that the from/to stations are correct direction
                    String stnfrom = myHashMap.get("4");
                    String stnto = myHashMap.get("5");
                    // Both station numbers must parse as integers. The smaller number always goes
                    // into stnrf: with "4" = "12" and "5" = "7", stnrf becomes "7", stnrt becomes
                    // "12" and ascdesc becomes "DESC". The names read below from "2" and "3" are
                    // not swapped.
                    int stnfromi = Integer.parseInt(stnfrom);
                    if (Integer.parseInt(stnto) > stnfromi) {
                        Global.stnrf = stnfrom;
                        Global.stnrt = stnto;
                        Global.ascdesc = "ASC";
                    } else {
                        Global.stnrf = stnto;
                        Global.stnrt = stnfrom;
                        Global.ascdesc = "DESC";
                    }

                    Global.stnrfnam = myHashMap.get("2");
                    Global.stnrtnam = myHashMap.get("3");

                    try {
                        db.openDataBase();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }

                    // Launch the details activity
                    Global.lineDetailsCallingActivity = "RouteList";
                    // A fresh list is set just before the database call, because LineDetails
                    // closes itself when it finds this list empty.
                    Global.stnlineslist = new ArrayList<>();
                    db.lineDetails();
                    db.close();
                    Intent viewLine = new Intent(myContext, LineDetails.class);
                    startActivity(viewLine);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ListView list = findViewById(R.id.listRoutes);

        // if the list exists apply excluded lines then create the adapter from the final list
        if (Global.routesLinesExcl != null && Global.routesLinesExcl.size() > 0) {
            inplaceFilteredList = new ArrayList<>();
            int ll = routeRows.size();

            for (int l = 0; l < ll; l++) {
                HashMap<String, String> myHashMap = routeRows.get(l);
                String routeLines = myHashMap.get("rL");
                int m = Global.routesLinesExcl.size();
                String inc = "";

                for (int p = 0; p < m; p++) {
                    String excludedLine = Global.routesLinesExcl.get(p);

                    if (routeLines != null && routeLines.contains(excludedLine)) {
                        inc = "X";
                    }
                }
                if (!inc.equals("X")) {
                    inplaceFilteredList.add(myHashMap);
                }
            }
        } else {
            // Shares the same list object as routeRows rather than a copy.
            inplaceFilteredList = routeRows;
        }
        // Set before the adapter is constructed, so it is already in place when the adapter is
        // built.
        Global.SpAdapterCallingActivity = "RouteList";
        list.setAdapter(new SpAdapter(
                this,
                inplaceFilteredList,
                R.layout.listrows,
                new String[]{"1", "2", "3"},
                new int[]{R.id.line, R.id.fnam, R.id.tnam}
        ));

        // Restore the scroll position
        list.setSelection(topScrollPos);

        // Refresh menu's icons
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Show trigger icons as geared if we have a list of filtered lines
        MenuItem item = menu.findItem(R.id.filterLin);

        // The two icons follow separate lists: Global.linesExcluded drives the gear icon and
        // Global.routesLinesExcl drives the filter icon.
        if (Global.linesExcluded != null && Global.linesExcluded.size() > 0) {
            item.setIcon(R.drawable.geared);
        } else {
            item.setIcon(R.drawable.gear);
        }
        MenuItem item1 = menu.findItem(R.id.filterRoutesLin);

        if (Global.routesLinesExcl != null && Global.routesLinesExcl.size() > 0) {
            item1.setIcon(R.drawable.filtered);
        } else {
            item1.setIcon(R.drawable.filter);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);

                return true;
            case R.id.filterLin:
                // Both filter screens receive the same calling-activity marker; they differ only
                // in which activity is started.
                Global.FilterLineCallingActivity = "RouteList";
                Intent filterLines = new Intent(this, FilterLines.class);
                startActivity(filterLines);

                return true;
            case R.id.filterRoutesLin:
                Global.FilterLineCallingActivity = "RouteList";
                Intent filterInPlaceLines = new Intent(this, InPlaceFilterLines.class);
                startActivity(filterInPlaceLines);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database in case a tap's open was never matched by a close.
        if (db != null) db.close();
    }
}
