/*
 * Covers launch and navigation without a server: the intro's setup of device globals and its
 * blocked-device stop, every bottom button, the page shown after a recreate, saving and reusing
 * the server host, and the Accounts list's search, filters and empty state. Each test starts
 * through AppTest.StartApp. Page reads whichever fragment fills frame_container to tell which page
 * is showing. Hosts saved here point at ports with no server behind them, so any status check ends
 * in the SERVER ERROR popup.
 */
package water.reading.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;

import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;
import water.reading.app.Pages.Accounts;
import water.reading.app.Pages.Home;
import water.reading.app.Pages.Printer;
import water.reading.app.Pages.Reports;
import water.reading.app.Pages.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void IntroPreparesTheDeviceAndOpensScanMeter() {
        StartApp();
        // The intro finishes itself once it has started MainActivity.
        assertTrue(intro.isFinishing());
        // The id set by StartIntro comes back upper-cased.
        assertEquals("5D3F8A27C91B4E60", MainModule.globalAndroidId);
        assertTrue(MainModule.globalScreenWidth > 0);
        assertNotNull(MainModule.PostQueue);
        assertTrue(Page() instanceof Home);
        assertEquals("Scan Meter", main.getSupportActionBar().getTitle());
        // the next start reads the saved host back
        SaveHost("127.0.0.1:8080");
        // StartIntro clears the host globals, so the full URL seen here can only have been rebuilt
        // from the stored setting during this start.
        StartApp();
        assertEquals("http://127.0.0.1:8080/api_water/", Information.globalServerHost);
    }

    @Test
    public void DeviceBlockedMessageClosesTheIntro() {
        StartIntro(DEVICE_ID);
        // Called directly while the intro is still waiting on its one-second delay.
        MainModule.DeviceBlockedMainFlash(intro, "This device is blocked.");
        SweetAlertDialog blocked = LatestAlert();
        assertTrue(blocked.isShowing());
        assertEquals("This device is blocked.", blocked.getContentText());
        blocked.getButton(SweetAlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(intro.isFinishing());
        // Idling runs the delayed task, which sees the intro finishing and starts nothing.
        Idle();
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void ButtonsReachEveryPageAndAction() {
        StartApp();
        Navigate(R.id.nav_accounts);
        assertTrue(Page() instanceof Accounts);
        assertEquals("Accounts", main.getSupportActionBar().getTitle());
        Navigate(R.id.nav_update);
        assertTrue(Page() instanceof Update);
        // a rotation rebuilds the activity and the restored page, then shows Scan Meter
        main = mainController.recreate().get();
        Idle();
        assertTrue(Page() instanceof Home);
        Navigate(R.id.nav_printer);
        assertTrue(Page() instanceof Printer);
        Navigate(R.id.nav_reports);
        assertTrue(Page() instanceof Reports);
        assertEquals("Reports", main.getSupportActionBar().getTitle());
        Navigate(R.id.nav_home);
        assertTrue(Page() instanceof Home);
        assertEquals("Scan Meter", main.getSupportActionBar().getTitle());

        Navigate(R.id.nav_server);
        // The Server popup is recognised by its tv_host field.
        assertNotNull(LatestDialog().findViewById(R.id.tv_host));
        // with no host saved, both status checks end in the SERVER ERROR popup
        Navigate(R.id.nav_download);
        WaitFor(() -> "SERVER ERROR".equals(LatestAlert().getTitleText()));
        SweetAlertDialog downloadError = LatestAlert();
        Navigate(R.id.nav_upload);
        // The alerts are compared by identity so that the download's popup, if still the latest,
        // is not taken for the upload's.
        WaitFor(() -> LatestAlert() != downloadError && "SERVER ERROR".equals(LatestAlert().getTitleText()));
    }

    @Test
    public void ServerHostIsInsertedThenUpdatedAndUsedOnConnect() {
        StartApp();
        SaveHost("127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/api_water/", Information.globalServerHost);
        SaveHost("127.0.0.1:9090");
        assertEquals("http://127.0.0.1:9090/api_water/", Information.globalServerHost);
        // The second save updates the stored host row instead of adding another.
        assertEquals(1, new MainModule(main).CountRecord(MainModule.globalTableApp));
    }

    @Test
    public void AccountsListSearchesAndFilters() throws Exception {
        StartApp();
        SeedAccounts();
        Navigate(R.id.nav_accounts);
        ListView list = main.findViewById(R.id.lv_result);
        // All five seeded accounts are listed, starting at the top.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(0, list.getFirstVisiblePosition());

        Toolbar bar = main.findViewById(androidx.appcompat.R.id.action_bar);
        // The search action must be expanded before its SearchView takes a query.
        bar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Santos", false);
        // Half a second of looper time lets the filtering run.
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(1, list.getAdapter().getCount());
        // Only one seeded account matches the query.
        assertEquals("1001", ((water.reading.app.Model.ModelAccounts) list.getAdapter().getItem(0)).accountno);

        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("", false);
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        main.findViewById(R.id.btn_done).performClick();
        // No readings were saved after seeding, so the Done filter shows the empty state.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nodata).getVisibility());
        main.findViewById(R.id.btn_pending).performClick();
        assertEquals(5, list.getAdapter().getCount());
        Idle();
        // After idling, the list is back at its first row.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void AccountsWithoutTableShowTheEmptyState() {
        StartApp();
        // Without SeedAccounts there is no accounts table, so the page shows nodata and hides the
        // list.
        Navigate(R.id.nav_accounts);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lv_result).getVisibility());
    }

    @Test
    public void ReportsPageShowsItsWebViewAndButtons() {
        StartApp();
        Navigate(R.id.nav_reports);
        assertTrue(main.findViewById(R.id.wv_result) instanceof WebView);
        // The Reports page has a WebView for results and a Go button.
        assertEquals("Go", ((Button) main.findViewById(R.id.txtLedgerGo)).getText().toString());
    }

    Fragment Page() {
        // Returns null if no fragment is attached to the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
