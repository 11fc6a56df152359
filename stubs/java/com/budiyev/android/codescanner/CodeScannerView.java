// Stand-in for com.budiyev.android.codescanner, which no registry serves: the surface the camera preview is shown on.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Only a surface here; the library's view also draws a viewfinder frame.
 */
public class CodeScannerView extends SurfaceView {

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
