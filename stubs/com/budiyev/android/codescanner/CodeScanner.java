// Stand-in for the code-scanner library's CodeScanner (com.budiyev.android.codescanner), which no
// registry here serves: it opens the camera through android.hardware.Camera and decodes each preview
// frame (NV21) with zxing, handing every barcode found to the decode callback.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CodeScanner {
    private Camera camera;
    private DecodeCallback decodeCallback;

    /**
     * This stub ignores both arguments, whereas the library binds the scanner to the view and
     * shows the preview there.
     */
    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            camera.setPreviewCallback((frame, cam) -> Decode(frame, cam.getParameters().getPreviewSize()));
            camera.startPreview();
        } catch (RuntimeException e) {
            // no camera, or no permission for it yet: like the library, the scanner then stays idle
            camera = null;
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void releaseResources() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void Decode(byte[] frame, Camera.Size size) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, size.width, size.height, 0, 0, size.width, size.height, false);
            decodeCallback.onDecoded(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))));
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
    }
}
