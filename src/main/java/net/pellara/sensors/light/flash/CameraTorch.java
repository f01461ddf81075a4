/*
 * Lights the camera flash as a torch by writing a flash mode into Camera.Parameters. getType
 * probes the camera: it finds setFlashMode by reflection, checks that the mode string from
 * getTorchMode is listed, and records focus methods and a small preview size. It returns 1 when
 * the torch can be used and 2 when it cannot. turnOn runs that probe again, sets torchOn and calls
 * applyTorch, which writes the mode and restarts the preview, around a PreviewView surface when
 * one is given. surfaceReady gates applyTorch and is driven by setPreview and the surface
 * callbacks, and turnOff and release undo the mode and free the camera.
 */
package net.pellara.sensors.light.flash;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;
import java.util.List;

public class CameraTorch extends FlashDriver implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback {
	private Method setFlashModeMethod;
	private Method setFocusModeMethod;
	private Method cancelAutoFocusMethod;
	private Camera camera;
	
	private boolean torchOn;
	/**
	 * When true, usesOnMode always returns true, so the "on" flash mode is used instead of
	 * "torch".
	 */
	private boolean legacyMode;
	/**
	 * applyTorch does nothing while this is false; setPreview with a new view clears it until that
	 * view's surfaceCreated.
	 */
	private boolean surfaceReady;
	/**
	 * The focus mode turnOff writes back: "auto" when the camera lists it, otherwise the mode
	 * current when getType ran.
	 */
	private String focusMode;
	private Camera.Size previewSize;
	private PreviewView previewView;
	/**
	 * Cache for usesOnMode: 0 not yet decided, 1 on mode, -1 not.
	 */
	private int torchSupport;

	public CameraTorch(boolean legacy, Camera existingCamera) {
		this.focusMode = null;
		this.surfaceReady = true;
		this.torchSupport = 0;
		this.setFocusModeMethod = null;
		this.cancelAutoFocusMethod = null;
		this.previewSize = null;
		this.legacyMode = legacy;
		this.camera = existingCamera;
	}
	
	private boolean isSamsung() {
		// Checked only in on mode; the manufacturer string is compared without regard to case.
		if (usesOnMode()) {
			String manufacturer = FlashDriver.getManufacturer();
			return manufacturer.equalsIgnoreCase("samsung");
		}
		return false;
	}
	
	private boolean needsTorchReset() {
		return usesOnMode() ? isAlohaDevice() : false;
	}
	
