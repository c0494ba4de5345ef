/*
 * Runs the start screen of a station-to-station route search. Source and destination are chosen
 * through two spinners, a typed autocomplete, the station nearest the device, or the line-details
 * screen, and each choice shows its line labels and zone. The activity then starts the route,
 * line, filter, web and settings screens. Almost all state passes through static fields on Global,
 * which DBOps calls and the started activities read and write; each database query is wrapped in
 * openDataBase() and close(). onCreate loads preferences and database settings, onStart restores
 * the selections and online buttons, and onPause writes them back.
 */
package com.norlarix.londonunderground;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

public class Main extends AppCompatActivity {

	/**
	 * Created during field initialisation with this activity as its context. Every later use opens
	 * the database, runs one or more queries and closes it again, and onDestroy closes it once
	 * more as a last step.
	 */
	DBOps databaseOps = new DBOps(this);
	Spinner sourspinner, destspinner;
	SharedPreferences defaultSettings;
	ArrayAdapter<String> spinneradapter;
	Button service,imap,smap;
	/**
	 * mapS holds the geo: URI built by the long-press handlers and read by stationMap().
	 * installSource is the installer package name, which the menu and the notice dialog match with
	 * contains() to pick store-specific text and links.
	 */
	String manufacturer,installSource,mapS="";
	int androidVers;
	AutoCompleteTextView typeSearch;
	ArrayAdapter<String> autocompadapter;
	InputMethodManager inputMethodManager;
	ImageView sourceButtontt, sourceTypett, destinationButtontt, destinationTypett, menutt, filtertt;
	TextView sourceLineA,sourceLineB,sourceLineC,sourceLineD,sourceLineE,sourceLineF,sourceLineG,sourceLineH,sourceLineI,sourceLineJ,sourceLineK,sourceLineL,sourceLineM,sourceLineN,sourceLineO,sourceLineP,sourceLineQ,sourceLineR,sourceLineS,sourceLineT,sourceLineU,sourceLineV,sourceLineW,sourceLineX,sourceLineY,sourceLineZ,sourceLine1,szone; 
	TextView destinationLineA,destinationLineB,destinationLineC,destinationLineD,destinationLineE,destinationLineF,destinationLineG,destinationLineH,destinationLineI,destinationLineJ,destinationLineK,destinationLineL,destinationLineM,destinationLineN,destinationLineO,destinationLineP,destinationLineQ,destinationLineR,destinationLineS,destinationLineT,destinationLineU,destinationLineV,destinationLineW,destinationLineX,destinationLineY,destinationLineZ,destinationLine1,dzone;
	ImageButton sourceButton, destinationButton;
	NetworkInfo networkInfo;
	ConnectivityManager connectivityManager;
	LocationManager locationManager;
	LocationListener locationListener;
	Location lastKnownLocation;
	/**
	 * typeSourcetypeDest mark which spinner gets a station picked from the autocomplete.
	 * typeSource() sets typeSour to "X" and clears typeDest, and typeDestination() does the
	 * reverse, so only one side changes per pick. Both start empty, so nothing is selected until
	 * one of those buttons has been used.
	 */
	String typeSour="", typeDest="";
	/**
	 * Counts accepted searches and is persisted under "searchCounter". It is reloaded in onCreate,
	 * onStart and onResume, saved in onPause, and reset to 0 only when a review request succeeds.
	 */
	int searchCounter;
	Vibrator vibrator;
	
	@Override
	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        
        defaultSettings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        // A stored "light" or "dark" forces that night mode, and any other non-empty value follows
        // the system. An empty or missing value skips the switch and leaves the current default
        // mode as it is.
        final String theme = defaultSettings.getString("theme", "");

		if(theme != null && !theme.equals("")) {
			switch (theme) {
				case "light":
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					break;
				case "dark":
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					break;
				default:
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
					break;
			}
		}

        // The field's current value, 0 on a fresh instance, is the default used when no counter
        // has been stored yet.
        searchCounter = defaultSettings.getInt("searchCounter", searchCounter); 
        
        // Must run after setContentView, because setColour() looks up the layout views by id to
        // paint their backgrounds.
        setColour();
        
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        
    	// Appends five fixed line codes to the shared Global.lassoLoop list. This class never
    	// reads that list itself.
    	Global.lassoLoop.add("u7");
    	Global.lassoLoop.add("uc");
    	Global.lassoLoop.add("x2");
    	Global.lassoLoop.add("x4");
    	Global.lassoLoop.add("y1");

		// createDataBase() runs before openDataBase(). Failures of either are only printed, so the
		// DBOps calls that follow still run.
		try {
    		databaseOps.createDataBase();
    	} catch (IOException e1) {
    		e1.printStackTrace();
    	}
        
