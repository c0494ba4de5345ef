/*
 * Shows, for the station held in Global, a list whose first row is a heading and whose other rows
 * are the lines serving that station, each with an optional "via" text. It also offers buttons
 * that open a station map, a geo map in another app, or a taxi list. onStart rebuilds the rows
 * each time the activity becomes visible, using the cached line table in Global or loading it from
 * the database and caching it there. The map and taxi handlers set Global fields before starting
 * the Service activity. The geo map and taxi handlers first check for an active network and
 * vibrate when Global.toggleVibration is "ON".
 */
package com.norlarix.londonunderground;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StationDetails extends AppCompatActivity {
	/**
	 * Database helper, used only in onStart when no line list is cached.
	 */
	DBOps db = new DBOps(this);
    Vibrator Vib;
    NetworkInfo ni;
    ConnectivityManager cm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_details);	
        Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	protected void onStart() {
        super.onStart();
        // With no selected station there is nothing to show, so the activity closes; the return
        // keeps the rest of onStart from reading the null map.
        if (Global.stationMap == null) {
            finish();
            return;
        }
        setTitle(String.format(getResources().getString(R.string.SDTitle), Global.station));
        ArrayList<HashMap<String, String>> lineRows = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> linenames = new ArrayList<>();  

        // The database is queried only when the cache is null or empty; a null result leaves
        // Global.linenames as it was and adds no line rows.
        if ((Global.linenames == null) || (Global.linenames.size() <= 0)) {
	        try {db.openDataBase();} catch (SQLException e) {e.printStackTrace();} 	                 
            linenames=db.fetchLines();
            db.close();
            if (linenames != null) Global.linenames = linenames;
        } 
        else linenames = Global.linenames;

        HashMap<String,String> mA = new HashMap<String, String>(); 
        HashMap<String,String> mB;
        // The heading row sets only key "1", so its other two columns have no value.
        mA.put("1", String.format(getResources().getString(R.string.SDLines), Global.station));
        lineRows.add(mA);               
         if (linenames != null) { 
            int lineCount = linenames.size();											
            for (int kk=0;kk<lineCount;kk++) {
            	mA = linenames.get(kk);
            	String k = mA.get("lincode");
                String s = mA.get("name");
                // The lowercased code is compared with the first character of each via entry's
                // line, e.g. code "B" gives "b", which matches a via line "bx" cut to "b"; the
                // fixed UK locale keeps this independent of the device locale.
                String line = k.toLowerCase(Locale.UK);
            	int j=0;
            	String via;
                int vsize = Global.vialist.size();
                String stn = Global.stationMap.get("stn");
                via="";				
                // find the "via" route for this station on this line, if any
	    		for (j=0;j<vsize;j++) {
	    			mB=Global.vialist.get(j);
	    			String vtstn = mB.get("stn");	
	    			String vtline = mB.get("line");
	    			if (vtline.length()>1) vtline=vtline.substring(0,1);
	    			// The first matching entry wins; later via entries for the same station and
	    			// line are ignored.
	    			if ((vtstn.equals(stn)) && (vtline.equals(line))) {
	    				via = "via " + mB.get("vianame");
	    				break;  
	    				}
	    		}
                // A line is listed only if the station map has a non-empty value under that line's
                // code; the value itself is not shown.
                String lineBadge = Global.stationMap.get(k);
                if ((lineBadge == null) || (lineBadge.equals(""))) {
                    ;
                }
                else {   
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("1", s);      
                    map.put("2", via);
                    // Line rows leave the third column empty.
                    map.put("3", "");
                    lineRows.add(map);  
               }
          }
    	}
        // Set before the adapter is built so SpAdapter can see which activity created it.
        Global.SpAdapterCallingActivity="StationDetails";  
        ListView mainListView = findViewById(R.id.listStationDetails);
        SpAdapter adapter = new SpAdapter(this,
                    lineRows, R.layout.liststndet,
                    new String[] { "1","2","3"}, 
                    new int[] {R.id.line,R.id.fnam,R.id.tnam});

        mainListView.setAdapter(adapter);
    }
	
 	   @Override
 	   protected void onResume(){
 	      super.onResume();
 	   }
	
	public void stnMap(View view) {
        // Source and destination both get the station's own coordinates; Service starts only when
        // both are present.
        Global.tmpsx = Global.stationMap.get("xcoord");	
        Global.tmpdx = Global.tmpsx;			
        Global.tmpsy = Global.stationMap.get("ycoord");		
        Global.tmpdy = Global.tmpsy;		
        if ((Global.tmpsx != null) && (Global.tmpsy != null)){
			// Set before the start so the choice is already in Global when Service opens.
			Global.webservice = "tflSmap";
			Intent i = new Intent(this, Service.class);
			startActivity(i);			
		}
	}
	
	public void googMap(View view) {       
        String latitude = Global.stationMap.get("lat");  
        String longitude = Global.stationMap.get("lon"); 	

		if ((latitude!= null) && (longitude != null)) {
			// For example, lat 51.5 and lon -0.1 give "geo:51.5,-0.1".
			String mapUri = "geo:" + latitude + "," + longitude;
			// A null result means no active network, which is the only case that shows the toast.
			ni = cm.getActiveNetworkInfo();
	        if (ni != null) { 
	                if (Global.toggleVibration.equals("ON")) Vib.vibrate(100); 							
		        	Intent mapIntent = new Intent(Intent.ACTION_VIEW);
		           	mapIntent.setData(Uri.parse(mapUri));
		           	// Started only when some installed app can handle the geo URI, so
		           	// startActivity is never called without a handler.
		           	if (mapIntent.resolveActivity(getPackageManager()) != null) {
		           		startActivity(mapIntent);
		           	}					
	        }
	        else 
	        Toast.makeText(getBaseContext(),"Internet OFF, Map cannot be shown",Toast.LENGTH_SHORT).show(); 		
		}
	}
	
	public void taxiServices(View view) {       
        String latitude = Global.stationMap.get("lat");
        String longitude = Global.stationMap.get("lon"); 

		if ((latitude != null) && (longitude != null)) {
			ni = cm.getActiveNetworkInfo();
	        if (ni != null) {	        	
				if (Global.toggleVibration.equals("ON")) Vib.vibrate(100); 
				// Same pattern as stnMap, but here the network check must pass before Service is
				// started.
				Global.webservice = "tflTaxiServices";
				Intent i = new Intent(this, Service.class);
				startActivity(i);			
	        }
	        else 
	        Toast.makeText(getBaseContext(),"Internet OFF, List cannot be shown",Toast.LENGTH_SHORT).show(); 
		}
	}

}
