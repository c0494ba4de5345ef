/*
 * Builds a line filter for the current search and shows it with FilterLines' list screen. Only
 * lines in Global.routesLines get a row. Each row is a copy of its Global.lineinclusion row, so
 * ticking here leaves the permanent filter untouched. Save only closes the screen, because the
 * check boxes have already changed the shared lists.
 */
package com.norlarix.londonunderground;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Ticks the lines that the routes found use. SpAdapter's check boxes change Global.linefiltration
 * and Global.routesLinesExcl; RouteList hides the routes that use an unticked line when it shows
 * again.
 */
public class InPlaceFilterLines extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A search empties the list; it is filled once per search from the lines its routes use.
		if (Global.linefiltration.isEmpty()) {
			for (HashMap<String, String> lin : Global.lineinclusion) {
				String line = lin.get("line");
				if (Global.routesLines.contains(line)) {
					HashMap<String, String> map = new HashMap<>(lin);
					// A line already in routesLinesExcl starts unticked; every other line starts
					// ticked.
					map.put("include", Global.routesLinesExcl.contains(line) ? "OFF" : "ON");
					map.put("changed", "");
					Global.linefiltration.add(map);
				}
			}
		}

		FilterLines.listLines(this, "InPlaceFilterLines", Global.linefiltration);
	}

	public void saveFilter(View v) {
		finish();
	}
}
