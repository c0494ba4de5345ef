/*
 * Checks both line filters end to end. A line switched off in FilterLines and saved must leave
 * Main's pickers and later searches, and must stay off after a fresh start. InPlaceFilterLines
 * only hides routes in the current RouteList. flip and row find a list row by its line code and
 * act on the view the adapter builds for it.
 */
package com.norlarix.londonunderground;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** FilterLines switches lines off for good; InPlaceFilterLines hides the routes found on a line. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest extends AppTest {

    @Test
    public void aLineSwitchedOffAndSavedLeavesThePickersAndTheSearches() {
        Main main = startMain();
        assertTrue(main.spinneradapter.getPosition("Mill Hill East") > 0);
        main.filterLines(null);
        FilterLines filter = next(main, FilterLines.class);
        // With n5 and w1 off, the test expects Mill Hill East to leave the pickers.
        flip(filter, "n5", R.id.onoff);
        flip(filter, "w1", R.id.onoff);
        // Two clicks leave b1 where it started, and the check after the restart expects b1 to be
        // absent from linesExcluded.
        CompoundButton b1 = row(filter, "b1").findViewById(R.id.onoff);
        b1.performClick();
        b1.performClick(); // on again before the list is drawn anew
        filter.findViewById(R.id.filterSave).performClick();

        // Save returns to Main because Main opened the filter, and the new Main reads its pickers
        // again.
        main = next(filter, Main.class);
        assertTrue(main.spinneradapter.getPosition("Mill Hill East") < 0);
        // Each leg is written as its code followed by a space, so "w1 " matches a leg on w1.
        for (String route : routes(search(main, "Oxford Circus", "Bank"))) {
            assertFalse(route, route.contains("w1 "));
        }

        // saved: a new start reads the exclusion back from the lines table
        resetGlobal();
        // resetGlobal has just emptied linesExcluded, so these checks pass only if startup reads
        // the saved state back.
        assertTrue(startMain().spinneradapter.getPosition("Mill Hill East") < 0);
        assertTrue(Global.linesExcluded.contains("w1"));
        assertFalse(Global.linesExcluded.contains("b1"));
    }

    @Test
    public void aLineSwitchedOffFromTheRouteListSearchesAgainWithoutIt() {
        RouteList routeList = search(startMain(), "Oxford Circus", "Bank");
        // Before filtering, the best route is c1 alone, with no change and 5 stops.
        assertEquals("c1 Oxford Circus>Bank | Changes: 0 Stops: 5", routes(routeList).get(0));
        routeList.onOptionsItemSelected(new RoboMenuItem(R.id.filterLin));
        FilterLines filter = next(routeList, FilterLines.class);
        flip(filter, "c1", R.id.onoff);
        // The toast comes on the first toggle, since nothing is kept until Save.
        assertEquals("Line filter changed. Tap Save to keep it.", ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.filterSave).performClick();
        List<String> routes = routes(next(filter, RouteList.class));
        // With c1 off, the best route changes once at Waterloo and still has 5 stops.
        assertEquals("b1 Oxford Circus>Waterloo, w1 Waterloo>Bank | Changes: 1 Stops: 5", routes.get(0));
        assertFalse(routes.toString(), routes.toString().contains("c1 "));
    }

    @Test
    public void anUntickedLineHidesTheRoutesThatUseIt() {
        // The controller is kept so the RouteList can later be taken through stop and restart, as
        // on returning from the filter.
        ActivityController<RouteList> controller = searching(startMain(), "Oxford Circus", "Bank");
        RouteList routeList = controller.get();
        assertTrue(routes(routeList).toString().contains("w1 "));
        routeList.onOptionsItemSelected(new RoboMenuItem(R.id.filterRoutesLin));
        InPlaceFilterLines filter = next(routeList, InPlaceFilterLines.class);
        // There is one row for each line the found routes use, not one for every line in the app.
        assertEquals(Global.routesLines.size(), rows(filter.findViewById(R.id.filterList)).size());
        flip(filter, "w1", R.id.checkBox);
        CompoundButton c1 = row(filter, "c1").findViewById(R.id.checkBox);
        c1.performClick();
        c1.performClick();
        filter.findViewById(R.id.filterSave).performClick();
        // Save only finishes this screen; the ticks are already in Global.
        assertTrue(filter.isFinishing());

        // RouteList applies the ticks only when it comes back to the front, so the controller
        // walks it through pause, stop, restart and resume.
        controller.pause().stop().restart().resume();
        List<String> routes = routes(routeList);
        assertEquals("c1 Oxford Circus>Bank | Changes: 0 Stops: 5", routes.get(0));
        assertFalse(routes.toString(), routes.toString().contains("w1 "));
    }

    /** Taps the toggle or check box of the row whose line code is the given one. */
    private static void flip(Activity screen, String line, int button) {
        ((CompoundButton) row(screen, line).findViewById(button)).performClick();
    }

    private static View row(Activity screen, String line) {
        ListView list = screen.findViewById(R.id.filterList);
        // getView with no recycled view builds a new row for that position without waiting for the
        // list to be laid out, and the tests click its toggle directly.
        return list.getAdapter().getView(indexOf(list, "line", line), null, list);
    }
}
