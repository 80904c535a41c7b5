package water.reading.app.Module;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LoadFromAssetFile {
    /**
     * Returns null if the asset cannot be opened, and the error is only printed.
     */
    public static InputStream loadInputStreamFromAssetFile(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public static String loadContentFromFile(Context context, String filename) {
        String content = null;
        try {
            InputStream inputStream = loadInputStreamFromAssetFile(context, filename);
            // available() is used as the full length, and a single read() is trusted to fill the
            // buffer. A missing asset causes a NullPointerException here, which the IOException
            // catch does not handle.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Bytes are decoded as UTF-8. The method returns null only when an IOException occurs.
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
}