        try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}

    	// Runs before the Global sort and search toggles are read further down in this method, and
    	// before the line-inclusion and station lookups.
    	databaseOps.getUserSettings();
    	    	
    	// Line inclusion is fetched only when the list is null or empty, so a list already filled
    	// earlier in the process is kept.
    	if(Global.lineinclusion == null|| (Global.lineinclusion != null && Global.lineinclusion.size() <= 0)) {
    		databaseOps.fetchLineInclusion();
    	}

    	// Clears the calling-activity marker before lineDetails(). That marker is what
    	// enhancedStationSearch() compares against when deciding whether to reuse
    	// Global.stnlineslist.
    	Global.lineDetailsCallingActivity = "";
    	databaseOps.lineDetails();
    	// Both adapters wrap Global.stations directly, so that list must be filled by this point.
    	// The two spinners share one adapter, so a position from spinneradapter.getPosition(name)
    	// is valid for either spinner.
    	spinneradapter = new ArrayAdapter<String>(Main.this, R.layout.list_item, Global.stations);
    	autocompadapter = new ArrayAdapter<String>(Main.this, R.layout.list_item, Global.stations);

    	sourspinner = findViewById(R.id.sourceval);
        destspinner = findViewById(R.id.destinationval);
        typeSearch = findViewById(R.id.typeSearch);
        
        sourspinner.setAdapter(spinneradapter);
        destspinner.setAdapter(spinneradapter);
          
        sourceButtontt = findViewById(R.id.sourceButtontt);
        sourceTypett = findViewById(R.id.sourceTypett);
        destinationButtontt = findViewById(R.id.destinationButtontt);
        destinationTypett = findViewById(R.id.destinationTypett);
        menutt = findViewById(R.id.menutt);
        filtertt = findViewById(R.id.filtertt);      
        
        // Restores the last saved source name only when Global holds no real station (empty or the
        // "select" placeholder). The spinner itself is positioned to this name later, in onStart.
        if (Global.sname.equals("") || Global.sname.equals("select")) {
        	String name = defaultSettings.getString("sname", "");
        	if(name != null && !name.equals("")) {
        		Global.sname = name;
        	}
        }
        
        // Same restore rule for the destination: a stored "dname" is used only when Global.dname
        // is empty or "select", and an empty stored value changes nothing.
        if (Global.dname.equals("") || Global.dname.equals("select")) {
        	String name = defaultSettings.getString("dname", "");
        	if(name != null && !name.equals("")) {
        		Global.dname = name;
        	}
        }
        
        typeSearch.setAdapter(autocompadapter);
        inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Resolves the picked text to a spinner position. A name not found (-1) leaves both
        // spinners unchanged. setSelection fires that spinner's OnItemSelectedListener, which then
        // does the station lookup and label update. The search box and keyboard are hidden in
        // every case.
        typeSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

  			@Override
  			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	    		String sname = typeSearch.getText().toString();
				int spinnerPosition = spinneradapter.getPosition(sname);
				
				if(typeSour.equals("X")) {
					if(spinnerPosition >= 0) {
						sourspinner.setSelection(spinnerPosition);	
					}
				}
				if(typeDest.equals("X")) {
					if(spinnerPosition >= 0){
						destspinner.setSelection(spinnerPosition);
					}
				}
				
				typeSearch.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0); 
			}  			
        });
        
        // Closes the database after the startup queries. Every later query reopens it.
        databaseOps.close();     
        
        sourceLineB = findViewById(R.id.sB);
        sourceLineC = findViewById(R.id.sC);
        sourceLineI = findViewById(R.id.sI);
        sourceLineD = findViewById(R.id.sD);
        sourceLineH = findViewById(R.id.sH);
        sourceLineJ = findViewById(R.id.sJ);
        sourceLineM = findViewById(R.id.sM);
        sourceLineN = findViewById(R.id.sN);
        sourceLineP = findViewById(R.id.sP);
        sourceLineV = findViewById(R.id.sV);
        sourceLineW = findViewById(R.id.sW);
        sourceLineL = findViewById(R.id.sL);
        sourceLineO = findViewById(R.id.sO);
        sourceLineA = findViewById(R.id.sA);
        sourceLineE = findViewById(R.id.sE);
        sourceLineF = findViewById(R.id.sF);
        sourceLineG = findViewById(R.id.sG);
        sourceLineK = findViewById(R.id.sK);
        sourceLineQ = findViewById(R.id.sQ);
        sourceLineR = findViewById(R.id.sR);
        sourceLineS = findViewById(R.id.sS);
        sourceLineT = findViewById(R.id.sT);
        sourceLineU = findViewById(R.id.sU);
        sourceLineX = findViewById(R.id.sX);
        sourceLineY = findViewById(R.id.sY);
        sourceLineZ = findViewById(R.id.sZ);
        sourceLine1 = findViewById(R.id.s1);
        szone = findViewById(R.id.szone);

        destinationLineB = findViewById(R.id.dB);
        destinationLineC = findViewById(R.id.dC);
        destinationLineI = findViewById(R.id.dI);
        destinationLineD = findViewById(R.id.dD);
        destinationLineH = findViewById(R.id.dH);
        destinationLineJ = findViewById(R.id.dJ);
        destinationLineM = findViewById(R.id.dM);
        destinationLineN = findViewById(R.id.dN);
        destinationLineP = findViewById(R.id.dP);
        destinationLineV = findViewById(R.id.dV);
        destinationLineW = findViewById(R.id.dW);
        destinationLineL = findViewById(R.id.dL);
        destinationLineO = findViewById(R.id.dO);
        destinationLineA = findViewById(R.id.dA);
        destinationLineE = findViewById(R.id.dE);
        destinationLineF = findViewById(R.id.dF);
        destinationLineG = findViewById(R.id.dG);
        destinationLineK = findViewById(R.id.dK);
        destinationLineQ = findViewById(R.id.dQ);
        destinationLineR = findViewById(R.id.dR);
        destinationLineS = findViewById(R.id.dS);
        destinationLineT = findViewById(R.id.dT);
        destinationLineU = findViewById(R.id.dU);
        destinationLineX = findViewById(R.id.dX);
        destinationLineY = findViewById(R.id.dY);
        destinationLineZ = findViewById(R.id.dZ);
        destinationLine1 = findViewById(R.id.d1);
        dzone = findViewById(R.id.dzone);

        // On each selection, all 27 line labels and the zone label are hidden first, and only
        // those for the new station are shown again. This way no label from the previous station
        // is left visible.
        sourspinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> arg0,
            View arg1, int sspinnerpos, long arg3) {
                    
            	sourceLineB.setVisibility(View.GONE);
                sourceLineC.setVisibility(View.GONE);
                sourceLineI.setVisibility(View.GONE);
                sourceLineD.setVisibility(View.GONE);
                sourceLineH.setVisibility(View.GONE);
                sourceLineJ.setVisibility(View.GONE);
                sourceLineM.setVisibility(View.GONE);
                sourceLineN.setVisibility(View.GONE);
                sourceLineP.setVisibility(View.GONE);
                sourceLineV.setVisibility(View.GONE);
                sourceLineW.setVisibility(View.GONE);
                sourceLineL.setVisibility(View.GONE);
                sourceLineO.setVisibility(View.GONE);
                sourceLineA.setVisibility(View.GONE);
                sourceLineE.setVisibility(View.GONE);
                sourceLineF.setVisibility(View.GONE);
                sourceLineG.setVisibility(View.GONE);
                sourceLineK.setVisibility(View.GONE);
                sourceLineQ.setVisibility(View.GONE);
                sourceLineR.setVisibility(View.GONE);
                sourceLineS.setVisibility(View.GONE);
                sourceLineT.setVisibility(View.GONE);
                sourceLineU.setVisibility(View.GONE);
                sourceLineX.setVisibility(View.GONE);
                sourceLineY.setVisibility(View.GONE);
                sourceLineZ.setVisibility(View.GONE);
                sourceLine1.setVisibility(View.GONE);
                szone.setVisibility(View.GONE);
                
                // Any open typed search is closed with its keyboard, because a spinner choice
                // replaces it.
                typeSearch.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);
                
                String sspinnerSelected =  sourspinner.getSelectedItem().toString();

                // The "select" placeholder is ignored: Global keeps the previous source and no
                // query runs. Otherwise Global.spinner is set to "S" before
                // spinnerStationSelect(), and Global.sline and Global.szone are read only after
                // that call.
                if(!sspinnerSelected.equals("select")) {
                	Global.spinner = "S";
                	Global.sname = sspinnerSelected;
                	Global.sspinnerpos = sspinnerpos;

            		try {
                		databaseOps.openDataBase();
                	} catch (SQLException e1) {
                		e1.printStackTrace();
                	}

            		databaseOps.spinnerStationSelect();

            		databaseOps.close();
                	
                	// Only the first character of each entry chooses a label. For example, an
                	// entry "c3" gives "c", which shows sourceLineC with
                	// Global.shortnameMap.get("c") as its text. Empty entries are skipped so
                	// substring(0,1) cannot throw, and a first character with no branch shows
                	// nothing. Entries "c1" and "c2" both set the same label to the same text.
                	if(Global.sline != null) {
                		int clen = Global.sline.size();
                		for(int n = 0; n < clen; n++) {
	                		if(Global.sline.get(n).length() != 0) {
	                			String value =  Global.sline.get(n).substring(0,1);
								if (value.equals("b")) {
			                		sourceLineB.setVisibility(View.VISIBLE);
			                		sourceLineB.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("c")) {
			                		sourceLineC.setVisibility(View.VISIBLE);
			                		sourceLineC.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("i")) {
			                		sourceLineI.setVisibility(View.VISIBLE);
			                		sourceLineI.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("d")) {
			                		sourceLineD.setVisibility(View.VISIBLE);
			                		sourceLineD.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("h")) {
			                		sourceLineH.setVisibility(View.VISIBLE);
			                		sourceLineH.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("j")) {
			                		sourceLineJ.setVisibility(View.VISIBLE);
			                		sourceLineJ.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("m")) {
			                		sourceLineM.setVisibility(View.VISIBLE);
			                		sourceLineM.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("n")) {
			                		sourceLineN.setVisibility(View.VISIBLE);
			                		sourceLineN.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("p")) {
			                		sourceLineP.setVisibility(View.VISIBLE);
			                		sourceLineP.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("v")) {
			                		sourceLineV.setVisibility(View.VISIBLE);
			                		sourceLineV.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("w")) {
			                		sourceLineW.setVisibility(View.VISIBLE);
			                		sourceLineW.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("o")) {
			                		sourceLineO.setVisibility(View.VISIBLE);
			                		sourceLineO.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("l")) {
			                		sourceLineL.setVisibility(View.VISIBLE);
			                		sourceLineL.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("a")) {
			                		sourceLineA.setVisibility(View.VISIBLE);
			                		sourceLineA.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("e")) {
			                		sourceLineE.setVisibility(View.VISIBLE);
			                		sourceLineE.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("f")) {
			                		sourceLineF.setVisibility(View.VISIBLE);
			                		sourceLineF.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("g")) {
			                		sourceLineG.setVisibility(View.VISIBLE);
			                		sourceLineG.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("k")) {
			                		sourceLineK.setVisibility(View.VISIBLE);
			                		sourceLineK.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("q")) {
			                		sourceLineQ.setVisibility(View.VISIBLE);
			                		sourceLineQ.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("r")) {
			                		sourceLineR.setVisibility(View.VISIBLE);
			                		sourceLineR.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("s")) {
			                		sourceLineS.setVisibility(View.VISIBLE);
			                		sourceLineS.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("t")) {
			                		sourceLineT.setVisibility(View.VISIBLE);
			                		sourceLineT.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("u")) {
			                		sourceLineU.setVisibility(View.VISIBLE);
			                		sourceLineU.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("x")) {
			                		sourceLineX.setVisibility(View.VISIBLE);
			                		sourceLineX.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("y")) {
			                		sourceLineY.setVisibility(View.VISIBLE);
			                		sourceLineY.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("z")) {
			                		sourceLineZ.setVisibility(View.VISIBLE);
			                		sourceLineZ.setText(Global.shortnameMap.get(value));
			                	}
			                	if (value.equals("1")) {
			                		sourceLine1.setVisibility(View.VISIBLE);
			                		sourceLine1.setText(Global.shortnameMap.get(value));
			                	}
	                		}
                		}
                	}
                	
                	// Shows "Zone " followed by the stored value, so "2" becomes "Zone 2". An
                	// empty zone leaves the label hidden from the reset above.
                	if(!Global.szone.equals("")){
                		szone.setVisibility(View.VISIBLE);
                		szone.setText("Zone " + Global.szone);
                	}
                	// Tooltips are cleared only after a real station choice, not for the "select"
                	// placeholder.
                	dismissTooltips();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        
        // Mirrors the source listener for the destination side, using Global.spinner "D",
        // Global.dname, Global.dspinnerpos, Global.dline and Global.dzone, and the destination
        // label set.
        destspinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> arg0,
					View arg1, int dspinnerpos, long arg3) {

            	destinationLineB.setVisibility(View.GONE);
                destinationLineC.setVisibility(View.GONE);
                destinationLineI.setVisibility(View.GONE);
                destinationLineD.setVisibility(View.GONE);
                destinationLineH.setVisibility(View.GONE);
                destinationLineJ.setVisibility(View.GONE);
                destinationLineM.setVisibility(View.GONE);
                destinationLineN.setVisibility(View.GONE);
                destinationLineP.setVisibility(View.GONE);
                destinationLineV.setVisibility(View.GONE);
                destinationLineW.setVisibility(View.GONE);
                destinationLineL.setVisibility(View.GONE);
                destinationLineO.setVisibility(View.GONE);
                destinationLineA.setVisibility(View.GONE);
                destinationLineE.setVisibility(View.GONE);
                destinationLineF.setVisibility(View.GONE);
                destinationLineG.setVisibility(View.GONE);
                destinationLineK.setVisibility(View.GONE);
                destinationLineQ.setVisibility(View.GONE);
                destinationLineR.setVisibility(View.GONE);
                destinationLineS.setVisibility(View.GONE);
                destinationLineT.setVisibility(View.GONE);
                destinationLineU.setVisibility(View.GONE);
                destinationLineX.setVisibility(View.GONE);
                destinationLineY.setVisibility(View.GONE);
                destinationLineZ.setVisibility(View.GONE);
                destinationLine1.setVisibility(View.GONE);
                dzone.setVisibility(View.GONE);
                
                typeSearch.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);

				String dspinnerSelected =  destspinner.getSelectedItem().toString();
					// As on the source side, "select" leaves Global.dname and the hidden labels
					// untouched and runs no query.
					if(!dspinnerSelected.equals("select")) {
						Global.spinner = "D";
						Global.dname = dspinnerSelected;
						Global.dspinnerpos = dspinnerpos;

						try {
							databaseOps.openDataBase();
						} catch (SQLException e1) {
							e1.printStackTrace();
						}

						databaseOps.spinnerStationSelect();

						databaseOps.close();

						if(Global.dline != null) {
							int cdlen = Global.dline.size();
							for(int o = 0; o < cdlen; o++) {
								if(Global.dline.get(o).length() != 0) {
									// The first character picks the destination label; for
									// example, "n2" shows destinationLineN with the short name for
									// "n".
									String dvalue =  Global.dline.get(o).substring(0,1);
									if (dvalue.equals("b")) {
										destinationLineB.setVisibility(View.VISIBLE);
										destinationLineB.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("c")) {
										destinationLineC.setVisibility(View.VISIBLE);
										destinationLineC.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("i")) {
										destinationLineI.setVisibility(View.VISIBLE);
										destinationLineI.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("d")) {
										destinationLineD.setVisibility(View.VISIBLE);
										destinationLineD.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("h")) {
										destinationLineH.setVisibility(View.VISIBLE);
										destinationLineH.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("j")) {
										destinationLineJ.setVisibility(View.VISIBLE);
										destinationLineJ.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("m")) {
										destinationLineM.setVisibility(View.VISIBLE);
										destinationLineM.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("n")) {
										destinationLineN.setVisibility(View.VISIBLE);
										destinationLineN.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("p")) {
										destinationLineP.setVisibility(View.VISIBLE);
										destinationLineP.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("v")) {
										destinationLineV.setVisibility(View.VISIBLE);
										destinationLineV.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("w")) {
										destinationLineW.setVisibility(View.VISIBLE);
										destinationLineW.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("o")) {
										destinationLineO.setVisibility(View.VISIBLE);
										destinationLineO.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("l")) {
										destinationLineL.setVisibility(View.VISIBLE);
										destinationLineL.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("a")) {
										destinationLineA.setVisibility(View.VISIBLE);
										destinationLineA.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("e")) {
										destinationLineE.setVisibility(View.VISIBLE);
										destinationLineE.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("f")) {
										destinationLineF.setVisibility(View.VISIBLE);
										destinationLineF.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("g")) {
										destinationLineG.setVisibility(View.VISIBLE);
										destinationLineG.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("k")) {
										destinationLineK.setVisibility(View.VISIBLE);
										destinationLineK.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("q")) {
										destinationLineQ.setVisibility(View.VISIBLE);
										destinationLineQ.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("r")) {
										destinationLineR.setVisibility(View.VISIBLE);
										destinationLineR.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("s")) {
										destinationLineS.setVisibility(View.VISIBLE);
										destinationLineS.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("t")) {
										destinationLineT.setVisibility(View.VISIBLE);
										destinationLineT.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("u")) {
										destinationLineU.setVisibility(View.VISIBLE);
										destinationLineU.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("x")) {
										destinationLineX.setVisibility(View.VISIBLE);
										destinationLineX.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("y")) {
										destinationLineY.setVisibility(View.VISIBLE);
										destinationLineY.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("z")) {
										destinationLineZ.setVisibility(View.VISIBLE);
										destinationLineZ.setText(Global.shortnameMap.get(dvalue));
									}
									if (dvalue.equals("1")) {
										destinationLine1.setVisibility(View.VISIBLE);
										destinationLine1.setText(Global.shortnameMap.get(dvalue));
									}
								}
							}
						}

						if(!Global.dzone.equals("")){
							dzone.setVisibility(View.VISIBLE);
							dzone.setText("Zone " + Global.dzone);
						}
						dismissTooltips();
					}
			}

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {
        	}

		});
        
        // Asks for coarse location at startup when it is not granted. The answer is not handled
        // here; the grant is checked again in nearbyStation() and onStart before location is used.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(Main.this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					0);
		} 
        
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);


        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
		          // Called when a new location is found by the network location provider.
		      if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Inside onLocation Changed - New loc found");
		      // Unregisters after the first fix, so each registration from onStart delivers at
		      // most one update.
		      locationManager.removeUpdates(this);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {
                locationManager.removeUpdates(this);
            }
        };

        sourceButton = findViewById(R.id.sourceButton);
        sourceButton.setOnClickListener(new View.OnClickListener(){

		    @Override
		    public void onClick(View v) {
		    	nearbySource();
		   }
		});
        
        // Builds a geo: URI from the stored source coordinates; for example, slat "51.5" and slon
        // "-0.12" give "geo:51.5,-0.12". Nothing happens while either coordinate is empty.
        // Returning true consumes the long press so the plain click handler does not also run.
        sourceButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if(!Global.slat.equals("") && !Global.slon.equals("")) {
            		mapS = "geo:" + Global.slat + "," + Global.slon;
            		stationMap();
        		}
				return true;
			}
		});
        
        destinationButton = findViewById(R.id.destinationButton);
        destinationButton.setOnClickListener(new View.OnClickListener(){

		    @Override
		    public void onClick(View v) {
		    	nearbyDestination();
		    }
		});
        
        // Same as the source long press but with the destination coordinates. Both handlers share
        // mapS, so the last one pressed decides the map shown.
        destinationButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if(!Global.dlat.equals("") && !Global.dlon.equals("")) {
            		mapS = "geo:" + Global.dlat + "," + Global.dlon;
            		stationMap();
        		}
				return true;
			}
		});
        
        // Restores the stored sort choice. When neither flag is "Y", this code checks neither
        // button.
        RadioButton byStops = findViewById(R.id.byStops);
        if(Global.sortByStops.equals("Y")) {
        	byStops.setChecked(true);
        }
        
        RadioButton byChanges = findViewById(R.id.byChanges);
        if(Global.sortByChanges.equals("Y")) {
        	byChanges.setChecked(true);
        }
        
        // With enhanced search on ("E"), touching either spinner opens the line-details screen in
        // place of the dropdown. Returning true consumes every touch, so the spinner never opens
        // its own list. Only ACTION_DOWN starts the activity, so the move and up events of the
        // same gesture do not start it again.
        if(Global.toggleEnhStationSearch.equals("E")) {
        	
        	sourspinner.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						Global.spinner = "S";
			        	enhancedStationSearch();
			        }
					return true;
				}
			});
        	
        	destspinner.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						Global.spinner = "D";
			        	enhancedStationSearch();
			        }
					return true;
				}
			});
        }

        // Shows the notice dialog at startup unless it has been ignored.
        sunsetNotice();
	}
	
	/**
	 * Reuses Global.stnlineslist only when the previous launch also came from here; otherwise it
	 * clears the list. The list is queried again only when it is empty. Callers set Global.spinner
	 * to "S" or "D" just before calling, which is the only sign of which side the chosen station
	 * is for.
	 */
	protected void enhancedStationSearch() {
		if(!Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
	    	Global.stnlineslist.clear();
	    }
		Global.lineDetailsCallingActivity = "MainSpinnerTouch";
    	Global.ascdesc = "ASC";
    	
    	if(Global.stnlineslist.size() == 0) {
    		try {
    			databaseOps.openDataBase();
    		} catch (SQLException e1) {
    			e1.printStackTrace();
    		}
    		
    		databaseOps.lineDetails();
    	
    		databaseOps.close();
    	}
    	
    	Intent intent = new Intent(Main.this, LineDetails.class);
		startActivity(intent);
	}

	/**
     *The method calls nearbyStation() and sets the source selection to the nearby station, if one was found
     */
    public void nearbySource() {
    	// Relies on nearbyStation() leaving Global.nearbystation set; an empty value means no
    	// station and no feedback. A name that is not in the adapter skips the selection, but
    	// still vibrates and shows the toast.
    	nearbyStation(); 
    	
    	if(!Global.nearbystation.equals("")){
	      	 int spinnerPosition = spinneradapter.getPosition(Global.nearbystation);
	      	 if(spinnerPosition >= 0){
	      		 sourspinner.setSelection(spinnerPosition);
	      		 Global.sspinnerpos = spinnerPosition;
	      	 }
	      	if(Global.toggleVibration.equals("ON")) vibrator.vibrate(50);
	      	 Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbySource), Global.nearbystation), Toast.LENGTH_SHORT).show();
	    }
    }
    
    
    /**
     *The method calls nearbyStation() and sets the destination selection to the nearby station, if one was found
     */
    public void nearbyDestination() {
    	nearbyStation();
    	
    	if(!Global.nearbystation.equals("")){
      	 // Same steps as nearbySource(), but the result goes to the destination spinner and
      	 // Global.dspinnerpos.
      	 int spinnerPosition = spinneradapter.getPosition(Global.nearbystation);
      	 if(spinnerPosition >= 0){
      		 destspinner.setSelection(spinnerPosition);
      		 Global.dspinnerpos = spinnerPosition;
      	 }
      	if(Global.toggleVibration.equals("ON")) vibrator.vibrate(50);
      	Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbyDest), Global.nearbystation), Toast.LENGTH_SHORT).show();
      }
    }
    
    /**
     *The method reads the last known network location, in case the location permission is granted. If a location is known, the DAO method searchStationNearby is called in order to find the nearby station
     */
    public void nearbyStation() {
    	// lastKnownLocation is a field. When permission is missing or the lookup throws, the value
    	// from an earlier call is used, and only a null value produces the not-available toast.
    	if (ContextCompat.checkSelfPermission(this,
    			Manifest.permission.ACCESS_COARSE_LOCATION)
    			== PackageManager.PERMISSION_GRANTED) {
    		try {
    			lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    		}
    		catch(SecurityException e){
        		Toast.makeText(getBaseContext(), getResources().getString(R.string.permitlocation), Toast.LENGTH_SHORT).show();
        	}
    	}
      
    	// The coordinates reach searchStationNearby() through Global.lastKnownLat and
    	// Global.lastKnownLon rather than as arguments, so they must be set before that call.
    	if (lastKnownLocation != null) {
    		Global.lastKnownLat = lastKnownLocation.getLatitude();
    		Global.lastKnownLon = lastKnownLocation.getLongitude();

    		try {
 	    		databaseOps.openDataBase();
 	    	} catch (SQLException e1) {
 	    		e1.printStackTrace();
 	    	}

    		databaseOps.searchStationNearby();

    		databaseOps.close();

    	} else {
    		Toast.makeText(getBaseContext(), getResources().getString(R.string.MainGeoNotAvailable), Toast.LENGTH_SHORT).show();
    	}
    }


	/**
	 *In case the swap button is pressed the names of the source and the destination stations are swapped
	 * @param view
	 * is the reference of the swap button on the screen
	 */

	public void swapButton(View view) {

		// Reads the names shown in the spinners rather than the Global copies. A name not in the
		// adapter (position -1) leaves that spinner as it is, although Global already holds the
		// swapped name. Each setSelection fires that spinner's listener, which redoes the lookup
		// and labels.
		sourspinner = findViewById(R.id.sourceval);
		destspinner = findViewById(R.id.destinationval);

		String sourceName = sourspinner.getSelectedItem().toString();
		String destinationName = destspinner.getSelectedItem().toString();
		
		Global.sname = destinationName;
		Global.dname = sourceName;
		
		int spinnerPosition1 = spinneradapter.getPosition(Global.sname);
   	 	if(spinnerPosition1 >= 0) {
   	 		sourspinner.setSelection(spinnerPosition1);
   	 		Global.sspinnerpos = spinnerPosition1;
   	 	}
		
   	 	int spinnerPosition2 = spinneradapter.getPosition(Global.dname);
   	 	if(spinnerPosition2 >= 0) {
   	 		destspinner.setSelection(spinnerPosition2);
   	 		Global.dspinnerpos = spinnerPosition2;
   	 	}
	}


	/**
	 * Type Source button
	 * Button - Source
	 * Once activated the dropdown will appear wherein the desired source station name string can be entered
	 * The suggestions will be shown and once the right string is clicked the source station name appears on the source
	 * @param v
	 */

	public void typeSource(View v) {
		// In enhanced mode the side is passed through Global.spinner. In plain mode it is passed
		// by setting typeSour to "X" and clearing typeDest, so a suggestion click changes only the
		// source spinner.
		dismissTooltips();
		
		if(Global.toggleEnhStationSearch.equals("E")) {
			Global.spinner = "S";
	    	enhancedStationSearch();
		} else {
			typeSour = "X";
			typeDest = "";
			
			typeSearch.setVisibility(View.VISIBLE);
			typeSearch.setText("");
			typeSearch.setHint(getResources().getString(R.string.MainTypeS));
			inputMethodManager.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
		}
	}


	/**
	 * Type Destination button
	 * Button - Destination
	 * Once activated the dropdown will appear wherein the desired destination station name string can be entered
	 * The suggestions will be shown and once the right string is clicked the destination station name appears on the destination
	 * @param v
	 */

	public void typeDestination(View v) {
		dismissTooltips();
		
		if(Global.toggleEnhStationSearch.equals("E")) {
			Global.spinner = "D";
	    	enhancedStationSearch();
		} else {
			// Clears typeSour and marks typeDest, so a later suggestion click only moves the
			// destination spinner.
			typeSour = "";
			typeDest = "X";
			
			typeSearch.setText("");
			typeSearch.setHint(getResources().getString(R.string.MainTypeD));
			typeSearch.setVisibility(View.VISIBLE);
			inputMethodManager.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Search button
	 * Button - Search
	 * Checks that source and destination stations are selected
	 * Starts the RouteList activity
	 * @param v
	 * is the reference of the search button in the screen
	 */

	public void searchButton(View v) {

		// Vibrates on every press, even when the search is refused below.
		if(Global.toggleVibration.equals("ON")) vibrator.vibrate(50);

		sourspinner = findViewById(R.id.sourceval);
		destspinner = findViewById(R.id.destinationval);

		String ssString="", dstring="";

		if(sourspinner != null) ssString = sourspinner.getSelectedItem().toString();
		if(destspinner != null) dstring = destspinner.getSelectedItem().toString();

		// A search needs both Global.sstn and Global.dstn to be non-empty and neither spinner left
		// on "select". Otherwise only a toast appears, the counter does not move, and no screen
		// starts.
		if(Global.sstn.equals("") || Global.dstn.equals("") || ssString.equals("select") || dstring.equals("select")){
			Toast.makeText(getBaseContext(), getResources().getString(R.string.MainSelStations), Toast.LENGTH_SHORT).show();
		} else {
			searchCounter++; //This should be called before inAppReview
			// From the 20th counted search on, every search asks for a review until a successful
			// request resets the counter to 0. Because the increment comes first, a counter stored
			// as 19 reaches 20 and triggers on this very search.
			if(searchCounter >= 20) {
				inAppReview();
			}

			sunsetNotice();

			// The progress bar stays visible while RouteList starts and is hidden again in onStop.
			ProgressBar pBar = findViewById(R.id.progressBar);
			pBar.setVisibility(View.VISIBLE);

			Spinner limitSpinner = findViewById(R.id.limitSpinner);
			String selectedLimit = limitSpinner.getSelectedItem().toString();

			// Maps the limit text to Global.limit: "upto 10" gives 10, "upto 20" gives 20 and
			// "all" gives 200. Any other text keeps the previous limit. onStart maps 10, 20 and
			// 200 back to positions 0, 1 and 2, so the two mappings must stay in step.
			if(selectedLimit.equals("upto 10")) Global.limit = 10;
			if(selectedLimit.equals("upto 20")) Global.limit = 20;
			if(selectedLimit.equals("all")) Global.limit = 200;

			Intent l = new Intent(Main.this, RouteList.class);
			startActivity(l);
		}
	}


	/**
	 * Picks one of twelve background colours from the current minute, in bands of about five
	 * minutes: 0-5 inclusive, then 6-10, 11-15 and so on, up to 56-59. For example, minute 23
	 * falls in 21-25 and gives hamlig. The bands do not overlap, so exactly one branch runs. Only
	 * onCreate calls this, so the colour stays fixed until the activity is recreated.
	 */
	private void setColour() {
		Calendar c = Calendar.getInstance();
		int cur_min = c.get(Calendar.MINUTE);
		
		RelativeLayout rl = findViewById(R.id.rl);
		ScrollView svt = findViewById(R.id.scrollView1);
			 
		if(cur_min >= 0 && cur_min <= 5) {
			rl.setBackgroundColor(getResources().getColor(R.color.baklig));
			svt.setBackgroundColor(getResources().getColor(R.color.baklig));
		}
		if(cur_min > 5 && cur_min <= 10) {
			rl.setBackgroundColor(getResources().getColor(R.color.cenlig));
			svt.setBackgroundColor(getResources().getColor(R.color.cenlig));
		}
		if(cur_min > 10 && cur_min <= 15) {
			rl.setBackgroundColor(getResources().getColor(R.color.cirlig));
			svt.setBackgroundColor(getResources().getColor(R.color.cirlig));
		}
		if(cur_min > 15 && cur_min <= 20) {
			rl.setBackgroundColor(getResources().getColor(R.color.dislig));
			svt.setBackgroundColor(getResources().getColor(R.color.dislig));
		}
		if(cur_min > 20 && cur_min <= 25) {
			rl.setBackgroundColor(getResources().getColor(R.color.hamlig));
			svt.setBackgroundColor(getResources().getColor(R.color.hamlig));
		}
		if(cur_min > 25 && cur_min <= 30) {
			rl.setBackgroundColor(getResources().getColor(R.color.jublig));
			svt.setBackgroundColor(getResources().getColor(R.color.jublig));
		}
		if(cur_min > 30 && cur_min <= 35) {
			rl.setBackgroundColor(getResources().getColor(R.color.metlig));
			svt.setBackgroundColor(getResources().getColor(R.color.metlig));
		}
		if(cur_min > 35 && cur_min <= 40) {
			rl.setBackgroundColor(getResources().getColor(R.color.dlrlig));
			svt.setBackgroundColor(getResources().getColor(R.color.dlrlig));
		}
		if(cur_min > 40 && cur_min <= 45) {
			rl.setBackgroundColor(getResources().getColor(R.color.piclig));
			svt.setBackgroundColor(getResources().getColor(R.color.piclig));
		}
		if(cur_min > 45 && cur_min <= 50) {
			rl.setBackgroundColor(getResources().getColor(R.color.viclig));
			svt.setBackgroundColor(getResources().getColor(R.color.viclig));
		}
		if(cur_min > 50 && cur_min <= 55) {
			rl.setBackgroundColor(getResources().getColor(R.color.watlig));
			svt.setBackgroundColor(getResources().getColor(R.color.watlig));
		}
		if(cur_min > 55 && cur_min < 60) {
			rl.setBackgroundColor(getResources().getColor(R.color.ovrlig));
			svt.setBackgroundColor(getResources().getColor(R.color.ovrlig));
		}
	}	
	
	/**
	 * Invokes the LineDetails Activity, which displays the station lines loaded before the call
	 * @param v is the reference of the button
	 */

	public void lineDetCall(View v) {

		// Loads nothing itself. Callers fill Global.stnlineslist first; otherwise the screen shows
		// whatever list is already there.
		if(Global.toggleVibration.equals("ON")) vibrator.vibrate(50);
		Intent i = new Intent(Main.this, LineDetails.class);
		startActivity(i);
	}
	
	/**
	 * Every line button follows one pattern: show the notice, start a new Global.stnlineslist,
	 * mark "Main" as the caller with ascending order, then put each code for that line into
	 * Global.line and call lineDetails() once per code, all within one open database session,
	 * before opening the line-details screen.
	 */
	public void bakButton(View v){
   		sunsetNotice();

		// A new list object rather than clear(), so any other reference to the old list keeps its
		// contents.
		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	
    	try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
    	
   	 	// This line has a single code, so one lineDetails() call fills the list.
   	 	Global.line = "b1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void cenButton(View v){
   		sunsetNotice();
   		
   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
    	
    	try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}

   	 	// Four codes, c1 to c4, are queried one after another into the list created above, in this
   	 	// order.
   	 	Global.line = "c1";
	 	databaseOps.lineDetails();
	 	Global.line = "c2";
	 	databaseOps.lineDetails();
	 	Global.line = "c3";
	 	databaseOps.lineDetails();
	 	Global.line = "c4";
	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}

   	public void cirButton(View v){
   		sunsetNotice();

		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "i1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void disButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	// Five codes, d1 to d5, are queried in order in the same database session.
   	 	Global.line = "d1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "d2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "d3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "d4";
   	 	databaseOps.lineDetails();
   	 	Global.line = "d5";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void hamButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "h1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void jubButton(View v){
   		sunsetNotice();
   		
   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "j1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void metButton(View v){
   		sunsetNotice();
   		
   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	// Four codes, m1 to m4, are queried in this order.
   	 	Global.line = "m1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "m2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "m3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "m4";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void norButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		 	
   	 	// Six codes, n1 to n6, are queried in this order.
   	 	Global.line = "n1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "n2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "n3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "n4";
   	 	databaseOps.lineDetails();
   	 	Global.line = "n5";
   	 	databaseOps.lineDetails();
   	 	Global.line = "n6";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void picButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "p1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "p2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "p3";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void vicButton(View v){
   		sunsetNotice();
   		
   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "v1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void watButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "w1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void ovrButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	// Twelve codes: o1 to o9, then oa, ob and oc, in that order.
   	 	Global.line = "o1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "o2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "o3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "o4";
   	 	databaseOps.lineDetails();
   	 	Global.line = "o5";
   	 	databaseOps.lineDetails();
   	 	Global.line = "o6";
   	 	databaseOps.lineDetails();
   	 	Global.line = "o7";
   	 	databaseOps.lineDetails();
   	 	Global.line = "o8";
   	 	databaseOps.lineDetails();
   	 	Global.line = "o9";
   	 	databaseOps.lineDetails();
   	 	Global.line = "oa";
   	 	databaseOps.lineDetails();
   	 	Global.line = "ob";
   	 	databaseOps.lineDetails();
   	 	Global.line = "oc";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void dlrButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "l1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "l2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "l3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "l4";
   	 	databaseOps.lineDetails();
   	 	Global.line = "l5";
   	 	databaseOps.lineDetails();
   	 	Global.line = "l6";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void trmButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "z1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "z2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "z3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "z4";
   	 	databaseOps.lineDetails();
   	 	Global.line = "z5";
   	 	databaseOps.lineDetails();
   	 	Global.line = "z6";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void elzButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	// A single code, "11", is queried for this line.
   	 	Global.line = "11";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void gaButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	// The codes run in the order a2, a7, a5, a6, a8 rather than in numeric order, so results
   	 	// are added in that order.
   	 	Global.line = "a2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "a7";
   	 	databaseOps.lineDetails();
   	 	Global.line = "a5";
   	 	databaseOps.lineDetails();
   	 	Global.line = "a6";
   	 	databaseOps.lineDetails();
   	 	Global.line = "a8";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void chButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "e1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "e2";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void ccButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "f1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "f2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "f3";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void gwButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "g1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "g2";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void gnButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "k1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "k2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "k3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "k4";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void hcButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "q1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void hxButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "r1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void lmButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "s1";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void snButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	// Fourteen codes: t1 to t9, then ta to te.
   	 	Global.line = "t1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "t2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "t3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "t4";
   	 	databaseOps.lineDetails();
   	 	Global.line = "t5";
   	 	databaseOps.lineDetails();
   	 	Global.line = "t6";
   	 	databaseOps.lineDetails();
   	 	Global.line = "t7";
   	 	databaseOps.lineDetails();
   	 	Global.line = "t8";
   	 	databaseOps.lineDetails();
   	 	Global.line = "t9";
   	 	databaseOps.lineDetails();
   	 	Global.line = "ta";
   	 	databaseOps.lineDetails();
   	 	Global.line = "tb";
   	 	databaseOps.lineDetails();
   	 	Global.line = "tc";
   	 	databaseOps.lineDetails();
   	 	Global.line = "td";
   	 	databaseOps.lineDetails();
   	 	Global.line = "te";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void seButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	// Thirteen codes: u1 to u9, then ua to ud.
   	 	Global.line = "u1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "u2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "u3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "u4";
   	 	databaseOps.lineDetails();
   	 	Global.line = "u5";
   	 	databaseOps.lineDetails();
   	 	Global.line = "u6";
   	 	databaseOps.lineDetails();
   	 	Global.line = "u7";
   	 	databaseOps.lineDetails();
   	 	Global.line = "u8";
   	 	databaseOps.lineDetails();
   	 	Global.line = "u9";
   	 	databaseOps.lineDetails();
   	 	Global.line = "ua";
   	 	databaseOps.lineDetails();
   	 	Global.line = "ub";
   	 	databaseOps.lineDetails();
   	 	Global.line = "uc";
   	 	databaseOps.lineDetails();
   	 	Global.line = "ud";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void swButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	// Nine codes, x1 to x9, are queried in order.
   	 	Global.line = "x1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "x2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "x3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "x4";
   	 	databaseOps.lineDetails();
   	 	Global.line = "x5";
   	 	databaseOps.lineDetails();
   	 	Global.line = "x6";
   	 	databaseOps.lineDetails();
   	 	Global.line = "x7";
   	 	databaseOps.lineDetails();
   	 	Global.line = "x8";
   	 	databaseOps.lineDetails();
   	 	Global.line = "x9";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}
   	
   	public void tlButton(View v){
   		sunsetNotice();

   		Global.stnlineslist = new ArrayList<>();
    	Global.lineDetailsCallingActivity = "Main";
    	Global.ascdesc = "ASC";
		
		try {
    		databaseOps.openDataBase();
    	} catch (SQLException e1) {
    		e1.printStackTrace();
    	}
		
   	 	Global.line = "y1";
   	 	databaseOps.lineDetails();
   	 	Global.line = "y2";
   	 	databaseOps.lineDetails();
   	 	Global.line = "y3";
   	 	databaseOps.lineDetails();
   	 	Global.line = "y4";
   	 	databaseOps.lineDetails();
   	 	databaseOps.close();
   	 	lineDetCall(v);
   	}

   	/**
     * Opens the Service activity with the TfL service page
     * @param v is the event calling the method
	 */

   	public void tflService(View v){
		sunsetNotice();

   		// The Intent carries no extras; Global.webservice, set just before startActivity, is the
   		// only input this screen sets for the Service screen.
   		Global.webservice = "tflService";

   		Intent s = new Intent(Main.this, Service.class);
   	 	startActivity(s);
   	}

   	/**
   	 *Opens the Service activity with the TfL interactive map
   	 *@param v is the event calling the method.
     */

   	public void tflImap(View v){
   		// Unlike tflService(), this launch does not show the notice dialog first.
   		Global.webservice = "tflImap"; 

   		Intent s = new Intent(Main.this, Service.class);
   	 	startActivity(s);
   	}

	/**
     * Opens the Service activity with the TfL static map for the current source and destination points
	 * @param v is the event calling the method.
     */

   	public void tflSmap(View v){
   		// Copies the current source and destination coordinates into the tmp fields at the moment
   		// of the click, before the Service screen starts.
   		Global.tmpsx = Global.sx;
		Global.tmpsy = Global.sy;
		Global.tmpdx = Global.dx;
		Global.tmpdy = Global.dy;
		
   		Global.webservice = "tflSmap"; 

   		Intent s = new Intent(Main.this, Service.class);
   	 	startActivity(s);
   	}

   	/**
   	 * Every time before displaying to the user, the station names and the result limit will be selected accordingly
   	 * On the first run the about dialog is displayed
   	 * The online buttons are shown or hidden depending on the network state
   	 */
   	@Override
   	public void onStart() {
   		super.onStart();

		// Reloads the counter, then positions both spinners from the Global names, so any name
		// placed in Global.sname or Global.dname since the last visit is shown. The names restored
		// in onCreate are applied here.
		searchCounter = defaultSettings.getInt("searchCounter", searchCounter);

   		if(spinneradapter != null) {
   			if(!Global.sname.equals("") && !Global.sname.equals("select")) {
   				int spinnerPosition = spinneradapter.getPosition(Global.sname);
   				if(spinnerPosition >= 0) {
   					sourspinner.setSelection(spinnerPosition);
   					Global.sspinnerpos = spinnerPosition;
   				}
   			}

   			if(!Global.dname.equals("") && !Global.dname.equals("select")) {
   				int spinnerPosition = spinneradapter.getPosition(Global.dname);
   				if(spinnerPosition >= 0) {
   					destspinner.setSelection(spinnerPosition);
   					Global.dspinnerpos = spinnerPosition;
   				}	
   			}
   		}

   		Spinner limitSpinner = findViewById(R.id.limitSpinner);
    	// Reverse of the mapping in searchButton: 10, 20 and 200 select positions 0, 1 and 2. Any
    	// other limit leaves the spinner where it is.
    	if(Global.limit == 10) limitSpinner.setSelection(0);
    	if(Global.limit == 20) limitSpinner.setSelection(1);
    	if(Global.limit == 200) limitSpinner.setSelection(2);

		// The flag becomes false only when OK is pressed. Choosing the terms button, or dismissing
		// the dialog without a button, leaves it true, so the dialog appears again on the next
		// onStart.
		boolean isFirstRun = defaultSettings.getBoolean("isFirstRun", true);

		if (isFirstRun) {

			final AlertDialog.Builder ad = new AlertDialog.Builder(this);

			ad.setTitle(getResources().getString(R.string.aboutApp));
			ad.setMessage(R.string.appinfo);
			ad.setIcon(R.mipmap.ic_launcher);

			ad.setNegativeButton("OK",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int arg1) {
					// commit() writes synchronously, so the flag is stored before the dialog
					// closes.
					defaultSettings.edit().putBoolean("isFirstRun", false).commit();
					dialog.cancel();
				}
			});

			ad.setPositiveButton(getResources().getString(R.string.ServTitleTerms),new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int arg1) {
					networkInfo = connectivityManager.getActiveNetworkInfo();
					termsOfUsage();
				}
			});

			ad.show();
		}
        
        service = findViewById(R.id.service);
	  	imap = findViewById(R.id.imap);
	  	smap = findViewById(R.id.smap);
    
        manufacturer = Build.MANUFACTURER;
        androidVers = Build.VERSION.SDK_INT;
        String packageName = getApplicationInfo().packageName;
        PackageManager packageManager = getPackageManager();
		// A null installer name becomes "not found", because the menu handlers call contains() on
		// this value.
		installSource = packageManager.getInstallerPackageName(packageName);
		if(installSource == null) {
			installSource = "not found";
		}
        
        // With any active network, location updates are requested when permission is granted and
        // the network provider exists and is enabled. With 0 ms and 0 m as the minimum time and
        // distance, the first fix arrives as soon as the provider has one. Only the service button
        // is shown; both map buttons stay hidden. With no network, all three buttons are hidden.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        
        if (networkInfo != null) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
            	if(locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) 
            		&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            		// A SecurityException here is ignored, so the screen still opens without
            		// location updates.
            		try {
            			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            		}
            		catch(SecurityException e){
            		}
            	}
            }
        	
        	service.setVisibility(View.VISIBLE);
        	imap.setVisibility(View.GONE);
        	smap.setVisibility(View.GONE);
      }

		if (networkInfo == null){
			service.setVisibility(View.GONE);
			imap.setVisibility(View.GONE);
			smap.setVisibility(View.GONE);
		}

        // Each onStart advances the tooltip counter by one while tips remain.
        showTooltips();

		// The gear icon switches to the "geared" drawable whenever at least one line is excluded;
		// a single excluded line is enough.
		ImageButton imgBtn = findViewById(R.id.filter);
		if(Global.linesExcluded != null && Global.linesExcluded.size() > 0) {
			imgBtn.setImageResource(R.drawable.geared);
		} else {
			imgBtn.setImageResource(R.drawable.gear);
		}
   	}
   	
   	/**
   	 * Uses the same Global.webservice hand-off as the other Service launches, with the mode
   	 * "terms".
   	 */
   	protected void termsOfUsage() {
   		Global.webservice = "terms";
   		Intent s = new Intent(Main.this, Service.class);
   		startActivity(s);
   	}
   	
   	@Override
   	public void onStop() {
   		super.onStop();
   		// Hides the progress bar shown by searchButton, so it is gone when the user comes back to
   		// this screen.
   		ProgressBar pBar = findViewById(R.id.progressBar);
		pBar.setVisibility(View.GONE);
   		dismissTooltips();
   		// onStart asks for updates again on the next visit.
   		locationManager.removeUpdates(locationListener);
   	}
   	
   	@Override
   	public void onResume() {
   		super.onResume();
   		searchCounter = defaultSettings.getInt("searchCounter", searchCounter);
   	}
   		
   	@Override
   	public void onPause() {
   		super.onPause();

   		// Settings are saved only while Global.tooltip is at most maxtips + 1. In this class,
   		// showTooltips() stops incrementing once tooltip passes maxtips, so the value settles at
   		// maxtips + 1 and the save still runs. For example, with maxtips 18 the counter stops at
   		// 19, and 19 <= 19 saves.
   		if(Global.tooltip <= Global.maxtips + 1) {
   			try {
   				databaseOps.openDataBase();
   			} catch (SQLException e1) {
   				e1.printStackTrace();
   			}
   	    	
   	    	databaseOps.saveUserSettings();
   	    	
   	    	databaseOps.close();
   	    }
   		
   		// Only real station names are stored; "select" or empty never overwrite the last good
   		// value. The names use commit() and the counter uses apply(), which writes in the
   		// background.
   		if(!Global.sname.equals("") && !Global.sname.equals("select")) {
       		defaultSettings.edit().putString("sname", Global.sname).commit();
       	}
        
        if(!Global.dname.equals("") && !Global.dname.equals("select")) {
        	defaultSettings.edit().putString("dname", Global.dname).commit();
       	}

		defaultSettings.edit().putInt("searchCounter", searchCounter).apply();
   	}
   	
   	@Override
   	protected void onDestroy() {
   		super.onDestroy();
   		// Closes the database when the activity is destroyed, in addition to the closes after each
   		// query.
   		if(databaseOps!=null) {
   			databaseOps.close();
   		}
   	}
   	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		// Refreshes networkInfo, then opens the terms page through the Service screen.
		case R.id.terms:
			networkInfo = connectivityManager.getActiveNetworkInfo();
			termsOfUsage();
			return true;
		// Same about dialog as the first-run one, but OK only closes it and does not touch the
		// "isFirstRun" flag.
		case R.id.aboutApp:
		
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
        
		ad.setTitle(getResources().getString(R.string.aboutApp));
		 ad.setMessage(R.string.appinfo);
		 ad.setIcon(R.mipmap.ic_launcher);
	
		 ad.setNegativeButton("OK",new DialogInterface.OnClickListener()
		 {
			
			 public void onClick(DialogInterface dialog, int arg1) {
				 dialog.cancel();
			 }
		 });
	     
		 ad.setPositiveButton(getResources().getString(R.string.ServTitleTerms),new DialogInterface.OnClickListener()
		 {
			public void onClick(DialogInterface dialog, int arg1) {
				networkInfo = connectivityManager.getActiveNetworkInfo();
		 		termsOfUsage();
			}
		 });
		
		 ad.show();
		 return true;
		case R.id.shareApp:
			// Builds a plain-text share message with one line per store. When installSource
			// contains one of two store markers, that store's line is moved to the front. The last
			// two entries carry their own leading blank lines, so they are appended without a
			// separator.
			String AppPackageName = getApplication().getPackageName();
			String GooglePlay = "Google Play Store: https://play.google.com/store/apps/details?id=" + AppPackageName;
			String SamsungApps = "Samsung Galaxy Store: http://apps.samsung.com/appquery/appDetail.as?appId=" + AppPackageName;
			String AmazonApps = "Amazon Appstore: http://www.amazon.com/gp/mas/dl/android?p=" + AppPackageName;
			String AppleApps = "\n\nApple App Store: https://apps.apple.com/app/idYOUR_APPLE_APP_ID";
			String WindowsApps = "\n\nMicrosoft Store: https://www.microsoft.com/store/apps/YOUR_MICROSOFT_STORE_ID";

			String stores = "\n\n" + GooglePlay + "\n\n" + SamsungApps + "\n\n" + AmazonApps + AppleApps + WindowsApps;

			if (installSource.contains("amazon")) {
				stores = "\n\n" + AmazonApps + "\n\n" + GooglePlay + "\n\n" + SamsungApps + AppleApps + WindowsApps;
			}

			if (installSource.contains("samsung")) {
				stores = "\n\n" + SamsungApps + "\n\n" + GooglePlay + "\n\n" + AmazonApps + AppleApps + WindowsApps;
			}

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.MainMessText) + stores);
			share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			share.setType("text/plain");
			startActivity(share);
			return true;
		// The email subject tags the installer. Checks run in order and a later match overrides an
		// earlier one, so a source matching several markers takes the last one.
		case R.id.contactDev:
			String msg = "Android - " + getResources().getString(R.string.app_name);

			if(installSource.contains("amazon")) {
				msg = "Android Amazon - " + getResources().getString(R.string.app_name);
			}

			if(installSource.contains("nokia") || installSource.contains("opera")) {
				msg = "Android Nokia - " + getResources().getString(R.string.app_name);
			}

			if(installSource.contains("samsung")) {
				msg = "Android Samsung - " + getResources().getString(R.string.app_name);
			}

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{"support@developer.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, msg);
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			return true;
		case R.id.otherApps:

			// The default is a store search URI; installer substrings switch to another listing,
			// and later checks override earlier ones.
			String url = "market://search?q=pub:ExamplePublisher";

			if(installSource.contains("amazon")) {
				url = "http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.londonunderground&showAll=1";
			}

			if(installSource.contains("nokia") || installSource.contains("opera")
					|| installSource.contains("bemobi")) {
				url = "http://android.oms.apps.bemobi.com/en_gb/?vendor_id=YOUR_VENDOR_ID";
			}

			if(installSource.contains("samsung")) {
				url = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=YOUR_SELLER_ID";
			}

			Intent myAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(myAppsIntent);
			return true;
		case R.id.settings:
			// Settings also open through the Service screen, with Global.webservice set to
			// "settings".
			Global.webservice = "settings";

			Intent s = new Intent(Main.this, Service.class);
			startActivity(s);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
   	
	/**
	 * Keeps the two sort flags exclusive: checking one sets it to "Y" and the other to "N". An
	 * unchecked event changes nothing.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	        
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.byStops:
	            if (checked){
	            	Global.sortByStops = "Y";
	            	Global.sortByChanges ="N";
	            }
	            break;
	        case R.id.byChanges:
	            if (checked){
	            	Global.sortByChanges = "Y";
	            	Global.sortByStops = "N";
	            }
	            break;
	    }
	}

	/**
	 * Needs an active network and an app that can handle the geo: URI in mapS, which the last long
	 * press set. Without such an app, nothing happens and no message is shown. Without a network,
	 * a toast appears.
	 */
	public void stationMap() {
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {

			if(Global.toggleVibration.equals("ON")) vibrator.vibrate(100);

        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse(mapS));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }

        } else {
        	Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Shows Tip pop ups
	 */
	public void showTooltips(){
		// Cycles six tips using Global.tooltip: 1, 7 and 13 show the source-type tip, 2, 8 and 14
		// the source-button tip, and so on. Each call therefore shows at most one tip, and each
		// tip can appear three times. For example, tooltip 9 shows the destination-type tip and
		// becomes 10. A value of 0, or above 18 but within maxtips, shows nothing and still
		// advances.
		if(Global.tooltip <= Global.maxtips) {
			if(Global.tooltip == 1 || Global.tooltip == 7 || Global.tooltip == 13){
				sourceTypett.setVisibility(View.VISIBLE);
			}
			if(Global.tooltip == 2 || Global.tooltip == 8 || Global.tooltip == 14){
				sourceButtontt.setVisibility(View.VISIBLE);
			}
			if(Global.tooltip == 3 || Global.tooltip == 9 || Global.tooltip == 15){
				destinationTypett.setVisibility(View.VISIBLE);
			}
			if(Global.tooltip == 4 || Global.tooltip == 10 || Global.tooltip == 16){
				destinationButtontt.setVisibility(View.VISIBLE);
			}
			if(Global.tooltip == 5 || Global.tooltip == 11 || Global.tooltip == 17){
				menutt.setVisibility(View.VISIBLE);
			}
			if(Global.tooltip == 6 || Global.tooltip == 12 || Global.tooltip == 18){
				filtertt.setVisibility(View.VISIBLE);
			}
			Global.tooltip++;
		}
	}
	
	/**
	 * Hides all six tips. It is called on a station choice, when the typing buttons are pressed,
	 * and in onStop.
	 */
	public void dismissTooltips() {
		sourceButtontt.setVisibility(View.GONE);
		sourceTypett.setVisibility(View.GONE);
		destinationButtontt.setVisibility(View.GONE);
		destinationTypett.setVisibility(View.GONE);
		menutt.setVisibility(View.GONE);
		filtertt.setVisibility(View.GONE);
	}

	/**
	 * Marks this screen as the caller in Global before starting FilterLines.
	 */
	public void filterLines(View v){
		Global.FilterLineCallingActivity = "Main";

		Intent filterActivity = new Intent(Main.this, FilterLines.class);
		startActivity(filterActivity);
	}

	/**
	 * Uses the Play Core review library. requestReviewFlow() fetches a ReviewInfo asynchronously,
	 * and only on success is the counter reset and launchReviewFlow() started. A failed request
	 * keeps the counter at 20 or above, so the next search asks again.
	 */
	public void inAppReview() {
		ReviewManager manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// We can get the ReviewInfo object
				searchCounter = 0;
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					// Nothing to do once the review flow has finished
				});
			}
		});
	}

	/**
	 * Shown whenever Global.ignoreSunset is null or empty: at startup, on each accepted search,
	 * and before most line and service buttons. Only "Ignore" sets the flag to "Y", which stops
	 * further dialogs; "Yes" leaves it empty, so the notice keeps returning.
	 */
	public void sunsetNotice(){
		if((Global.ignoreSunset == null) || (Global.ignoreSunset != null && Global.ignoreSunset.length() ==0 )) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.this);

			alertDialogBuilder.setTitle(getResources().getString(R.string.serviceMessageTitle));
			alertDialogBuilder.setMessage(R.string.serviceMessage);
			alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.ignore),new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					Global.ignoreSunset = "Y";
				}
			});

			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yesButton), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

					try {
						// Sends an implicit intent with a custom action and a "calledCity" extra.
						// When no installed app handles it, startActivity throws
						// ActivityNotFoundException and the install prompt below appears instead.
						Intent whatSunsetCallIntent = new Intent( "com.norlarix.citymetro.citycall");
						whatSunsetCallIntent.putExtra("calledCity", "london");
						startActivity(whatSunsetCallIntent);
					} catch (ActivityNotFoundException e) {
						String packageName = getApplicationInfo().packageName;
						PackageManager packageManager = getPackageManager();
						// Reads the installer again, using "" as the null default, so the
						// contains() checks in the install handler never see null.
						installSource = packageManager.getInstallerPackageName(packageName);
						if (installSource == null) {
							installSource = "";
						}

						AlertDialog.Builder whatSunsetADB = new AlertDialog.Builder(Main.this);

						whatSunsetADB.setTitle(getResources().getString(R.string.serviceMessageTitle));
						whatSunsetADB.setMessage(getResources().getString(R.string.serviceMessageInstall));

						whatSunsetADB.setPositiveButton(getResources().getString(R.string.install), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.cancel();

								// Starts with the default store link and replaces it when
								// installSource matches another store marker. If no app can open
								// the chosen URI, the exception is caught and nothing is shown.
								Intent sunset_app = new Intent(Intent.ACTION_VIEW);
								sunset_app.setData(Uri.parse("market://details?id=com.norlarix.citymetro"));
								// For Amazon App STore
								if (installSource.contains("amazon")) {
									sunset_app.setData(Uri.parse("amzn://apps/android?p=com.norlarix.citymetro"));
								}
								// For Samsung App STore
								if (installSource.contains("samsung")) {
									sunset_app.setData(Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=com.norlarix.citymetro"));
								}

								try {
									startActivity(sunset_app);
								} catch (ActivityNotFoundException anfe) {
								}

							}
						});
						whatSunsetADB.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						whatSunsetADB.show();
					}
				}
			});

			alertDialogBuilder.show();
		}
	}
}
