/*
 * Shows every line with an on or off toggle and keeps the choice. Both onCreate and
 * InPlaceFilterLines build their screen through listLines, which first records the caller in
 * Global.SpAdapterCallingActivity for SpAdapter. saveFilter opens the database and writes the
 * inclusion state. It then reads the chosen stations' lines again, setting Global.spinner to "S"
 * and then "D". Last it closes the database and returns to RouteList or Main.
 */
package com.norlarix.londonunderground;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Switches lines on or off. SpAdapter's toggles change Global.lineinclusion and
 * Global.linesExcluded; the save button writes them to the lines table and returns to the screen
 * named in Global.FilterLineCallingActivity, which is started again so its lists follow.
 */
public class FilterLines extends AppCompatActivity {

	/**
	 * Created with this activity as context. Only saveFilter opens it, while onDestroy closes it
	 * on every path.
	 */
	DBOps db = new DBOps(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listLines(this, "FilterLines", Global.lineinclusion);
	}

	/**
	 * Shows the lines with SpAdapter's rows; the caller's name picks its toggle or check box.
	 */
	static void listLines(AppCompatActivity screen, String caller, ArrayList<HashMap<String, String>> lines) {
		screen.setContentView(R.layout.filter_lines);
		// Set before the adapter is built, so every row SpAdapter draws sees which screen it
		// serves.
		Global.SpAdapterCallingActivity = caller;
		ListView list = screen.findViewById(R.id.filterList);
		// The keys and ids pair up in order: linename goes to line, line to fnam, branch to tnam
		// and include to onofftext in each listrows row.
		list.setAdapter(new SpAdapter(screen, lines, R.layout.listrows,
				new String[]{"linename", "line", "branch", "include"},
				new int[]{R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext}));
	}

	public void saveFilter(View v) {
		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.updateLineInclusion();
		// The chosen stations' lines are read again without the excluded ones.
		Global.spinner = "S";
		db.spinnerStationSelect();
		Global.spinner = "D";
		db.spinnerStationSelect();
		db.close();

		// Any caller name other than "RouteList", an empty one included, returns to Main.
		Intent caller = new Intent(this, Global.FilterLineCallingActivity.equals("RouteList") ? RouteList.class : Main.class);
		// CLEAR_TOP closes the screens above an existing RouteList or Main rather than stacking a
		// second copy on top of this one.
		caller.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(caller);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
}
