package com.norlarix.londonunderground;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main's own jobs, run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    @Test
    public void startListsTheDatabaseStationsInThePickers() {
        Main main = startMain();
        assertEquals("select", main.sourspinner.getItemAtPosition(0));
        assertEquals("Abbey Road", main.sourspinner.getItemAtPosition(1));
        assertTrue(main.destspinner.getCount() > 600);
        assertTrue(main.spinneradapter.getPosition("Heathrow Terminal 4") > 0);
    }

    @Test
    public void aPickedStationShowsItsLineBadgesAndZone() {
        Main main = startMain();
        pick(main, true, "Bank");
        pick(main, false, "Mill Hill East");
        assertEquals("Zone 1", text(main, R.id.szone));
        for (int badge : new int[]{R.id.sC, R.id.sN, R.id.sW, R.id.sD, R.id.sI}) {
            assertEquals(View.VISIBLE, main.findViewById(badge).getVisibility());
        }
        assertEquals("W&C", text(main, R.id.sW));
        assertEquals(View.GONE, main.findViewById(R.id.sB).getVisibility());
        assertEquals("Nor", text(main, R.id.dN));
        assertEquals(View.GONE, main.findViewById(R.id.dC).getVisibility());
        assertEquals("Zone 4", text(main, R.id.dzone));
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
