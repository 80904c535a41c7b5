package water.reading.app.Module;

import android.content.Context;
import android.content.res.AssetManager;

import org.apache.commons.io.IOUtils;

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
            // The stream is read to its end. A missing asset causes a NullPointerException here,
            // which the IOException catch does not handle; the callers catch it.
            byte[] buffer = IOUtils.toByteArray(inputStream);
            inputStream.close();
            // Bytes are decoded as UTF-8. The method returns null only when an IOException occurs.
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
}
