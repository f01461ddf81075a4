package net.pellara.sensors.ble.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.pellara.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the scan dialog: name (or the unknown-device text), address and signal of each device
 * found, each device once.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final List<Integer> signals = new ArrayList<>();

    public DeviceListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds a device, or updates its signal when it is listed already.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        int index = devices.indexOf(device);
        if (index < 0) {
            devices.add(device);
            signals.add(rssi);
        } else {
            signals.set(index, rssi);
        }
    }

    public void clearDevices() {
        devices.clear();
        signals.clear();
    }

    /**
     * The device at a position, or null when there is none.
     */
    public BluetoothDevice getDevice(int position) {
        return position >= 0 && position < devices.size() ? devices.get(position) : null;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        BluetoothDevice device = devices.get(position);
        String name = device.getName();
        ((TextView) view.findViewById(android.R.id.text1)).setText(name == null || name.length() == 0
                ? activity.getString(R.string.unknown_device) : name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress() + "  " + signals.get(position) + " dBm");
        return view;
    }
}
