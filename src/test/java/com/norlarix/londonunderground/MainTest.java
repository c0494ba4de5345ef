/*
 * Exercises Main through the parts a user touches. These are the pickers filled from the database,
 * line badges and zones, typed and enhanced station search, the map, swap, settings, the menu,
 * hints and the review prompt. Several tests imitate a new process by calling resetGlobal and
 * starting Main again. Whatever is still known after that must have been saved by the app rather
 * than kept in Global.
 */
package com.norlarix.londonunderground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Main's own jobs, run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    @Test
    public void startListsTheDatabaseStationsInThePickers() {
        Main main = startMain();
        // Position 0 holds the "select" placeholder, and stations begin at 1.
        assertEquals("select", main.sourspinner.getItemAtPosition(0));
        assertEquals("Abbey Road", main.sourspinner.getItemAtPosition(1));
        assertTrue(main.destspinner.getCount() > 600);
        assertTrue(main.spinneradapter.getPosition("Heathrow Terminal 4") > 0);
        List<String> dialogs = new ArrayList<>();
        // getShownDialogs lists every dialog shown so far, in the order they appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialogs.add(shadowOf((AlertDialog) dialog).getTitle().toString());
        }
        assertEquals(List.of("Service notice", "About"), dialogs); // the notice, then the first-run about
    }

    @Test
    public void aPickedStationShowsItsLineBadgesAndZone() {
        Main main = startMain();
        pick(main, true, "Bank");
        pick(main, false, "Mill Hill East");
        assertEquals("Zone 1", text(main, R.id.szone));
        // Each line has its own badge view on each side, named with s for the source and d for the
        // destination. A line that serves the station shows its badge, and the others are GONE.
        for (int badge : new int[]{R.id.sC, R.id.sN, R.id.sW, R.id.sD, R.id.sI, R.id.sL}) {
            assertEquals(View.VISIBLE, main.findViewById(badge).getVisibility());
        }
        assertEquals("W&C", text(main, R.id.sW));
        assertEquals(View.GONE, main.findViewById(R.id.sB).getVisibility());
        assertEquals("Nor", text(main, R.id.dN));
        assertEquals(View.GONE, main.findViewById(R.id.dC).getVisibility());
        assertEquals("Zone 4", text(main, R.id.dzone));
    }

    @Test
    public void typingAStationNameSetsThatSidesSpinner() {
        Main main = startMain();
        // A suggestion tapped at position 0 sets only the destination side and hides the text box
        // again, leaving the source at "select".
        main.typeDestination(null);
        assertEquals(View.VISIBLE, main.typeSearch.getVisibility());
        main.typeSearch.setText("Mill Hill East");
        main.typeSearch.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion tapped
        idle();
        assertEquals("Mill Hill East", main.destspinner.getSelectedItem());
        assertEquals("select", main.sourspinner.getSelectedItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dN).getVisibility());
        assertEquals(View.GONE, main.typeSearch.getVisibility());
    }

    @Test
    public void enhancedSearchPicksAStationFromAFilteredList() throws InterruptedException {
        Main main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        ActivityController<Service> settings = start(main, Service.class);
        // With the setting flipped, finishing Service asks for Main with CLEAR_TOP. That Main's
        // typeSource then opens LineDetails as a filterable picker instead of the text box.
        settings.get().findViewById(R.id.toggleStnSearch).performClick();
        settings.get().finish();
        settings.pause().stop();
        // peekNextStartedActivity leaves the intent queued, so start() below can still take it.
        Intent restart = shadowOf(settings.get()).peekNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityController<Main> restarted = start(settings.get(), Main.class);

        restarted.get().typeSource(null);
        LineDetails picker = next(restarted.get(), LineDetails.class);
        ListView list = picker.findViewById(R.id.lineDetails);
        ((EditText) picker.findViewById(R.id.lineEditText)).setText("Mill Hill");
        // Polls up to 200 times at 10 ms each for a count of 2, the first row plus the one match
        // at position 1.
        for (int wait = 0; wait < 200 && list.getAdapter().getCount() != 2; wait++) {
            Thread.sleep(10); // the filter runs on its own thread
            idle();
        }
        assertEquals("Mill Hill East", rows(list).get(1).get("name"));
        // Tapping the match finishes the picker, and Main shows the station as source once it is
        // back in front.
        list.performItemClick(null, 1, 0);
        assertTrue(picker.isFinishing());

        restarted.pause().stop().restart().resume();
        assertEquals("Mill Hill East", restarted.get().sourspinner.getSelectedItem());
    }

    @Test
    public void aLongPressOnTheSourceButtonOpensAMapOnlyOnline() {
        Main main = startMain();
        pick(main, true, "Bank");
        // A map app is registered for exactly this geo URI, so the long press on Bank resolves to
        // it.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps.app";
        maps.activityInfo.name = "maps.app.Map";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:51.5133,-0.0886")), maps);
        main.sourceButton.performLongClick();
        assertEquals("geo:51.5133,-0.0886", shadowOf(main).getNextStartedActivity().getDataString());

        // With no active network, the long press starts nothing and shows a toast instead.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sourceButton.performLongClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Internet OFF, Map cannot be shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swapExchangesTheStations() {
        Main main = startMain();
        pick(main, true, "Bank");
        pick(main, false, "Pimlico");
        main.swapButton(null);
        idle();
        assertEquals("Pimlico", main.sourspinner.getSelectedItem());
        assertEquals("Bank", main.destspinner.getSelectedItem());
        // The badges follow the stations: the source side now shows sV and hides sC.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sV).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sC).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dW).getVisibility());
    }

    @Test
    public void aSearchWithoutBothStationsOnlyAsksForThem() {
        Main main = startMain();
        pick(main, true, "Bank");
        // With only one side picked, search shows a toast and starts nothing.
        main.searchButton(null);
        assertEquals("Please select a source and a destination station", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a route list started again without its stations, as after the process was ended, only closes
        RouteList routeList = Robolectric.buildActivity(RouteList.class).setup().get();
        assertTrue(routeList.isFinishing());
        assertEquals("Please select a source and a destination station", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreSavedAndReadBackAfterARestart() {
        Main main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        ActivityController<Service> settings = start(main, Service.class);
        Service service = settings.get();
        assertEquals(View.VISIBLE, service.findViewById(R.id.RLsettings).getVisibility());
        service.findViewById(R.id.toggleVibration).performClick();
        service.findViewById(R.id.toggleToast).performClick();
        // changeTheme shows a choice list in which item 1 is dark, as the label checked after the
        // restart confirms.
        service.changeTheme(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // dark
        // The settings must be saved by the time Service is stopped, before the imitated restart.
        settings.pause().stop();

        resetGlobal(); // the app is started again
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        main = startMain();
        // Night mode was put back to follow the system, so MODE_NIGHT_YES here can come only from
        // the saved choice.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        service = next(main, Service.class);
        assertFalse(((ToggleButton) service.findViewById(R.id.toggleVibration)).isChecked());
        assertFalse(((ToggleButton) service.findViewById(R.id.toggleToast)).isChecked());
        assertEquals("Theme: Dark", ((TextView) service.findViewById(R.id.themeLabel)).getText().toString());
    }

    @Test
    public void theMenuShowsAboutSharesMailsAndLinksToOtherApps() {
        Main main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.aboutApp));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        assertEquals(main.getString(R.string.appinfo), shadowOf(about).getMessage().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.shareApp));
        // The shared text starts with MainMessText and carries the store link for this package.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(main.getString(R.string.MainMessText))
                && text.contains("details?id=com.norlarix.londonunderground"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.contactDev));
        // The mail intent is wrapped in a chooser, and the message itself is its EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Android - London Journey Planner", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.otherApps));
        // By default otherApps opens a market search link.
        assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(main).getNextStartedActivity().getDataString());
        // With another installer recorded for the package, the next Main sends otherApps to an
        // http store page instead.
        main.getPackageManager().setInstallerPackageName(main.getPackageName(), "com.amazon.venezia");
        main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.otherApps));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("http://www.amazon.com/"));
    }

    @Test
    public void hintsAdvanceOnEachStart() {
        // The first start shows the sourceTypett hint. The second shows sourceButtontt and hides
        // the first, leaving tooltip at 3.
        assertEquals(View.VISIBLE, startMain().sourceTypett.getVisibility());
        Main second = startMain();
        assertEquals(View.VISIBLE, second.sourceButtontt.getVisibility());
        assertEquals(View.GONE, second.sourceTypett.getVisibility());
        assertEquals(3, Global.tooltip);
    }

    @Test
    public void theTwentiethSearchAsksForAReviewAndTheCounterAndNamesSurviveARestart() {
        // The controller is kept so Main can be stopped later, which is when its counter and
        // stations must be saved.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        pick(main, true, "Bank");
        pick(main, false, "Pimlico");
        for (int search = 1; search < 20; search++) main.searchButton(null);
        // The log is cleared after 19 searches, so idle can prove that no review was asked for
        // before the twentieth.
        ShadowLog.clear();
        idle();
        assertFalse(reviewRequested());
        main.searchButton(null);
        idle();
        assertTrue(reviewRequested());

        // After resetGlobal, Main can show Bank, Pimlico and a counter of 20 only if stopping
        // saved them and startup read them back.
        controller.pause().stop();
        resetGlobal(); // the app is started again
        main = startMain();
        assertEquals("Bank", main.sourspinner.getSelectedItem());
        assertEquals("Pimlico", main.destspinner.getSelectedItem());
        assertEquals(20, main.searchCounter);
    }

    private static boolean reviewRequested() {
        // The review request is detected through its log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("requestInAppReview")) return true;
        }
        return false;
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
