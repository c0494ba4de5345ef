/*
 * Runs searches and line lists across the tram, DLR and National Rail data. They check one-way
 * tram codes, loops whose stations repeat and changes between networks. The expected strings come
 * from AppTest.routes and name each leg's line code and ends.
 */
package com.norlarix.londonunderground;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The trams, DLR and National Rail lines: one-way trams, loops, and changes between networks. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends AppTest {

    @Test
    public void tramsAreOnlyTravelledInTheDirectionTheirCodeRuns() {
        // Each tram direction has its own code, so the westward trip must use z2 and never z1, and
        // the eastward trip the reverse.
        List<String> west = routes(search(startMain(), "Mitcham", "Wimbledon"));
        assertEquals("z2 Mitcham>Wimbledon | Changes: 0 Stops: 6", west.get(0));
        assertFalse(west.toString(), west.toString().contains("z1 Mitcham>Wimbledon"));
        List<String> east = routes(search(startMain(), "Wimbledon", "Mitcham"));
        assertEquals("z1 Wimbledon>Mitcham | Changes: 0 Stops: 6", east.get(0));
        assertFalse(east.toString(), east.toString().contains("z2 Wimbledon>Mitcham"));
    }

    @Test
    public void aRouteChangesAtTheSecondVisitOfALoop() {
        // George Street lies after East Croydon's first visit on the Elmers End loop, so the tram
        // goes round to its second visit (stn + 1000) before the change
        List<String> routes = routes(search(startMain(), "George Street", "Victoria"));
        // Seven stops in total: from George Street round the loop to East Croydon, then one change
        // onto t1 for Victoria.
        assertEquals("z5 George Street>East Croydon, t1 East Croydon>Victoria | Changes: 1 Stops: 7", routes.get(0));
    }

    @Test
    public void loopsListTheirRepeatedStations() {
        Main main = startMain();
        // The tram button lists all the tram codes in one LineDetails.
        main.trmButton(null);
        // once on each of z1 to z4, twice on each of the loops z5 and z6
        assertEquals(8, Collections.frequency(names(next(main, LineDetails.class)), "East Croydon"));

        main = startMain();
        // London Bridge must appear on both sides of the loop: after Cannon Street in one run and
        // before it in another.
        main.seButton(null);
        LineDetails southeastern = next(main, LineDetails.class);
        List<String> names = names(southeastern);
        assertTrue(Collections.indexOfSubList(names, List.of("Cannon Street", "London Bridge", "Deptford")) >= 0);
        assertTrue(Collections.indexOfSubList(names, List.of("Blackheath", "Lewisham", "London Bridge", "Cannon Street")) >= 0);
        // This list also shows the lineinfo view.
        assertEquals(View.VISIBLE, southeastern.findViewById(R.id.lineinfo).getVisibility());
    }

    @Test
    public void routesChangeWhereTheNetworksMeet() {
        // This uses contains rather than get(0), because this route need not come first.
        assertTrue(routes(search(startMain(), "Cutty Sark", "Green Park"))
                .contains("l1 Cutty Sark>Canary Wharf, j1 Canary Wharf>Green Park | Changes: 1 Stops: 13"));
        assertEquals("u6 Bromley South>Victoria, v1 Victoria>Oxford Circus | Changes: 1 Stops: 11",
                routes(search(startMain(), "Bromley South", "Oxford Circus")).get(0));
        // A single leg with no change: y3 takes 2 stops from Blackfriars to East Croydon.
        assertEquals("y3 Blackfriars>East Croydon | Changes: 0 Stops: 2",
                routes(search(startMain(), "Blackfriars", "East Croydon")).get(0));
    }
}
