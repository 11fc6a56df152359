// Stand-in for com.budiyev.android.codescanner, which no registry serves: opens the phone's camera,
// decodes its preview frames with ZXing and hands the first code found to the DecodeCallback.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class CodeScanner implements Camera.PreviewCallback {

    private final CodeScannerView mView;
    private final QRCodeReader mReader = new QRCodeReader();
    private DecodeCallback mDecodeCallback;
    private Camera mCamera;
    private Camera.Size mSize;

    public CodeScanner(Context context, CodeScannerView view) {
        mView = view;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mDecodeCallback = callback;
    }

    public void startPreview() {
        if (mCamera == null) {
            mCamera = Camera.open();
        }
        try {
            mCamera.setPreviewDisplay(mView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    public void releaseResources() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // Only QR codes are read here, on the thread that delivers preview frames. The library
            // reads many formats by default and calls back from its own background thread.
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, mSize.width, mSize.height, 0, 0, mSize.width, mSize.height, false))));
            // One code a preview: a new startPreview scans again
            camera.setPreviewCallback(null);
            camera.stopPreview();
            if (mDecodeCallback != null) {
                mDecodeCallback.onDecoded(result);
            }
        } catch (ReaderException e) {
            // No code in this frame
        }
    }
}
