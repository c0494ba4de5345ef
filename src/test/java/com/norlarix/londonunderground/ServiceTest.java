/*
 * Opens the Service screen from Main's buttons and menu and from StationDetails' buttons, then
 * checks which asset URL its WebViews load. next picks up the activity that the preceding call
 * started, so each launch is checked straight after the call that made it. The taxi and map checks
 * fire onPageFinished by hand through the Robolectric shadow, because that is the point where the
 * station's coordinates are passed in or the map is scrolled.
 */
package com.norlarix.londonunderground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;


/** The Service screen's pages, opened from the places the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTest {

    @Test
    public void eachEntryPointLoadsItsPage() {
        Main main = startMain();
        main.tflService(null);
        assertEquals("file:///android_asset/tflstatusjson.html", page(next(main, Service.class)));
        main.tflImap(null);
        assertEquals("file:///android_asset/tflitubemap.html", page(next(main, Service.class)));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.terms));
        assertEquals("file:///android_asset/eula.html", page(next(main, Service.class)));
    }

    @Test
    public void theTaxiPageIsAskedForTheStationsCoordinates() {
        StationDetails details = bankDetails();
        details.taxiServices(null);
        Service service = next(details, Service.class);
        WebView web = service.findViewById(R.id.webview);
        assertEquals("file:///android_asset/tfltaxijson.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/tfltaxijson.html");
        // After the page finishes, the screen loads a javascript: URL that calls getTfLTaxiData
        // with Bank's latitude and longitude.
        assertEquals("javascript:getTfLTaxiData(51.5133, -0.0886)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theStaticMapOpensOverTheStation() {
        StationDetails details = bankDetails();
        details.stnMap(null);
        Service service = next(details, Service.class);
        WebView map = service.findViewById(R.id.mapview);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals("file:///android_asset/londonmap.png", shadowOf(map).getLastLoadedUrl());
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/londonmap.png");
        // Global.stationMap holds the selected station's map position as strings.
        int x = Integer.parseInt(Global.stationMap.get("xcoord"));
        int y = Integer.parseInt(Global.stationMap.get("ycoord"));
        // Subtracting half the view size centres the station, e.g. x 1000 in a 400-wide view gives
        // scrollX 800.
        assertEquals(x - map.getWidth() / 2, map.getScrollX());
        assertEquals(y - map.getHeight() / 2, map.getScrollY());
        // Positive offsets show the map actually moved rather than staying at its origin.
        assertTrue(map.getScrollX() > 0 && map.getScrollY() > 0);
    }

    private static String page(Service service) {
        return shadowOf((WebView) service.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** StationDetails for Bank, opened from the Central line's list. */
    private static StationDetails bankDetails() {
        Main main = startMain();
        main.cenButton(null);
        // Bank is chosen from the Central line's list, which opens its StationDetails.
        return stationDetails(next(main, LineDetails.class), "Bank");
    }
}
