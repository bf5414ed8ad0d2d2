/*
 * Stand-in for the QR scanner screen that the app starts for a result. It is a small replacement,
 * not the scanner app itself: it opens the camera, decodes each preview frame with ZXing's
 * QRCodeReader, and returns the first text it reads as "SCAN_RESULT". Back leaves RESULT_CANCELED.
 */
package tw.com.ixvalin.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private Camera mCamera;

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			String text = new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Both callers ask for a display duration of 0, so the result goes back at once.
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		}
	}
}
