/*
 * Base class for flash drivers, with a static factory. Subclasses supply getType and release, and
 * the base turnOn and turnOff vibrate when the setting is enabled and take or drop wake locks.
 * detect picks a driver, caching which type worked under a key built from the SDK level and the
 * app version.
 */
package net.pellara.sensors.light.flash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;

import java.lang.reflect.Field;

public abstract class FlashDriver {
	/**
	 * Set only by detect, and read by vibrate and acquireWakeLocks, so detect must run before any
	 * driver is turned on or off.
	 */
	private static Context appContext;
	private PowerManager.WakeLock ledLock = null;
	private PowerManager.WakeLock screenLock = null;
	
	public void setPreview(PreviewView preview) {
    }
	
  public abstract int getType();
  public abstract void release();
  
  public boolean isCameraBound() {
	  return false;
  }
	
	public boolean isAlwaysOn() {
		return false;
	}
	
	public boolean isBusy() {
		return false;
	}
	
	public boolean supportsFocus() {
		return true;
	}
    
	public void turnOn() {
		vibrate();
		acquireWakeLocks();
	}
	
	public void turnOff() {
		vibrate();
		releaseWakeLocks();
	}
	
	protected void acquireWakeLocks() {
		// Any locks held are released first, so repeated turnOn calls do not stack; one lock keeps
		// the CPU awake and the other keeps the screen bright.
		releaseWakeLocks();
		PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		int wlType = PowerManager.PARTIAL_WAKE_LOCK;
		ledLock = pm.newWakeLock(wlType, "led_lck");
		ledLock.acquire();
		wlType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
		screenLock = pm.newWakeLock(wlType, "led_lck2");
		screenLock.acquire();
	}
	
	protected void releaseWakeLocks() {
		// Both locks are set and cleared together, so checking ledLock covers screenLock too.
		if (ledLock != null) {
			screenLock.release();
			screenLock = null;
			ledLock.release();
			ledLock = null;
		}
	}
	
	protected void vibrate() {
		final SharedPreferences sharedPreferences = appContext.getSharedPreferences("led_vibration",Context.MODE_PRIVATE);
		final boolean enabled = sharedPreferences.getBoolean("led_vibration", false);
		
		// When the stored setting is true, a 25 ms vibration runs on its own thread and any
		// exception there is ignored.
		if (enabled != false) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(25);
				} catch (Exception e) {
				}
			}
		}).start();
		}
	}
	  
	/**
	 * Codes 0 and 8 both build CameraTorch, differing only in the legacy flag; any code outside 0
	 * to 8 gives null.
	 */
	private static FlashDriver createDriver(int type, Camera camera) {
		FlashDriver result;
		switch (type) {
		case 0:
			result = new CameraTorch(false, camera);
			break;
		case 1:
			result = new I2cFlashTorch();
			break;
		case 2:
			result = new HardwareServiceTorch();
			break;
		case 3:
			result = new ManagedServiceTorch(true);
			break;
		case 4:
			result = new SysfsTorch();
			break;
		case 5:
			result = new VibratorServiceTorch(appContext);
			break;
		case 6:
			result = new ManagedServiceTorch(false);
			break;
		case 7:
			result = new LedFileTorch();
			break;
		case 8:
			result = new CameraTorch(true, camera);
			break;
		default:
			result = null;
		}
		return result;
	}
	
	public static int getVersionCode(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {}
		return 0;
	}
	
	// Uses the driver type cached for this SDK level and app version if there is one.
	// Otherwise CameraTorch is probed and the outcome is cached.
	public static FlashDriver detect(Context context, Camera camera) {
		FlashDriver result = null;
		boolean alwaysOn = false;
		int flashType = -1;
		appContext = context;
		int versionCode = getVersionCode(appContext);

		String key = null;
		SharedPreferences preferences = null;

		// With version 0 nothing is cached; otherwise SDK 8 and version 12 give the key
		// "dl_src_8_12", and a stored -1 makes createDriver return null, so a failed probe is not
		// repeated.
		if (versionCode > 0) {
			preferences = appContext.getSharedPreferences("ls_cache", Context.MODE_PRIVATE);
			key = "dl_src_" + getSdkInt() + "_" + versionCode;
			flashType = preferences.getInt(key, -2); // -2 = default value
			if (flashType != -2) {
				result = createDriver(flashType, camera);
				return result;
			}
		}

		flashType = -1;

		// Try CameraTorch
		result = createDriver(0, camera);
		if (result != null) {
			// getType 1 selects type 0, and 3 marks the driver as always on, which skips caching;
			// CameraTorch itself returns only 1 or 2.
			switch (result.getType()) {
			case 1:
				flashType = 0;
				break;
			case 3:
				alwaysOn = true;
				break;
			}
		}

		if (preferences != null && !alwaysOn) {
			SharedPreferences.Editor editor = preferences.edit();
			// Stores 0 when the camera torch worked and -1 when it did not.
			editor.putInt(key, flashType == 0 ? flashType : -1);
			editor.commit();
		}

		if (flashType == 0) {
			return result;
		} else {
			return null;
		}
	}
  
	public static int getSdkInt() {
		// Falls back to 3 when the SDK_INT field cannot be read.
		int result = 3;
		try {
			Field field = Build.VERSION.class.getDeclaredField("SDK_INT");
			result = field.getInt(null);
		} catch (Exception e) {}
		return result;
	}
	
	public static String getManufacturer() {
		// Falls back to the empty string when the MANUFACTURER field cannot be read.
		String result = "";
		try {
			result = (String) Build.class.getField("MANUFACTURER").get(null);
		} catch (Exception e) {}
		return result;
	}
}
