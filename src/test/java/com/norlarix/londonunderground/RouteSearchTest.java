/*
 * Drives Main's route search end to end and checks the text lines RouteList shows: which route
 * comes first, the change and stop totals, which changes are offered, the sort order and how many
 * routes are listed. Each check starts its own Main through startMain, sets any option on that
 * instance before searching, and reads the listed routes back as strings. A sort option or limit
 * set on one Main is never reused by the next search on a fresh one.
 */
package com.norlarix.londonunderground;

import static org.junit.Assert.*;

import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The route rules DBOps applies, run through Main's search button and RouteList. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest extends AppTest {

    @Test
    public void directOneAndTwoChangeRoutesCountTheStopsInLineOrder() {
        // Each route string gives each leg as a line code with its boarding and alighting station,
        // then the totals. A one-change route can tie the direct one on 5 stops.
        List<String> direct = routes(search(startMain(), "Oxford Circus", "Bank"));
        assertEquals("c1 Oxford Circus>Bank | Changes: 0 Stops: 5", direct.get(0));
        assertTrue(direct.contains("b1 Oxford Circus>Waterloo, w1 Waterloo>Bank | Changes: 1 Stops: 5"));
        // Bank is reached on the Circle through Monument
        assertTrue(direct.contains("b1 Oxford Circus>Embankment, i1 Embankment>Monument | Changes: 1 Stops: 8"));

        // No direct or one-change route reaches Stanmore from Uxbridge, so the first entry uses
        // three lines, with 15 stops summed over its legs.
        List<String> twoChanges = routes(search(startMain(), "Uxbridge", "Stanmore"));
        assertEquals("m4 Uxbridge>Harrow-on-the-Hill, m1 Harrow-on-the-Hill>Wembley Park, j1 Wembley Park>Stanmore"
                + " | Changes: 2 Stops: 15", twoChanges.get(0));
    }

    @Test
    public void aChangeAtBankAndMonumentIsListedOnceUnderTheFromLinesOwnStation() {
        List<String> routes = routes(search(startMain(), "Oxford Circus", "Tower Hill"));
        assertEquals("c1 Oxford Circus>Bank, i1 Monument>Tower Hill | Changes: 1 Stops: 6", routes.get(0));
        for (String route : routes) {
            // [^,]* keeps each match inside one leg, so the check fails only if a c1 leg itself
            // ends at Monument or an i1 leg ends at Bank.
            assertFalse(route, route.matches(".*(c1 [^,]*>Monument|i1 [^,]*>Bank).*"));
        }
    }

    @Test
    public void aChangeBeyondTheDestinationIsNotOffered() {
        // Liverpool Street lies past Bank on the Central line, so changing there to the Circle is no route
        for (String route : routes(search(startMain(), "Holborn", "Bank"))) {
            assertFalse(route, route.contains("c1 Holborn>Liverpool Street"));
        }
    }

    @Test
    public void routesAreSortedByStopsOrByChanges() {
        List<String> byStops = routes(search(startMain(), "Oxford Circus", "Bank"));
        // The same list is sorted by stops but not by changes, which shows the two orderings
        // really differ.
        assertTrue(sorted(byStops, "Stops: "));
        assertFalse(sorted(byStops, "Changes: "));

        Main main = startMain();
        RadioButton byChanges = main.findViewById(R.id.byChanges);
        // The radio button is clicked before searching on this same Main, so the search reads the
        // changes ordering.
        byChanges.performClick();
        List<String> changesFirst = routes(search(main, "Oxford Circus", "Bank"));
        assertTrue(sorted(changesFirst, "Changes: "));
        // Only the order changes: both orderings list the same number of routes.
        assertEquals(byStops.size(), changesFirst.size());
    }

    @Test
    public void theLimitSpinnerBoundsTheRoutesListed() {
        Main main = startMain();
        Spinner limit = main.findViewById(R.id.limitSpinner);
        // Spinner position 0 caps the list at exactly 10 routes, and position 2 lets more than 20
        // through.
        limit.setSelection(0);
        assertEquals(10, routes(search(main, "Oxford Circus", "Bank")).size());

        main = startMain();
        ((Spinner) main.findViewById(R.id.limitSpinner)).setSelection(2);
        assertTrue(routes(search(main, "Oxford Circus", "Bank")).size() > 20);
    }

    /**
     * Reads the integer right after key in each route and checks that the values never decrease.
     * For example, key "Stops: " on "... | Changes: 1 Stops: 5" gives tail "5" and value 5.
     * Because last starts at -1, the first value always passes, and an empty list counts as
     * sorted.
     */
    private static boolean sorted(List<String> routes, String key) {
        int last = -1;
        for (String route : routes) {
            String tail = route.substring(route.indexOf(key) + key.length());
            int value = Integer.parseInt(tail.split(" ")[0]);
            if (value < last) return false;
            last = value;
        }
        return true;
    }
}
