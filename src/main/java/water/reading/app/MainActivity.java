/*
 * Shows one page at a time in frame_container and routes taps on the activity_main buttons either
 * to a page swap or to the Download, Upload and Server actions. Page swaps go through ShowPage,
 * which sets the action bar title and then replaces the current fragment. The FragmentFactory is
 * installed before super.onCreate so that a page the system restores is built through the same
 * Context constructor ShowPage uses. The activity also registers as the ReconnectServer for the
 * Server popup, so a saved host is reloaded into the settings through ActionConnect.
 */
package water.reading.app;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import water.reading.app.Interface.ReconnectServer;
import water.reading.app.Module.Information;
import water.reading.app.Module.SQLRecords;
import water.reading.app.Pages.Accounts;
import water.reading.app.Pages.Home;
import water.reading.app.Pages.Printer;
import water.reading.app.Pages.Reports;
import water.reading.app.Pages.Update;
import water.reading.app.Popup.DialogServer;

/**
 * Holds the pages and the Download, Upload and Server actions. The buttons below the pages carry
 * the navigation, since Accounts clears the options menu while it shows.
 */
public class MainActivity extends AppCompatActivity implements ReconnectServer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A page that the system rebuilds, after a rotation say, is made as ShowPage makes it.
        getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                try {
                    // Each page class is looked up for a public constructor taking a Context, and
                    // this activity is passed, so a restored page has the same owner as one made
                    // by ShowPage.
                    return loadFragmentClass(classLoader, className).getConstructor(Context.class).newInstance(MainActivity.this);
                } catch (ReflectiveOperationException e) {
                    // A class without that constructor, or whose constructor throws, falls back to
                    // the default no-argument instantiation.
                    return super.instantiate(classLoader, className);
                }
            }
        });
        // The factory has to be in place before this call, because super.onCreate is where saved
        // fragments are restored.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Makes this activity the ReconnectServer target of the Server popup; its ActionConnect
        // below reloads the settings.
        DialogServer.setListener(this);
        // Request code 0 is not read back by any method shown in this class.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        // This runs on every create, including a recreate, so Home replaces whatever page the
        // system restored. StartTest checks that a rotation ends on Scan Meter.
        ShowPage(new Home(this), "Scan Meter");
    }

    public void SetFragmentTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void ShowPage(Fragment page, String title) {
        SetFragmentTitle(title);
        // commit is asynchronous, so the new page is attached only when the main looper next runs.
        // The tests idle after each navigation for this reason.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commit();
    }

    // android:onClick of every button in activity_main
    public void Navigate(View v) {
        // Page buttons build a new fragment on every tap. The action buttons leave the shown page
        // in place, and an unmatched id does nothing.
        switch (v.getId()) {
            case R.id.nav_home:
                ShowPage(new Home(this), "Scan Meter");
                break;
            case R.id.nav_accounts:
                ShowPage(new Accounts(this), "Accounts");
                break;
            case R.id.nav_update:
                ShowPage(new Update(this), "Update");
                break;
            case R.id.nav_printer:
                ShowPage(new Printer(this), "Printer");
                break;
            case R.id.nav_reports:
                ShowPage(new Reports(this), "Reports");
                break;
            case R.id.nav_download:
                // Download and Upload each build a fresh SQLRecords and start its status check.
                new SQLRecords(this).LoadDownloadStatus();
                break;
            case R.id.nav_upload:
                new SQLRecords(this).LoadUploadStatus();
                break;
            case R.id.nav_server:
                new DialogServer(this).ShowPopup();
                break;
        }
    }

    @Override
    public void ActionConnect() {
        // Later requests build their URL from the host that LoadAppSetting reads back.
        new Information(this).LoadAppSetting();
    }
}
