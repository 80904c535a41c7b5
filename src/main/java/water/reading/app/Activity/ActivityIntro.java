package water.reading.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.Volley;

import water.reading.app.MainActivity;
import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;

/**
 * Launcher: prepares the device globals the rest of the app reads, then opens MainActivity.
 */
public class ActivityIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MainModule must be built from this activity before its device id and screen size can be
        // read into the shared globals.
        MainModule mod = new MainModule(this);
        mod.GetMachineNumber(this);
        mod.LoadScreenSize();
        // A single static queue for the whole run; every later network request goes through it.
        MainModule.PostQueue = Volley.newRequestQueue(this);

        Information info = new Information(this);
        info.LoadAppSetting();
        info.LoadAppEngineDB();

        // The intro stays up for a moment, so MainModule.DeviceBlockedMainFlash can still stop here.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Skipped once the blocked alert or the Back key has already finished the intro, so
            // MainActivity never opens behind it.
            if (!isFinishing()) {
                startActivity(new Intent(this, MainActivity.class));
                // Leaves the intro off the back stack, so Back from MainActivity closes the app.
                finish();
            }
        }, 1000);
    }
}
