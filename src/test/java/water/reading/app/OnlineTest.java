package water.reading.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.UtilityServer;
import water.reading.app.Module.MainModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download, upload and app update against the utility server stand-in in stubs/server. */
public class OnlineTest extends AppTest {
    UtilityServer server;

    @Before
    public void StartServer() throws Exception {
        // The port passed here is paired with getPort in Connect, so the saved host always uses
        // the port the server reports.
        server = new UtilityServer(0, "stubs/server/utility-data.json");
    }

    @After
    public void StopServer() {
        server.stop();
        // Tests lower or raise this static value, and it would otherwise carry into the next test.
        MainModule.globalAppVersion = 1.20241025;
    }

    void Connect(String deviceId) {
        StartApp(deviceId);
        SaveHost("127.0.0.1:" + server.getPort());
    }

    // Download: status check -> popup -> Download -> confirm -> stored -> message and count.
    Dialog Download() {
        Navigate(R.id.nav_download);
        // Waits until the latest dialog has a tv_downloaded view, meaning the status check has
        // answered and the download popup is showing.
        WaitFor(() -> LatestDialog().findViewById(R.id.tv_downloaded) != null);
        Dialog popup = LatestDialog();
        assertEquals("CONNECTED", Text(popup, R.id.tv_server_status));
        assertEquals("December 2026", Text(popup, R.id.tv_billmonth));
        // Five accounts on the server and none stored on the device yet.
        assertEquals("5", Text(popup, R.id.tv_accounts));
        assertEquals("0", Text(popup, R.id.tv_downloaded));
        popup.findViewById(R.id.btn_download).performClick();
        // Answers the confirmation alert that the Download button shows.
        Confirm();
        // The accounts table exists once the downloaded data has been stored.
        WaitFor(() -> new MainModule(main).isTableExists(MainModule.globalTableAccounts));
        // Moves the looper clock far enough for the delayed completion message and the refreshed
        // count to appear.
        ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
        assertEquals("5 accounts downloaded for December 2026", LatestAlert().getContentText());
        assertEquals("5", Text(popup, R.id.tv_downloaded));
        return popup;
    }

    @Test
    public void DownloadStoresTheAccounts() {
        Connect(DEVICE_ID);
        Dialog popup = Download();
        // The rates table was stored alongside the accounts, with two rows.
        assertEquals(2, new MainModule(main).CountRecord(MainModule.globalTableRates));

        // an app older than the server's minimum: the update popup, and no progress left showing
        MainModule.globalAppVersion = 1.0;
        popup.findViewById(R.id.btn_download).performClick();
        Confirm();
        // The update popup is recognised by a btn_save view on the latest dialog.
        WaitFor(() -> LatestDialog().findViewById(R.id.btn_save) != null);
        assertEquals("Download Update", Text(LatestDialog(), R.id.btn_save));
        // Scans every dialog shown in the test, so any progress alert opened by this second
        // download must have been dismissed.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE));
    }

    @Test
    public void UploadSendsTheBillMonthsReadings() {
        Connect(DEVICE_ID);
        Download();
        // One account, 1002, is read and saved before the upload, so the popup counts one as
        // updated.
        Reading("1002", "140", true);
        Confirm();

        Navigate(R.id.nav_upload);
        WaitFor(() -> LatestDialog().findViewById(R.id.tv_uploaded) != null);
        Dialog popup = LatestDialog();
        assertEquals("5", Text(popup, R.id.tv_accounts));
        assertEquals("1", Text(popup, R.id.tv_updated));
        assertEquals("0", Text(popup, R.id.tv_uploaded));
        popup.findViewById(R.id.btn_upload).performClick();
        Confirm();
        // The upload has finished once the latest alert reports the count.
        WaitFor(() -> "1 readings uploaded".equals(LatestAlert().getContentText()));
        assertEquals("1", Text(popup, R.id.tv_uploaded));
    }

    @Test
    public void StatusCheckErrorPaths() {
        // an unregistered device: the server's message
        Connect("0000000000000001");
        Navigate(R.id.nav_download);
        WaitFor(() -> "ERROR".equals(LatestAlert().getTitleText()));
        assertEquals("Device 0000000000000001 is not registered for meter reading.", LatestAlert().getContentText());

        // an app older than the server's minimum: the update popup
        MainModule.globalAppVersion = 1.0;
        Navigate(R.id.nav_upload);
        // The Server popup also has btn_save; requiring that tv_host is absent tells the update
        // popup apart from it.
        WaitFor(() -> LatestDialog().findViewById(R.id.btn_save) != null && LatestDialog().findViewById(R.id.tv_host) == null);
        assertEquals("Download Update", Text(LatestDialog(), R.id.btn_save));

        // no server
        server.stop();
        Navigate(R.id.nav_download);
        WaitFor(() -> "SERVER ERROR".equals(LatestAlert().getTitleText()));
        assertEquals(MainModule.globalErrorPopupMessage, LatestAlert().getContentText());
    }

    @Test
    public void UpdatePageDownloadsThePackageAndOpensTheInstaller() {
        Connect(DEVICE_ID);
        Navigate(R.id.nav_update);
        // Runs main-looper tasks posted up to half a second ahead before polling for the page's
        // result.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        WaitFor(() -> main.findViewById(R.id.layout_update).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_update).getVisibility());

        // The package is written to the app's external files directory, so storage is reported as
        // mounted before the click.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.findViewById(R.id.btn_update).performClick();
        // peek leaves the intent queued for the poll; getNextStartedActivity then takes it.
        WaitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer is given a content URI under the app's provider authority.
        assertEquals("water.reading.app.provider", installer.getData().getAuthority());
        assertTrue(new File(main.getExternalFilesDir(null), "Download/water-reading.apk").length() > 0);
    }

    @Test
    public void UpdatePageShowsTheServersMessageWhenUpToDate() {
        // Raised before launch so the Update page takes its up-to-date branch.
        MainModule.globalAppVersion = 2.0;
        Connect(DEVICE_ID);
        Navigate(R.id.nav_update);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        WaitFor(() -> main.findViewById(R.id.layout_update).getVisibility() == View.VISIBLE);
        assertEquals("You already have the latest version of the app.", ((android.widget.TextView) main.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_update).getVisibility());
    }
}
