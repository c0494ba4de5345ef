/*
 * Shows one of several screens in a single activity, chosen by the shared Global.webservice
 * string: local asset pages in one WebView, a scrollable map image in a second WebView, or a
 * settings panel. onCreate labels the saved theme and reads user settings through DBOps in the
 * order create, open, getUserSettings, close. onStart then picks which view is visible. In
 * settings mode the toggle handlers write Global flags, onPause saves them through DBOps, and
 * onStop relaunches Main after the station-search toggle changed and the activity is finishing.
 */
package com.norlarix.londonunderground;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.sql.SQLException;

public class Service extends AppCompatActivity {
	TextView themeLabel;
	Context myContext;
	SharedPreferences defaultSettings;

	/**
	 * Built at field initialisation with this activity as argument, before onCreate runs; every
	 * use below opens it and closes it again within the same method.
	 */
	DBOps db = new DBOps(this);
	/**
	 * Becomes "Y" only in toggleStnSearch and is read only in onStop; it is never reset, so
	 * flipping the toggle twice still triggers the relaunch.
	 */
	String restartMain = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		myContext = getBaseContext();

		// The same "localPreferences" file is written by changeTheme, where the "theme" key is set
		// to "light" or "dark" or removed for the default.
		defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);

		themeLabel = findViewById(R.id.themeLabel);

		String theme = defaultSettings.getString("theme", "");
		// A missing or empty value gives the default label; an unknown value also reaches the
		// default case of the switch below.
		if(theme == null || theme.equals("")) {
			themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
		} else {
			switch(theme)
			{
				case "dark":
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
					break;
				case "light":
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
					break;
				default:
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
					break;
			}
		}

		// Each failure is only printed and execution goes on, so openDataBase is still attempted
		// after a failed create.
		try {
			db.createDataBase();

		} catch (IOException e) {

			e.printStackTrace();
		}

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Settings are read while the database is open, and it is closed straight after.
		db.getUserSettings();

		db.close();

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onStart() {
		super.onStart();

		// Declared final so the anonymous WebViewClient in the taxi branch can capture it; it is
		// assigned only in that branch.
		final String jscall;	
		final WebView wv = findViewById(R.id.webview);
		WebView wvm = findViewById(R.id.mapview);
		RelativeLayout rl = findViewById(R.id.RLsettings);

		
		final String stnLat, stnLon;
		
		

		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes link navigation stay inside this WebView instead of going to
		// an external browser.
		wv.setWebViewClient(new WebViewClient());
		
		// The branches are independent ifs, but webservice holds one value, so at most one
		// matches; an unmatched value leaves the views as the layout sets them.
		if (Global.webservice.equals("tflService")) {
			
			this.setTitle("TfL Service Status");
			wv.setVisibility(View.VISIBLE);
			wvm.setVisibility(View.GONE);
			rl.setVisibility(View.GONE);
			
			wv.loadUrl("file:///android_asset/tflstatusjson.html");
			
		}
		
		if (Global.webservice.equals("tflImap")) {
		
			this.setTitle("TfL Interactive Map");
			wvm.setVisibility(View.GONE);
			rl.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);
			
			wv.loadUrl("file:///android_asset/tflitubemap.html");
			
		}
		
		if (Global.webservice.equals("tflSmap")) {

			setTitle(getResources().getString(R.string.tflSmap));

			// The map opens centred between the source and destination points; a side without a
			// station is left out.
			final int mapX = middle(Global.tmpsx, Global.tmpdx);
			final int mapY = middle(Global.tmpsy, Global.tmpdy);
			
			wv.setVisibility(View.GONE);
			rl.setVisibility(View.GONE);
			wvm.setVisibility(View.VISIBLE);
			// A scale of 100 shows the image at its natural size; the wide viewport and built-in
			// zoom let the user pan and zoom around it.
			wvm.setInitialScale(100);
			wvm.getSettings().setUseWideViewPort(true);
			wvm.getSettings().setBuiltInZoomControls(true);
			wvm.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					// Scrolls so the centre point sits mid-screen, with Math.max keeping the
					// offset from going negative: for mapX 300 and a 1000-pixel-wide view, 300 -
					// 500 = -200 becomes 0.
					view.scrollTo(Math.max(0, mapX - view.getWidth() / 2), Math.max(0, mapY - view.getHeight() / 2));
				}
			});
			wvm.loadUrl("file:///android_asset/londonmap.png");
			
		}
		
		if (Global.webservice.equals("settings")) {
			setTitle(getResources().getString(R.string.ServTitleSettings));	

			wvm.setVisibility(View.GONE);
			wv.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
			
			ToggleButton tbv = findViewById(R.id.toggleVibration);
			ToggleButton tbt = findViewById(R.id.toggleToast);
			ToggleButton tbe = findViewById(R.id.toggleStnSearch);

			// Any value other than "ON" shows the button unchecked.
			if (Global.toggleVibration.equals("ON")) {
				tbv.setChecked(true);
			} else
				tbv.setChecked(false);
			
			if (Global.toggleToast.equals("ON")) {
				tbt.setChecked(true);
			} else
				tbt.setChecked(false);
			
			
			// Station search is stored as "E" or "S" rather than ON/OFF; only "E" checks the
			// button.
			if (Global.toggleEnhStationSearch.equals("E")) {
				tbe.setChecked(true);
			} else
				tbe.setChecked(false);
			
		}
		
		if (Global.webservice.equals("terms")) {
			
			setTitle(getResources().getString(R.string.ServTitleTerms));

			wvm.setVisibility(View.GONE);
			rl.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);
			
			wv.loadUrl("file:///android_asset/eula.html");
			
		}
		
		if (Global.webservice.equals("tflTaxiServices")) {

			setTitle(getResources().getString(R.string.taxiServices));

			// The coordinates are joined unquoted into a JavaScript call below, so they must be
			// numeric text for the call to parse.
			stnLat = Global.stationMap.get("lat");
			stnLon = Global.stationMap.get("lon");

			wvm.setVisibility(View.GONE);
			rl.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);

			wv.loadUrl("file:///android_asset/tfltaxijson.html");

			jscall = "javascript:getTfLTaxiData(" + stnLat + ", " + stnLon + ")";

			// Replaces the plain client set above; each finished page load runs jscall in the
			// loaded asset page.
			wv.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					wv.loadUrl(jscall);

				}

				// Older string-based overload; like the request-based one below, it routes through
				// proceedUrl and returns true so the WebView never follows the link on its own.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					proceedUrl(view, Uri.parse(url));
					return true;
				}

				@TargetApi(Build.VERSION_CODES.N)
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					proceedUrl(view, request.getUrl());
					return true;
				}

				// mailto links open a send-to intent and tel links open the dialler; every other
				// URL is loaded explicitly into the same view.
				private void proceedUrl(WebView view, Uri url) {
					if (url.toString().startsWith("mailto:")) {
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, url);
						startActivity(emailIntent);
					} else if (url.toString().startsWith("tel:")) {
						Intent telIntent = new Intent(Intent.ACTION_DIAL, url);
						startActivity(telIntent);
					} else {
						view.loadUrl(url.toString());
					}
				}
			});

		}
	}

	/**
	 * Averages two numeric strings, using one side for both when the other is empty: ("100", "")
	 * gives 100, ("100", "300") gives 200, and ("", "") gives 0. Integer division drops any half,
	 * and non-numeric text throws NumberFormatException.
	 */
	private static int middle(String a, String b) {
		if (a.equals("")) a = b;
		if (b.equals("")) b = a;
		return a.equals("") ? 0 : (Integer.parseInt(a) + Integer.parseInt(b)) / 2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating anything, so no menu items are added.
		return true;
	}

	public void changeTheme(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.changeTheme));
		// The item order fixes the meaning of which: 0 light, 1 dark, 2 default.
		builder.setItems(new CharSequence[]{getResources().getString(R.string.themeLight), getResources().getString(R.string.themeDark), getResources().getString(R.string.themeDef)},
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							defaultSettings.edit().putString("theme", "light").apply();
							themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
							AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
							// recreate rebuilds the activity so the night mode just set takes
							// effect.
							recreate();
							break;
						case 1:
							defaultSettings.edit().putString("theme", "dark").apply();
							themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
							AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
							recreate();
							break;
						case 2:
							// Removing the key, rather than storing a value, makes onCreate fall
							// back to the default label.
							defaultSettings.edit().remove("theme").apply();
							themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
							AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
							recreate();
							break;
					}
				}
			});
		builder.show();
	}

	public void toggleVibration(View v) {
		// The cast needs v to be a ToggleButton.
		ToggleButton tb = (ToggleButton) v;
		if (tb.isChecked()) {
			Global.toggleVibration = "ON";
		} else
			Global.toggleVibration = "OFF";
	}

	public void toggleToast(View v) {
		ToggleButton tb = (ToggleButton) v;
		if (tb.isChecked()) {
			Global.toggleToast = "ON";
		} else
			Global.toggleToast = "OFF";
	}
	
	public void toggleStnSearch(View v) {
		ToggleButton tb = (ToggleButton) v;
		if (tb.isChecked()) {
			Global.toggleEnhStationSearch = "E";
		} else
			Global.toggleEnhStationSearch = "S";
		
		// Marks that Main must be relaunched, which onStop does once the activity is finishing.
		restartMain = "Y";
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the settings screen saves; if opening fails it is only printed and saveUserSettings
		// still runs.
		if (Global.webservice.equals("settings")) {
			try {

				db.openDataBase();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			db.saveUserSettings();
			db.close();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			
			// The home/up button just finishes this activity.
			this.finish();
			
			return true;

		default:
			
			return super.onOptionsItemSelected(item);
			
		}

	}
	
	public void onStop(){

		super.onStop();

		// Only leaving the screen relaunches Main; Home or a screen turned off does not.
		if (this.restartMain.equals("Y") && isFinishing()){
			Intent intent = new Intent(getApplicationContext(), Main.class);
			// CLEAR_TOP brings an existing Main to the front and removes the activities above it,
			// rather than stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}
	

	
}
