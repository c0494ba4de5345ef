/*
 * Shows a list of stations taken from Global.stnlineslist, in one of two modes chosen by
 * Global.lineDetailsCallingActivity. From "RouteList" or "Main" it shows a coloured header with
 * the line name, and tapping a station opens StationDetails. From "MainSpinnerTouch" it shows a
 * filter box instead, and tapping a station stores its name in Global.sname or Global.dname and
 * closes. In either mode a long press opens the row's coordinates in a map app. The caller must
 * fill the Global fields this screen reads before starting it.
 */
package com.norlarix.londonunderground;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class LineDetails extends AppCompatActivity {

    /**
     * Built with the activity but never opened here; its only use is the close in onDestroy.
     */
    DBOps db = new DBOps(this);
    ConnectivityManager cm;
    InputMethodManager imm;
    NetworkInfo ni;
    Context myContext = this;
    Vibrator Vib;
    SpLineAdapter rAdapter;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) db.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.line_details);
        Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Check for crashers
        if (Global.stnlineslist.isEmpty()) {
            Log.i(getClass().getSimpleName(), "Global.stnlineslist is empty, closing LineDetails activity to avoid crashes");
            // finish() does not end onCreate, so the code below still runs with the empty list.
            finish();
        }

        String title;
        // Only the RouteList caller gets a custom title, built from the station names RouteList
        // stored when a route row was tapped.
        if (Global.lineDetailsCallingActivity.equals("RouteList")) {
            title = String.format(getResources().getString(R.string.LDTitle), Global.stnrfnam, Global.stnrtnam);
            setTitle(title);
        }

        TextView tV = findViewById(R.id.lineHeader);
        EditText eT = findViewById(R.id.lineEditText);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView infoButton = findViewById(R.id.lineinfo);

        // Header mode: the label takes the line name and the text box stays hidden, so the filter
        // and scroll listeners further down are never attached.
        if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
            tV.setVisibility(View.VISIBLE);
            eT.setVisibility(View.GONE);
            tV.setText(Global.linenam);
            tV.setTextColor(Color.WHITE);

            // Global.line must be non-empty here, because substring(0, 1) throws on an empty
            // string; its first character picks the header colour.
            String choice = Global.line.substring(0, 1);

            // For example, a Global.line starting with "j" gets R.color.jub, while a first
            // character matched by none of the checks below keeps white.
            int bcolor = Color.WHITE;
            if (choice.equals("b")) {
                bcolor = getResources().getColor(R.color.bak);
            }
            if (choice.equals("c")) {
                bcolor = getResources().getColor(R.color.cen);
            }
            if (choice.equals("i")) {
                bcolor = getResources().getColor(R.color.cir);
            }
            if (choice.equals("d")) {
                bcolor = getResources().getColor(R.color.dis);
            }
            if (choice.equals("h")) {
                bcolor = getResources().getColor(R.color.ham);
            }
            if (choice.equals("j")) {
                bcolor = getResources().getColor(R.color.jub);
            }
            if (choice.equals("m")) {
                bcolor = getResources().getColor(R.color.met);
            }
            if (choice.equals("n")) {
                bcolor = getResources().getColor(R.color.nor);
            }
            if (choice.equals("p")) {
                bcolor = getResources().getColor(R.color.pic);
            }
            if (choice.equals("v")) {
                bcolor = getResources().getColor(R.color.vic);
            }
            if (choice.equals("w")) {
                bcolor = getResources().getColor(R.color.wat);
            }
            if (choice.equals("o")) {
                bcolor = getResources().getColor(R.color.ovr);
            }
            if (choice.equals("l")) {
                bcolor = getResources().getColor(R.color.dlr);
            }
            if (choice.equals("z")) {
                bcolor = getResources().getColor(R.color.trm);
            }
            if (choice.equals("1")) {
                bcolor = getResources().getColor(R.color.elz);
            }
            if (choice.equals("a")) {
                bcolor = getResources().getColor(R.color.ga);
            }
            if (choice.equals("e")) {
                bcolor = getResources().getColor(R.color.ch);
            }
            if (choice.equals("f")) {
                bcolor = getResources().getColor(R.color.cc);
            }
            if (choice.equals("g")) {
                bcolor = getResources().getColor(R.color.gw);
            }
            if (choice.equals("k")) {
                bcolor = getResources().getColor(R.color.gn);
            }
            if (choice.equals("q")) {
                bcolor = getResources().getColor(R.color.hc);
            }
            if (choice.equals("r")) {
                bcolor = getResources().getColor(R.color.hx);
            }
            if (choice.equals("s")) {
                bcolor = getResources().getColor(R.color.lm);
            }
            if (choice.equals("t")) {
                bcolor = getResources().getColor(R.color.sn);
            }
            if (choice.equals("u")) {
                bcolor = getResources().getColor(R.color.se);
            }
            if (choice.equals("x")) {
                bcolor = getResources().getColor(R.color.sw);
            }
            if (choice.equals("y")) {
                bcolor = getResources().getColor(R.color.tl);
            }
            tV.setBackgroundColor(bcolor);

            // Info is only shown for rail lines
            infoButton.setVisibility(View.GONE);

            // The info button is hidden first and shown again only when Global.railline is exactly
            // "Y".
            if (Global.railline.equals("Y")) {
                infoButton.setVisibility(View.VISIBLE);
            }

        }
        // Picker mode: Global.spinner decides whether the list picks the start ("S") or
        // destination ("D") station; any other value leaves the default title and hint.
        if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
            tV.setVisibility(View.GONE);
            eT.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
            if (Global.spinner.equals("S")) {
                setTitle(getResources().getString(R.string.MainTypeSelectS));
                eT.setHint(getResources().getString(R.string.MainTypeS));
            }
            if (Global.spinner.equals("D")) {
                setTitle(getResources().getString(R.string.MainTypeSelectD));
                eT.setHint(getResources().getString(R.string.MainTypeD));
            }
        }

        // Get the list view for drawing the line details
        final ListView list = findViewById(R.id.lineDetails);

        // Bind to our new adapter.
        rAdapter = new SpLineAdapter(
                this,
                Global.stnlineslist,
                R.layout.listrowd,
                new String[]{"name",
                        "B", "C", "I", "D", "H", "J", "M", "N", "P", "V", "W", "O", "L", "A", "E", "F", "G", "K", "Q", "R", "S", "T", "U", "X", "Y", "Z", "1"},
                new int[]{R.id.nam,
                        R.id.B, R.id.C, R.id.I, R.id.D, R.id.H, R.id.J, R.id.M, R.id.N, R.id.P, R.id.V, R.id.W, R.id.O, R.id.L, R.id.A, R.id.E, R.id.F, R.id.G, R.id.K, R.id.Q, R.id.R, R.id.S, R.id.T, R.id.U, R.id.X, R.id.Y, R.id.Z, R.id.ELZ});

        // The key array and the view-id array pair up by position: "name" fills R.id.nam, each
        // letter key fills the view of the same name, and "1" fills R.id.ELZ. The two arrays must
        // keep the same length and order.
        list.setAdapter(rAdapter);

        if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
            // A stored picker position above 1 scrolls to that position minus one, so a value of 5
            // shows row 4 at the top; values of 0 or 1 leave the list at the top.
            if (Global.spinner.equals("S") && Global.sspinnerpos > 1) {
                list.setSelection(Global.sspinnerpos - 1);
            }
            if (Global.spinner.equals("D") && Global.dspinnerpos > 1) {
                list.setSelection(Global.dspinnerpos - 1);
            }
        }

        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Long click event to a map
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Every row must carry a "lat" key, because lat.equals below throws on null.
                HashMap<String, String> myHashMap = (HashMap<String, String>) list.getItemAtPosition(position);
                String lat = myHashMap.get("lat");
                String lon = myHashMap.get("lon");

                // Network state is read on each long press, so it reflects the current connection
                // and not the one when the screen opened.
                ni = cm.getActiveNetworkInfo();

                if (Global.toggleVibration.equals("ON")) Vib.vibrate(100);
                // The map opens only when the row has a latitude and a network is active.
                // Otherwise the same "Internet OFF" toast is shown, even for a row with an empty
                // latitude while online.
                if (!lat.equals("") && ni != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The URI takes the form geo:lat,lon, so lat "51.5" and lon "-0.1" give
                    // "geo:51.5,-0.1".
                    intent.setData(Uri.parse("geo:" + lat + "," + lon));

                    // If no installed app handles the geo URI, the long press does nothing
                    // visible.
                    if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
                }
                // The long press is marked as handled, so the tap that ends it opens nothing more.
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // Getting the data row based the item clicked
                Global.stationMap = (HashMap<String, String>) list.getItemAtPosition(position);

                String latd = Global.stationMap.get("lat");
                Global.station = Global.stationMap.get("name");

                if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
                    // Rows with an empty or missing latitude do not react to a tap in header mode.
                    if (latd != null && !latd.equals("")) {
                        Intent stationDetails = new Intent(myContext, StationDetails.class);
                        startActivity(stationDetails);
                    }
                }

                // A picked row must have a non-null "name"; a row with an empty name is ignored
                // and the screen stays open.
                if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") && !Global.station.equals("")) {
                    if (Global.spinner.equals("S")) {
                        Global.sname = Global.station;
                    }
                    if (Global.spinner.equals("D")) {
                        Global.dname = Global.station;
                    }
                    // Closing right after the assignment leaves the chosen name in Global for
                    // whichever screen resumes.
                    finish();
                }
            }
        });
        // The text box is visible only in picker mode, so live filtering exists only there.
        if (eT.getVisibility() == View.VISIBLE) {
            eT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // The whole current text goes to the adapter's filter after every edit, so
                    // deleting characters widens the list again.
                    rAdapter.getFilter().filter(s);
                }
            });
        }
        if (eT.getVisibility() == View.VISIBLE) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any change of scroll state, including the start of a drag, hides the
                    // keyboard so it does not cover the list.
                    imm.hideSoftInputFromWindow(eT.getWindowToken(), 0);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }
    /**
     * Shows a dialog titled with the current line name and a fixed message; its one button simply
     * cancels it.
     */
    public void lineinfo(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Global.linenam);
        builder.setMessage(R.string.trainLinMess);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow just closes this screen and returns to whatever is below it on
        // the back stack.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
