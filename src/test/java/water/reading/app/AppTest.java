/*
 * Base for the Robolectric suites: it boots the app through ActivityIntro exactly as a launch
 * does, then gives subclasses short steps that tap buttons, fill dialogs and run the main looper.
 * StartIntro resets the static settings first, because static fields keep their values from one
 * test to the next. StartApp then advances past the intro's delayed start and builds MainActivity
 * from the intent the intro sent. Most helpers act on whichever dialog was shown last, so steps
 * must run in the order a user would take them. After each test the shared Volley queue is
 * stopped.
 */
package water.reading.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import water.reading.app.Activity.ActivityIntro;
import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;
import water.reading.app.Popup.DialogReading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user does: ActivityIntro, then the MainActivity it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // the device registered in stubs/server/utility-data.json
    static final String DEVICE_ID = "5d3f8a27c91b4e60";

    /**
     * Fields hold the latest started instances; each StartApp replaces them, and mainController is
     * kept so a test can recreate the activity.
     */
    ActivityIntro intro;
    MainActivity main;
    ActivityController<MainActivity> mainController;

    ActivityIntro StartIntro(String deviceId) {
        // a new process: the globals hold only what the start loads
        MainModule.globalEnablePrintPreview = false;
        Information.globalHost = Information.globalServerHost = "";
        // The intro derives MainModule.globalAndroidId from this secure setting, and StartTest
        // expects it back in upper case.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // setup() runs create, start and resume; the intro's delayed start of MainActivity is
        // still pending at this point.
        return intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
    }

    MainActivity StartApp() {
        return StartApp(DEVICE_ID);
    }

    MainActivity StartApp(String deviceId) {
        StartIntro(deviceId);
        // Moving the clock one second runs the intro's 1000 ms postDelayed task, which starts
        // MainActivity and finishes the intro.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(intro).getNextStartedActivity();
        main = (mainController = Robolectric.buildActivity(MainActivity.class, next)).setup().get();
        // MainActivity's camera request shows up as a started activity. Taking it off the queue
        // here leaves later print and installer checks with an empty queue.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        return main;
    }

    // Stores the rates and accounts of the server stand-in's data file as a download does.
    void SeedAccounts() throws Exception {
        // Path is relative to the test's working directory.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/utility-data.json")), StandardCharsets.UTF_8));
        Information info = new Information(main);
        // Only rates and accounts are stored, so offline tests need neither a host nor a status
        // check.
        info.ReplaceAppEngineTable(data, MainModule.globalTableRates);
        info.ReplaceAppEngineTable(data, MainModule.globalTableAccounts);
    }

    void Navigate(int button) {
        // The click reaches MainActivity.Navigate through android:onClick, and the idle lets the
        // fragment commit run.
        main.findViewById(button).performClick();
        Idle();
    }

    // Saves the host in the Server popup and connects.
    void SaveHost(String host) {
        Navigate(R.id.nav_server);
        ((EditText) LatestDialog().findViewById(R.id.tv_host)).setText(host);
        LatestDialog().findViewById(R.id.btn_save).performClick();
        SweetAlertDialog saved = LatestAlert();
        assertEquals("Connect Now!", saved.getButton(SweetAlertDialog.BUTTON_POSITIVE).getText().toString());
        // Pressing the positive button leads to MainActivity.ActionConnect, which loads the saved
        // host back into the globals.
        saved.getButton(SweetAlertDialog.BUTTON_POSITIVE).performClick();
        Idle();
    }

    // Types a reading in the reading dialog; true saves it with Save & Exit.
    Dialog Reading(String accountno, String reading, boolean save) {
        // The reading dialog is opened directly for the account with a new progress alert, so no
        // list row or scan is needed.
        new DialogReading(main, new SweetAlertDialog(main, SweetAlertDialog.PROGRESS_TYPE)).ShowReading(accountno);
        Dialog dialog = LatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_current_reading)).setText(reading);
        if (save) {
            dialog.findViewById(R.id.btn_save_exit).performClick();
        }
        // When save is false the dialog stays open, so a caller can inspect notices or field
        // errors.
        return dialog;
    }

    static void Confirm() {
        // Throws ClassCastException if the latest dialog is not a SweetAlertDialog, as LatestAlert
        // does.
        LatestAlert().getButton(SweetAlertDialog.BUTTON_POSITIVE).performClick();
        Idle();
    }

    static String Text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Dialog LatestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static SweetAlertDialog LatestAlert() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void Idle() {
        ShadowLooper.idleMainLooper();
    }

    // Idles the main looper until the condition holds (network answers arrive on other threads).
    static void WaitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time. The looper is idled between checks so callbacks posted
        // from Volley's threads run on the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // The condition is checked once more so that a timeout fails here with "timed out" rather
        // than at a later assertion.
        assertTrue("timed out", condition.getAsBoolean());
    }

    @After
    public void StopQueue() {
        // The queue is null if no test ran the intro. Volley's stop ends the queue's dispatcher
        // threads before the next test builds a new queue.
        if (MainModule.PostQueue != null) {
            MainModule.PostQueue.stop();
        }
    }
}
