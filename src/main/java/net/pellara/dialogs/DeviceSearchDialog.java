/*
 * Builds, once per instance, a dialog that lists Bluetooth LE devices found by repeated scans and
 * saves the tapped device's name and address as the chosen sensor. A scan callback posts each
 * result to the UI thread, where it goes into a list adapter. show starts a background thread that
 * loops start scan, wait 4 seconds, stop scan. Picking a device, pressing back or cancelling stops
 * that thread and clears the field, so the next show starts a new one. The callback stays null
 * unless the device reports BLE support and runs API 18 or later.
 */
package net.pellara.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.pellara.demo.R;
import net.pellara.sensors.ble.bluetooth.DeviceListAdapter;
import net.pellara.storages.SettingsStorage;
import app.ui.toast.ToastMaker;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceSearchDialog {

    /**
     * Created at the end of buildDialog; the item listener dismisses it and show displays it.
     */
    private AlertDialog dialog;

    private Activity activity;

    private BluetoothAdapter bluetoothAdapter; // ключ доступа к bluetooth
    /**
     * Filled from scan results on the UI thread and read by list position when an item is tapped.
     */
    private DeviceListAdapter adapter;
    private BluetoothAdapter.LeScanCallback scanCallback;
    /**
     * Non-null only while a scan loop may be running; clearing it after stopScan lets the next
     * show build a new thread, since a Thread object can be started only once.
     */
    private LeScanThread scanThread;

    public DeviceSearchDialog(Activity activity, BluetoothAdapter bluetoothAdapter) {
        this.activity = activity;
        this.bluetoothAdapter = bluetoothAdapter;
        // Built eagerly so the dialog field is set before show can be called.
        buildDialog();
    }

    private void buildDialog() {

        boolean isJellyBeanMR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2; // 18

        boolean isBLEAvailable = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (isBLEAvailable && isJellyBeanMR2) {

            scanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    // Results that arrive before the adapter exists are dropped.
                    if (adapter != null) {
                        // Scan callbacks may arrive on a non-UI thread, so the adapter change and
                        // list refresh are posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addDevice(device, rssi);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView =
                inflater.inflate(R.layout.dialog_search_device, null);
        final TextView selectedSensor = (TextView) dialogView.findViewById(R.id.selected_sensor);
        ListView devicesListView = (ListView) dialogView.findViewById(R.id.listview);

        // A saved sensor name is shown at the top; with none saved the text view keeps the
        // visibility its layout gives it.
        if (SettingsStorage.getInstance(activity).getDeviceName() != null) {
            selectedSensor.setText(activity.getString(R.string.now_sensor) + " " + SettingsStorage.getInstance(activity).getDeviceName() + "\n");
            selectedSensor.setVisibility(View.VISIBLE);
        }

        // On a new instance the adapter is always null here, so the else branch runs only if
        // buildDialog is called again.
        if (adapter == null) {
            adapter = new DeviceListAdapter(activity);
            devicesListView.setAdapter(adapter);
        } else {
            adapter.clearDevices();
            devicesListView.setAdapter(adapter);
        }

        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                BluetoothDevice device = adapter.getDevice(position);

                // A tap with no device behind it does nothing and leaves the dialog open.
                if (device != null) {
                    String deviceName = device.getName();

                    // Devices that report no name are saved under a localized placeholder, while
                    // their real address is still stored.
                    if (deviceName == null || deviceName.length() == 0)
                        deviceName = activity.getString(R.string.unknown_device);

                    SettingsStorage.getInstance(activity).setDeviceName(deviceName);
                    SettingsStorage.getInstance(activity).setDeviceAddress(device.getAddress());

                    ToastMaker.normal(activity, activity.getString(R.string.saved_sensor), Toast.LENGTH_SHORT).show();

                    selectedSensor.setText(activity.getString(R.string.now_sensor) + " " + deviceName + "\n");
                    selectedSensor.setVisibility(View.VISIBLE);

                    // Scanning stops before the dismiss because dismiss does not run the cancel
                    // listener below.
                    if (scanThread != null) {
                        scanThread.stopScan();
                        scanThread = null;
                    }

                    dialog.dismiss();
                }
            }
        });

        // Returning true consumes the long press so it is not also handled as a click.
        devicesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

        Display display = activity.getWindowManager().getDefaultDisplay();

        // The list takes the display height divided by 2.15: a 1920 px display gives 893 px.
        LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (display.getHeight() / 2.15));
        devicesListView.setLayoutParams(paramsListView);

        builderSingle.setView(dialogView);

        // Back stops the loop; the builder button then closes the dialog on its own.
        builderSingle.setNegativeButton(activity.getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (scanThread != null) {
                    scanThread.stopScan();
                    scanThread = null;
                }
            }
        });
        dialog = builderSingle.create();
        // Covers the back key and outside touches, which close the dialog without running any
        // button listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (scanThread != null) {
                    scanThread.stopScan();
                    scanThread = null;
                }
            }
        });
    }

    /**
     * Этот поток просто сканирует девайсы в диапазоне.
     */

    private class LeScanThread extends Thread {
        private final BluetoothAdapter bluetoothAdapter;
        private final BluetoothAdapter.LeScanCallback scanCallback;
        /**
         * Volatile so a stop from the UI thread is seen by the loop, which also reads it under the
         * same lock.
         */
        private volatile boolean scanning = false;

        public LeScanThread(BluetoothAdapter bluetoothAdapter, BluetoothAdapter.LeScanCallback scanCallback) {
            this.bluetoothAdapter = bluetoothAdapter;
            this.scanCallback = scanCallback;
        }

        /**
         * Holding the lock while setting the flag and starting keeps the loop's first check from
         * racing the flag.
         */
        public void startScan() {
            synchronized (this) {
                scanning = true;
                this.start();
            }
        }

        /**
         * Stops the current scan at once instead of waiting out the sleep; after the sleep the
         * loop stops again, finds the flag false and returns.
         */
        public void stopScan() {
            synchronized (this) {
                scanning = false;
                bluetoothAdapter.stopLeScan(scanCallback);
            }
        }

        @Override
        public void run() {
            try {
                // Each pass starts a scan, waits 4000 ms, stops it, and starts the next pass
                // straight away, until the dialog stops it or its activity finishes.
                while (true) {
                    synchronized (this) {
                        if (!scanning || activity.isFinishing())
                            return;
                        bluetoothAdapter.startLeScan(scanCallback);
                    }
                    // The sleep is outside the lock so stopScan is not blocked for up to 4
                    // seconds.
                    sleep(4000);
                    synchronized (this) {
                        bluetoothAdapter.stopLeScan(scanCallback);
                    }
                }
            } catch (InterruptedException e) {

            } finally {
                // Runs on return and on interruption alike, so no scan is left running when the
                // thread ends.
                bluetoothAdapter.stopLeScan(scanCallback);

            }
        }
    }

    /**
     * This has no null check and is not posted to the main looper, so call it on the UI thread.
     * Scanning starts when the dialog is shown, not when it is built.
     */
    public void show() {
        dialog.show();
        // Keeps a second show from starting a parallel loop while one is still running.
        if (scanThread == null) {
            scanThread = new LeScanThread(bluetoothAdapter, scanCallback);
            scanThread.startScan();
        }
    }
}
