/*
 * Runs the camera preview and feeds each frame to a peak detector while a flash driver lights the
 * lens. start reads a stored choice about whether a preview surface is needed, then runs
 * openCamera on a worker thread; openCamera sets up the camera, picks a flash driver and either
 * starts frame callbacks without a display or asks showHandler to add a one-pixel PreviewView.
 * surfaceCreated attaches the display once that view exists, onPreviewFrame hands frames to
 * processor and returns their buffers, and stop removes the view and releases everything on
 * another thread. busy keeps start and stop from overlapping, and previewSeen records whether
 * frames arrived without a surface.
 */
package net.pellara.sensors.light;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import net.pellara.demo.R;
import net.pellara.export.Logger;
import net.pellara.sensors.BaseSensor;
import net.pellara.sensors.SensorListener;
import net.pellara.sensors.light.flash.FlashDriver;
import net.pellara.sensors.light.flash.PreviewView;
import net.pellara.sensors.peak.PeakDetector;
import net.pellara.sensors.peak.SignalProcessor;

/**
 * Reads light through the camera preview. It opens the camera, picks a small preview size and a
 * low frame rate, and switches on a flash driver. Each NV21 frame goes to processor along with the
 * preview dimensions.
 */
public class LightSensor extends BaseSensor implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private FrameLayout container;
	private PreviewView preview;
	private Camera camera;
	private FlashDriver flash;
	private SignalProcessor processor;
	/**
	 * Set by start and stop and cleared by their worker thread when its work ends; while it is
	 * true, a second start or stop returns false and does nothing.
	 */
	private boolean busy;
	/**
	 * Cleared in openCamera and set by the first onPreviewFrame; attachPreview reads it to decide
	 * whether a surface view is needed and what to store in LIGHT_SURFACE.
	 */
	private boolean previewSeen;
	/**
	 * The addCallbackBuffer method looked up in enableBufferCallback, or null when that lookup
	 * failed, in which case addBuffer(...) does nothing and returns false.
	 */
	private Method addBuffer;
	/**
	 * Read back from the camera after its parameters are applied, so these hold the size the
	 * camera accepted; they size the callback buffers and go to processor with every frame.
	 */
	private int previewWidth;
	private int previewHeight;
	
	private boolean strobing = false;
	/**
	 * While strobing is true, each message tells the listener it stopped, sends a zero sample and
	 * posts the next message one second later.
	 */
	private Handler strobeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (strobing) {
				if (listener != null) {
					listener.onStopped();
					listener.onSampleReceived((short) 0);
				}
				strobeHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
	
	/**
	 * Asks ImageFormat first; if that throws, PixelFormat.getPixelFormatInfo is asked for the same
	 * format code instead.
	 */
	private int bitsPerPixel(int imageFormat) {
		int result;
		try {
			result = ImageFormat.getBitsPerPixel(imageFormat);
		} catch (Exception e) {
			Logger.logDebug("LightSensor" + e.toString());
			PixelFormat pixelFormat = new PixelFormat();
			PixelFormat.getPixelFormatInfo(imageFormat, pixelFormat);
			result = pixelFormat.bitsPerPixel;
		}
		return result;
	}
	
	public LightSensor(Context context, SensorListener sensorListener, FrameLayout container) {
		super(context, sensorListener);
		this.container = container;
		// The detector gets the same listener as the sensor, so results from processed frames
		// reach that listener directly.
		processor = new PeakDetector(sensorListener);
	}
	
	/**
	 * This is checked only below SDK 11; from 11 on it is always false. When true, start
	 * forces the surface path.
	 */
	private boolean hasNvhostDevice() {
		if (FlashDriver.getSdkInt() < Build.VERSION_CODES.HONEYCOMB) {
			return new File("/dev/nvhost-ctrl").exists();
		}
		return false;
	}
	
	/**
	 * start calls this on a worker thread. Showing the preview is left to showHandler rather
	 * than done here. attach shows the preview at once. Otherwise retry attaches it after 1.5 s
	 * and records whether frames had arrived by then.
	 */
	public void openCamera(final boolean attach, final boolean retry) {
		if (camera == null) {
			try {
				// If the camera cannot be opened, the error is reported and the method returns
				// with camera still null, so isAvailable stays false.
				camera = Camera.open();
			} catch (Exception e) {
				Logger.logDebug("Camera Fail" + e.toString());
				listener.onErrorReceived(context.getString(R.string.failcam));			
				return;
			}
			Camera.Parameters params = camera.getParameters();
			try {
				// Looked up by reflection; if the method is missing or fails, the catch block
				// below sets the size instead.
				Method getSupportedPreviewSizes = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
				List<Camera.Size> list = (List<Camera.Size>) getSupportedPreviewSizes.invoke(params);
				if (list != null) {
					int size = list.size();
					Camera.Size optimalSize = null;
					for (int i = 0; i < size; i++) {
						Camera.Size s = list.get(i);
						// The score is width plus height, and the smallest score of at least 320
						// wins; for 160x120 (280), 176x144 (320) and 320x240 (560), 176x144 is
						// chosen and 160x120 is skipped.
						int area = s.width + s.height;
						if (area >= 320 && (optimalSize == null || area < optimalSize.width + optimalSize.height)) {
							optimalSize = s;
						}
					}
					if (optimalSize != null) {
						params.setPreviewSize(optimalSize.width, optimalSize.height);
					}
				}
			} catch (Exception e) {
				Logger.logDebug("LightSensor" + e.toString());
				

				// Fallback: the current size is kept, 176x144 is requested, and if the camera then
				// reports no preview size the old size is written back.
				Camera.Size size = params.getPreviewSize();
				int targetW = 176;
				int targetH = 144;
				params.setPreviewSize(targetW, targetH);
				camera.setParameters(params);
				params = camera.getParameters();
				if (params.getPreviewSize() == null) {
					params.setPreviewSize(size.width, size.height);
					camera.setParameters(params);
					params = camera.getParameters();
				}
			}
			
			// Set preview framerate
			try {
				Method getSupportedPreviewFrameRates = Camera.Parameters.class.getMethod("getSupportedPreviewFrameRates");
				Method setPreviewFrameRate = Camera.Parameters.class.getMethod("setPreviewFrameRate", int.class);
				List<Integer> list = (List<Integer>) getSupportedPreviewFrameRates.invoke(params);
				if (list != null) {
					int size = list.size();
					if (size > 0) {
						// Picks the listed rate closest to 10, keeping the earlier one on a tie;
						// for [15, 7, 30], 15 is taken first, 7 replaces it (distance 3 < 5), and
						// 30 (distance 20) does not.
						int targetFPS = 10;
						int previousFPS = 0;
						for (int i = 0; i < size; i++) {
							int frameRate = list.get(i);
							if (previousFPS == 0 || Math.abs(targetFPS - frameRate) < Math.abs(targetFPS - previousFPS)) {
								previousFPS = frameRate;
							}
						}
						if (previousFPS > 0) {
							setPreviewFrameRate.invoke(params, previousFPS);
						}
					}
				}
			} catch (Exception e) {
				Logger.logDebug("LightSensor" + e.toString());
			}
	
			// Configure flash hardware
			params.setPreviewFormat(ImageFormat.NV21);
			
			// A null driver is reported as an error, but camera setup still goes on without a
			// flash.
			flash = FlashDriver.detect(context, camera);
			if (flash == null) {
				listener.onErrorReceived(context.getString(R.string.flash_notfound));
			}
			
			// Set focus mode
			if (flash == null || flash.supportsFocus()) {
				try {
					Class<Camera.Parameters> klass = Camera.Parameters.class;
					Method getSupportedFocusModes = klass.getMethod("getSupportedFocusModes");
					List<String> list = (List<String>) getSupportedFocusModes.invoke(params);
					if (list != null) {
						// Camera.Parameters.FOCUS_MODE_INFINITY
						int size = list.size();
						for (int i = 0; i < size; i++) {
							String focusMode = list.get(i);
							if (focusMode.equals("infinity")) {
								klass.getMethod("setFocusMode", String.class).invoke(params, "infinity");
								break;
							}
						}
					}
				} catch (Exception e) {
					Logger.logDebug("LightSensor" + e.toString());
				}
			}
			
			camera.setParameters(params);
			
			previewSeen = false;
			if (flash != null) {
				// The result is ignored; with CameraTorch, this call looks up its flash-mode
				// methods and preview size.
				flash.getType();
				// With CameraTorch, passing null drops any earlier view callback and marks the
				// surface ready so the torch can be applied.
				flash.setPreview(null);
			}
			// Parameters are read again so the stored width and height are the ones the camera
			// kept.
			params = camera.getParameters();
			Camera.Size size = params.getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;

			boolean surface = attach;
			// Below DONUT, bindPreview is left to surfaceCreated and a surface is always created;
			// from DONUT on, the flash is turned on and callbacks start at once with no display.
			if (getSdkVersion() < Build.VERSION_CODES.DONUT) {
				surface = true;
			} else {
				bindPreview(null);
			}
			if (surface) {
				// Message 0 adds the view at once without storing anything; message 1, sent 1.5 s
				// later, also stores whether frames had arrived.
				showHandler.sendEmptyMessage(0);
			} else if (retry) {
				showHandler.sendEmptyMessageDelayed(1, 1500);
			}
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the sensor, so attachPreview runs there
	 * and not on the openCamera worker.
	 */
	private Handler showHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				attachPreview(false);
				break;
			case 1:
				attachPreview(true);
				break;
			}
		}
	};
	
	@Override
	public boolean isAvailable() {
		return camera != null;
	}
	
	@Override
	public boolean start() {
		if (!busy) {
			busy = true;
			// -1 means not yet measured, 0 means frames arrive without a surface, and 1 means a
			// surface is needed; for example, -1 gives attachNow false and attachLater true.
			int preference = getPreferences().getInt("LIGHT_SURFACE", -1);
			if (hasNvhostDevice()) {
				preference = 1;
			}
			boolean useSurface = preference == 1;
			boolean retry = false;
			if (preference == -1) {
				retry = true;
			}
			final boolean attachNow = useSurface;
			final boolean attachLater = retry;
			new Thread(new Runnable() {
				public void run() {
					openCamera(attachNow, attachLater);
					busy = false;
				}
			}).start();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean stop() {
		if (!busy) {
			busy = true;
			if (preview != null) {
				// The callback is dropped at once so a late surfaceCreated cannot touch a camera
				// being released, while removing the view is posted to the main looper.
				preview.getHolder().removeCallback(this);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						container.removeView(preview);
						preview = null;
					}
				});
			}
			new Thread(new Runnable() {
				public void run() {
					releaseCamera();
					busy = false;
				}
			}).start();
			return true;
		}
		return false;
	}
	
	private void attachPreview(boolean storeOutcome) {
		if (camera != null) {
			if (storeOutcome) {
				SharedPreferences.Editor editor = getPreferences().edit();
				// Stores 0 if frames arrived without a surface, otherwise 1. The next start
				// reads this.
				editor.putInt("LIGHT_SURFACE", previewSeen ? 0 : 1);
				editor.commit();
			}
			// If frames already came without a surface, no view is added.
			if (!previewSeen) {
				preview = new PreviewView(context);
				// A 1x1 view gives the camera a real surface while taking up one pixel of the
				// layout.
				preview.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
				preview.setPreviewSize(previewWidth, previewHeight);
				preview.getHolder().addCallback(this);
				container.addView(preview);
			}
		}
	}
	
	private void bindPreview(SurfaceHolder holder) {
		if (camera != null) {
			if (flash != null) {
				Camera.Parameters params = null;
				// A busy driver gets the camera released while it turns on, then reopened with the
				// saved parameters.
				if (flash.isBusy()) {
					params = camera.getParameters();
					camera.release();
				}
				flash.turnOn();
				if (flash.isBusy()) {
					camera = Camera.open();
					camera.setParameters(params);
				}
			}
			if (holder != null) {
				try {
					camera.setPreviewDisplay(holder);
				} catch (Exception e) {
						Logger.logDebug("LightSensor" + e.toString());
				}
			}
			if (enableBufferCallback(camera, this)) {
				Camera.Parameters params = camera.getParameters();
				int bitsPerPixel = bitsPerPixel(params.getPreviewFormat());
				// Rounds up to whole bytes: 12 bits gives (12 / 8 + 1) * 8 = 16, so a 176x144
				// preview gets buffers of 16 * 25344 / 8 = 50688 bytes.
				if (bitsPerPixel % 8 != 0) {
					bitsPerPixel = (bitsPerPixel / 8 + 1) * 8;
				}
				// frame size in bytes = width * height * bitsPerPixel / 8
				params = camera.getParameters();
				params.setPreviewSize(previewWidth, previewHeight);
				camera.setParameters(params);
				
				int size = bitsPerPixel * (previewWidth * previewHeight) / 8;
				byte[] cbBuffer = new byte[size];
				// Two buffers are queued so the camera can fill one while the other is processed;
				// onPreviewFrame queues each back after use.
				addBuffer(camera, cbBuffer);
				byte[] anotherCbBuffer = new byte [size];
				addBuffer(camera, anotherCbBuffer);
			} else {
				// Without buffer support, the plain per-frame callback is used and
				// onPreviewFrame's addBuffer call does nothing.
				camera.setPreviewCallback(this);
			}
			// CameraTorch reports itself bound to the camera and starts the preview in its own
			// applyTorch, so it is started here only in other cases.
			if (flash == null || !flash.isCameraBound()) {
				camera.startPreview();
			}
		}
	}
	
	private boolean enableBufferCallback(Camera camera, Camera.PreviewCallback callback) {
		boolean result = true;
		try {
			Method setPreviewCallbackWithBuffer = Camera.class.getMethod("setPreviewCallbackWithBuffer", Camera.PreviewCallback.class);
			// Both methods are found before anything is invoked, so if either is missing the
			// callback stays unset and the caller falls back.
			addBuffer = Camera.class.getMethod("addCallbackBuffer", byte[].class);
			setPreviewCallbackWithBuffer.invoke(camera, callback);
		} catch (Exception e) {
			Logger.logDebug("LightSensor" + e.toString());
			addBuffer = null;
			result = false;
		}
		return result;
	}
	
	private boolean addBuffer(Camera camera, byte[] bytes) {
		if (addBuffer != null) {
			try {
				addBuffer.invoke(camera, new Object[] {bytes});
				return true;
			} catch (Exception e) {
				Logger.logDebug("LightSensor" + e.toString());
			}
		}
		return false;
	}
	
	private void releaseCamera() {
		// An always-on driver that is not busy was built around this same Camera object and
		// releases it itself, so the field is cleared first to avoid a second release.
		if (flash != null && !flash.isBusy()) {
			if (flash.isAlwaysOn()) {
				camera = null;
			}
			flash.release();
			flash = null;
		}
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		if (flash != null) {
			flash.release();
			flash = null;
		}
		if (processor != null) {
			// Clears the detector so the next session does not mix with old samples.
			processor.reset();
		}
	}
	
	@Override
	public void onPreviewFrame(byte[] bytes, Camera camera) {
		if (!previewSeen) {
			previewSeen = true;
		}
		processor.process(bytes, previewWidth, previewHeight);
		// Returns the buffer to the camera's queue for the next frame.
		addBuffer(camera, bytes);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			// Below DONUT, openCamera left bindPreview for this point, so it runs here with the
			// holder; otherwise bindPreview already ran and only the display is attached.
			if (getSdkVersion() < Build.VERSION_CODES.DONUT) {
				bindPreview(holder);
			} else {
				try {
					camera.setPreviewDisplay(holder);
				} catch (Exception e) {
					Logger.logDebug("LightSensor" + e.toString());
				}
			}
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
}
