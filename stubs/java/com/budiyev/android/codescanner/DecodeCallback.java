// Stand-in for com.budiyev.android.codescanner, which no registry serves: what a CodeScanner hands a decoded code to.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
