/*
 * Opens the back camera while the activity is resumed, previews it on a SurfaceView and passes
 * every preview frame to a ZXing reader. The preview starts from whichever of onResume and
 * surfaceCreated runs second, judged by hasSurface and a non-null camera. Each frame is decoded as
 * delivered, then once more rotated a quarter turn. The first text found is returned and ends the
 * activity, and onPause releases the camera.
 */
package com.app.android.minjieprint.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.tool.CommToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码：相机预览帧交给 ZXing 解码，读到条码/二维码即以 "text" 返回 (RESULT_OK)
 */
public class ScanCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public SurfaceView surfaceview;
    public Camera camera;
    public boolean hasSurface = false;
    /**
     * One reader is reused for every frame; decode resets it after each attempt, so no state from
     * a failed frame carries over.
     */
    public MultiFormatReader reader = new MultiFormatReader();
    public Camera.Size previewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scancapture);
        setTitle(getResources().getString(R.string.scan_title));
        setLeftImgClickListener();
        surfaceview = findViewById(R.id.surfaceview);
        surfaceview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The no-argument open takes the first back-facing camera and returns null when there
            // is none, while a camera held elsewhere throws. Both cases end in the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        // 没有后置摄像头或相机被占用
        if (camera == null) {
            CommToast.showToast(mContext, getString(R.string.scan_camera_error));
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Frames keep this size because the display rotation below only turns the on-screen
        // preview, not the bytes handed to onPreviewFrame.
        previewSize = parameters.getPreviewSize();
        // 竖屏：后置摄像头的画面要转 90 度
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // The surface may already exist when the activity resumes; otherwise surfaceCreated starts
        // the preview once it appears.
        if (hasSurface) {
            startPreview(surfaceview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before the preview stops, so no frame reaches a released
            // camera. Clearing the field stops surfaceCreated from using the camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 预览帧为 NV21，前 width*height 字节是亮度；读不到时再按转 90 度试一次 (竖着拍的一维条码)
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int w = previewSize.width;
        int h = previewSize.height;
        String text = decode(data, w, h);
        if (text == null) {
            // Only the w*h luminance plane is copied, rotated 90 degrees clockwise: pixel (x, y)
            // lands in row x, column h-1-y of a w-row, h-column image. With w=4 and h=2, index 7
            // (x=3, y=1) goes to 3*2+0 = 6.
            byte[] rotated = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    rotated[x * h + h - 1 - y] = data[y * w + x];
                }
            }
            text = decode(rotated, h, w);
        }
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra("text", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private String decode(byte[] data, int w, int h) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            // Any failure, including no code found in the frame, yields null, so the caller moves
            // on to its next attempt.
            return null;
        } finally {
            reader.reset();
        }
    }
}
