/*
 * Barcode scanner screen. A full-screen SurfaceView hosts the camera preview, which opens when the
 * surface is created and is released when it goes away. Every preview frame is decoded with zxing.
 * On the first success, the main screen loads NetWork.scanUrl followed by the decoded text, and
 * this screen closes.
 */
package com.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelvotro.NetWork;
import com.pelvotro.utils.LogUtil;

/**
 * 扫码：相机预览的每一帧交给 zxing，认出后主界面打开 scanUrl 加上内容
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView view = new SurfaceView(this);
		setContentView(view);
		view.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A failure opening the camera or attaching the preview logs the error and closes the
			// screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			LogUtil.logThrowable("camera", e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Reads only the leading Y plane of the frame (width × height bytes) as luminance, with no
		// crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Stops further frames so that one scan loads only one page.
			camera.setPreviewCallback(null);
			NetWork.instance.loadMainUrl(NetWork.scanUrl + result.getText());
			finish();
		} catch (ReaderException e) {
			// 这一帧没有码
		}
	}
}
