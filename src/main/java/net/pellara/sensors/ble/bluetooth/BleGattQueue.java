package net.pellara.sensors.ble.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import java.util.LinkedList;

/**
 * Runs GATT operations one at a time, because Android allows only one outstanding GATT request per
 * connection. An operation that returns false stays in current until one of the callbacks below
 * clears it.
 */
public class BleGattQueue extends BluetoothGattCallback {

    private volatile GattOperation current = null;
    private final LinkedList<GattOperation> queue = new LinkedList<GattOperation>();

    public interface GattOperation{
        /**
         * Completes immediately, so runNext moves straight on to the next queued operation.
         */
        GattOperation NO_OP = new GattOperation(){
            @Override public boolean execute(BluetoothGatt gatt) {return true;}
        };
        // returns true when the operation is complete and the next one can run right away
        boolean execute(BluetoothGatt gatt);
    }

    /**
     * Does nothing while an operation is waiting for its callback. Otherwise it runs queued
     * operations in order until one must wait or the queue is empty.
     */
    public void runNext(BluetoothGatt gatt){
        if (current == null) {
            boolean next = !queue.isEmpty();
            while (next) {
                current = queue.pop();
                if (!current.execute(gatt)) {
                    break; // wait for the callback of this operation
                }
                current = null;
                next = !queue.isEmpty(); // there are further operations
            }
        }
    }

    /**
     * Only appends the profile's operations; nothing starts until runNext is called.
     */
    public void enqueue(GattProfile profile, boolean isOn) {
        for(GattOperation op : profile.getOperations(isOn)) {
            queue.add(op);
        }
    }

    /**************************
    * GATT callbacks
    ***************************/

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Clear pending current operation before running next operation
        current = null;
        runNext(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Clear pending current operation before running next operation
        current = null;
        runNext(gatt);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // clear operations when disconnected
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Dropping queued operations, and the one waiting for its callback, on disconnect
            // keeps them from running on or stalling a later connection.
            current = null;
            queue.clear();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // Clear pending current operation before running next operation
        current = null;
        runNext(gatt);
    }
}
