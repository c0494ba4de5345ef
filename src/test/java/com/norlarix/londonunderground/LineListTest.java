/*
 * Checks the screens that list stations and lines. LineDetails is opened from a line button and
 * from a route leg, and a station's lines are shown through StationDetails. Main's nearest-station
 * button is fed a faked last known location. Rows are read from the adapters with AppTest's
 * helpers, and row builds the exact map one StationDetails line must equal.
 */
package com.norlarix.londonunderground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Line lists, a route leg's stations, a station's lines and the nearest station. */
@RunWith(RobolectricTestRunner.class)
public class LineListTest extends AppTest {

    @Test
    public void aLineButtonListsTheBranchStationsUnderTheLineColour() {
        Main main = startMain();
        // The header colour must be the R.color.bak resource that belongs with this button.
        main.bakButton(null);
        LineDetails line = next(main, LineDetails.class);
        List<String> names = names(line);
        // There are 25 stations from the first to the last, with names leaving out the header and
        // the blank row.
        assertEquals(25, names.size());
        assertEquals("Harrow & Wealdstone", names.get(0));
        assertEquals("Elephant & Castle", names.get(24));
        TextView header = line.findViewById(R.id.lineHeader);
        // The header background has to be a ColorDrawable, or this cast fails.
        assertEquals(main.getResources().getColor(R.color.bak), ((ColorDrawable) header.getBackground()).getColor());
        // The first row's name holds the line name and its two ends.
        assertEquals("Bakerloo Line (Harrow & Wealdstone -> Elephant & Castle)",
                rows(line.findViewById(R.id.lineDetails)).get(0).get("name"));
    }

    @Test
    public void aLegListsTheStationsBetweenItsEndsInTravelOrder() {
        RouteList routeList = search(startMain(), "Bank", "Oxford Circus");
        ListView list = routeList.findViewById(R.id.listRoutes);
        int leg = 2; // header row, "Route 1", then its first leg
        assertEquals("c1", rows(list).get(leg).get("6"));
        // Tapping a leg lists only that leg's stations in the direction travelled, so the list
        // starts at Bank.
        list.performItemClick(null, leg, 0);
        assertEquals(Arrays.asList("Bank", "St. Paul's", "Chancery Lane", "Holborn", "Tottenham Court Road",
                "Oxford Circus"), names(next(routeList, LineDetails.class)));
    }

    @Test
    public void aStationInALineListShowsItsLines() {
        Main main = startMain();
        main.disButton(null);
        LineDetails line = next(main, LineDetails.class);
        ListView list = line.findViewById(R.id.lineDetails);
        // a long press is handled, so the tap that ends it opens nothing more
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(list, "name", "Monument"), 0));
        // The short tap is what opens StationDetails.
        StationDetails details = stationDetails(line, "Monument");
        List<HashMap<String, String>> lines = rows(details.findViewById(R.id.listStationDetails));
        // Row key "1" holds the line name, "2" the via note and "3" an empty value; the first row
        // is the title.
        assertEquals("Lines at Monument", lines.get(0).get("1"));
        // contains compares maps by content, so a row matches only with exactly these three keys
        // and values.
        assertTrue(lines.toString(), lines.contains(row("Circle", "")));
        assertTrue(lines.toString(), lines.contains(row("Northern", "via Bank")));
    }

    @Test
    public void theNearestStationButtonsPickTheStationClosestToTheLastLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Coarse location is granted before Main starts, so the lookup may read the network
        // provider's last location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5031);
        // The point is set so that Waterloo is the closest station.
        here.setLongitude(-0.1132);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Main main = startMain();
        main.findViewById(R.id.destinationButton).performClick();
        // idle lets the posted selection and the toast run.
        idle();
        assertEquals("Waterloo", main.destspinner.getSelectedItem());
        assertEquals("Destination set to the nearest station: Waterloo", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the map a StationDetails row must equal: the line under "1", the via text under "2"
     * and an empty "3".
     */
    private static HashMap<String, String> row(String line, String via) {
        HashMap<String, String> row = new HashMap<>();
        row.put("1", line);
        row.put("2", via);
        row.put("3", "");
        return row;
    }
}
