// Stand-in for the code-scanner library's CodeScannerView (com.budiyev.android.codescanner), which no
// registry here serves: a plain area for the scanner, drawing no camera preview.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