	private void applyTorch() {
		if (camera != null && surfaceReady) {
			// With a view, the preview is stopped so parameters can change, then started with no
			// display and given the view's holder afterwards.
			if (previewView != null) {
				camera.stopPreview();
			}

			Camera.Parameters params = camera.getParameters();
			if (previewSize != null) {
				params.setPreviewSize(previewSize.width, previewSize.height);
			}
			try {
				setFlashModeMethod.invoke(params, getTorchMode());
				if (setFocusModeMethod != null) {
					setFocusModeMethod.invoke(params, "infinity");
				}
				camera.setParameters(params);
			} catch (Exception e) {}
			
			if (previewView != null) {
				try {
					camera.setPreviewDisplay(null);
				} catch (Exception e) {}
			}
			camera.startPreview();
			if (previewView != null) {
				try {
					camera.setPreviewDisplay(previewView.getHolder());
				} catch (Exception e) {}
			}
			// In on mode, autofocus is started after the preview; on devices matched by isSamsung,
			// offHandler writes "off" 100 ms later if the torch is still on.
			if (usesOnMode()) {
				camera.autoFocus(this);
				if (isSamsung()) {
					offHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		}
	}
	private String getTorchMode() {
		return usesOnMode() ? "on" : "torch";
	}
	
	@Override
	public int getType() {
		// Returns 2 for models matched by isMilestone, with no camera, or when the camera lists no
		// flash modes.
		if (isMilestone()) {
			return 2;
		}
		Camera camera2 = this.camera;
		if (camera2 == null) {
			return 2;
		}
		Camera.Parameters params = camera2.getParameters();
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes == null) {
			return 2;
		}

		// Trying to look for a flash mode
		try {
			setFlashModeMethod = Camera.Parameters.class.getMethod("setFlashMode", String.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		try {
			int count = flashModes.size();
			String torchMode = getTorchMode();
			boolean modeFound = false;
			for (int j = 0; j < count; j++) {
				String currentFlashMode = flashModes.get(j);
				if (currentFlashMode.equals(torchMode)) {
					modeFound = true;
					break;
				}
			}
			// When the mode is not listed, devices matched by usesOffOnly get it written and then
			// "off", and keep the method; any other device drops it and ends with 2.
			if (!modeFound) {
				if (usesOffOnly()) {
					setFlashModeMethod.invoke(params, torchMode);
					camera2.setParameters(params);
					setFlashModeMethod.invoke(params, "off");
					camera2.setParameters(params);
				} else {
					setFlashModeMethod = null;
				}
			}
		} catch (Exception e1) {
			setFlashModeMethod = null;
		}
		
		// Check if no errors occured
		try {
			if (setFlashModeMethod != null) {
				// Finding "infinity" keeps a setFocusMode method, and finding "auto" records it as
				// the mode to restore; with infinity but no auto, the current focus mode is read
				// instead.
				if (supportsFocus()) {
					try {
						Class<Camera.Parameters> klass = Camera.Parameters.class;
						Method getSupportedFocusModes = klass.getMethod("getSupportedFocusModes");
						List<String> focusModes = (List<String>) getSupportedFocusModes
								.invoke(params);
						if (focusModes != null) {
							int count = focusModes.size();
							for (int j = 0; j < count; j++) {
								String thisFocusMode = focusModes.get(j);
								// Camera.Parameters.FOCUS_MODE_INFINITY
								if (thisFocusMode.equals("infinity")) {
									setFocusModeMethod = klass.getMethod("setFocusMode", String.class);
								} else if (thisFocusMode.equals("auto")) {
									focusMode = "auto";
								}
							}
						}
					} catch (Exception e) {
						setFocusModeMethod = null;
					}
					if (setFocusModeMethod != null && focusMode == null) {
						try {
							Class<Camera.Parameters> klass = Camera.Parameters.class;
							Method getFocusMode = klass.getMethod("getFocusMode");
							focusMode = (String) getFocusMode.invoke(params);
						} catch (Exception e) {}
					}
				}
				
				// Find optimal preview size
				if (!skipPreviewSizes()) {
					Method getSupportedPreviewSizes = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
					List<Camera.Size> list = (List<Camera.Size>) getSupportedPreviewSizes.invoke(params);
					if (list != null) {
						int size = list.size();
						for (int i = 0; i < size; i++) {
							Camera.Size candidate = list.get(i);
							int area = candidate.width + candidate.height;
							// Same rule as LightSensor: smallest width-plus-height sum of at least
							// 320.
							if (area >= 320 && (previewSize == null || area < previewSize.width + previewSize.height)) {
								previewSize = candidate;
							}
						}
					}
				}
				try {
					cancelAutoFocusMethod = Camera.class.getMethod("cancelAutoFocus");
				} catch (Exception e) {}
				// When no listed size qualifies, the camera's current preview size is used.
				if (previewSize == null) {
					previewSize = camera2.getParameters().getPreviewSize();
				}
				camera = camera2;
				return 1;
			}
		} catch (Exception e) {
		}
		return 2;
	}
	
	private Handler offHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (camera != null) {
				if (torchOn) {
					Camera.Parameters params = camera.getParameters();
					try {
						setFlashModeMethod.invoke(params, "off");
						camera.setParameters(params);
					} catch (Exception e) {}
				}
			}
		}
	};
	
	/**
	 * Runs 50 ms after release asks for it, and frees the camera only if the torch is still off by
	 * then.
	 */
	private Handler releaseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (camera != null) {
				if (!torchOn) {
					camera.release();
					camera = null;
				}
			}
		}
	};
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Do nothing
	}
	
	@Override
	public void onPreviewFrame(byte[] bytes, Camera camera) {
		// Do nothing
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Once the view's surface exists, the torch is re-applied if it is meant to be on.
		surfaceReady = true;
		if (camera != null) {
			try {
				if (torchOn) {
					applyTorch();
				}
			} catch (Exception e) {}
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {

		}
	}
	
	private void resumeTorch() {
		surfaceReady = true;
		if (camera != null) {
			try {
				if (torchOn) {
					applyTorch();
				}
			} catch (Exception e) {}
		}
	}
	
	private boolean skipPreviewSizes() {
		return false;
	}
	
	private boolean isQualcommOld() {
			return (Build.DEVICE.equals("qsd8250_surf")) && (FlashDriver.getSdkInt() < Build.VERSION_CODES.FROYO);
	}
	
	private boolean isGalaxyTab() {
		String device = Build.DEVICE;
		String model = Build.MODEL;
		String product = Build.PRODUCT;
		return (model.equals("GALAXY_Tab"))
				|| (product.equals("GALAXY_Tab"))
				|| (device.contains("GT-P1000"))
				|| (device.contains("GT-P1010"))
				|| (device.contains("SHW-M180"))
				|| (device.equals("SCH-I800"))
				|| (device.equals("SPH-P100"))
				|| (device.equals("SGH-I987"))
				|| (device.equals("SC-01C"))
				|| (device.equals("SGH-T849"));
	}
	
	private boolean isSamsungPhone() {
		String device = Build.DEVICE;
		return device.equals("SPH-D700")
					|| device.equals("SCH-I400")
					|| device.equals("SCH-I500")
					|| device.equals("SCH-I510")
					|| device.equals("SCH-I909")
					|| device.equals("SGH-I997");
	}
	
	private boolean isAlohaDevice() {
		String device = Build.DEVICE;
		String model = Build.MODEL;
		return (device.contains("aloha")) || device.equalsIgnoreCase("apex") || device.equals("US740") || model.equalsIgnoreCase("apex") || model.equals("US740");
	}
	
	private boolean isVerizonVs910() {
			return Build.MODEL.equals("VS910 4G");
	}
	
	/**
	 * Legacy mode always gives true; otherwise the first call checks the device lists and caches 1
	 * or -1 in torchSupport, and later calls use that.
	 */
	private boolean usesOnMode() {
		boolean result = false;
		if (!legacyMode) {
			if (torchSupport != 1) {
				if (torchSupport == -1) {
					result = false;
				} else {
					String model = Build.MODEL;
					if (isGalaxyTab() || isAlohaDevice() || isVerizonVs910() || model.equals("T-01C") || (model.equals("IS04") && FlashDriver.getManufacturer().equals("TOSHIBA"))) {
						result = true;
					}
					torchSupport = result ? 1 : -1;
				}
			} else {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}
	
	private boolean isMilestone() {
		String model = Build.MODEL;
		return model.equals("MB525") || model.equalsIgnoreCase("milestone") || model.equals("XT701") || model.equals("XT711") || model.equals("XT720") || model.equals("MB300") || model.equals("ME600");
	}
	
	/**
	 * True only outside on mode and for the device strings in isSamsungPhone.
	 */
	private boolean usesOffOnly() {
		if (!usesOnMode()) {
			return isSamsungPhone();
		}
		return false;
	}
	
	@Override
	public void setPreview(PreviewView preview) {
		// On devices matched by isQualcommOld, the view is ignored and the torch is re-applied
		// directly.
		if (isQualcommOld()) {
			resumeTorch();
		} else if (preview != previewView) {
			if (previewView != null) {
				previewView.getHolder().removeCallback(this);
			}
			previewView = preview;
			if (preview == null) {
				resumeTorch();
				return;
			}
			// The new view must report surfaceCreated before applyTorch will act; its size is set
			// to the probed preview size.
			surfaceReady = false;
			SurfaceHolder holder = previewView.getHolder();
			if (previewSize != null) {
				previewView.setPreviewSize(previewSize.width, previewSize.height);
			}
			holder.addCallback(this);
		}
	}
	
	@Override
	public void release() {
		turnOff();
		if (camera != null) {
			if (needsTorchReset()) {
				// Devices matched by needsTorchReset free the camera through releaseHandler after
				// 50 ms; others free it at once.
				releaseHandler.sendEmptyMessageDelayed(1, 50);
			} else {
				camera.release();
				camera = null;
			}
		}
	}
	
  @Override
	public boolean isCameraBound() {
		// LightSensor reads true here and leaves startPreview to applyTorch.
		return true;
	}
  
  @Override
	public boolean isAlwaysOn() {
		// LightSensor reads true here and lets this driver release the shared camera.
		return true;
	}
  
  @Override
  public boolean supportsFocus() {
  	// Turns off focus handling for the one model matched by isVerizonVs910.
  	return isVerizonVs910() ? false : super.supportsFocus();
  }
	
	@Override
	public void turnOn() {
		super.turnOn();
		// The base turnOn vibrates and takes wake locks first; the torch is then applied only if a
		// fresh probe succeeds and it is not already on.
		if (getType() != 1 || torchOn) {
			return;
		}
		torchOn = true;
		applyTorch();
	}
	
	@Override
	public void turnOff() {
		// Acts only when the torch is on and a camera exists, and clears torchOn before touching
		// the camera.
		if (torchOn && camera != null) {
			torchOn = false;
			super.turnOff();
			try {
				Camera.Parameters params = camera.getParameters();
				try {
					// Devices matched by isSamsung get the torch mode written again instead of
					// "off".
					if (isSamsung()) {
						setFlashModeMethod.invoke(params, getTorchMode());
					} else {
						setFlashModeMethod.invoke(params, "off");
					}
					if (setFocusModeMethod != null && focusMode != null) {
						setFocusModeMethod.invoke(params, focusMode);
					}
					camera.setParameters(params);
				} catch (Exception e) {}				
				
				// Those devices get autofocus started instead of a stopped preview; others cancel
				// autofocus in on mode and stop the preview.
				if (needsTorchReset()) {
					camera.autoFocus(this);
				} else {
					if (cancelAutoFocusMethod != null && usesOnMode()) {
						try {
							cancelAutoFocusMethod.invoke(camera);
						} catch (Exception e) {
						}
					}
					camera.stopPreview();
				}
			} catch (Exception e) {}
		}
	}
}
