/*
 * Manages a single GATT connection and publishes its events as broadcasts. A client binds, calls
 * initialize, then connect with an address; once the link is up, onConnectionStateChange starts
 * service discovery, and only after ACTION_GATT_SERVICES_DISCOVERED can updateSensor and
 * readSensor find the characteristic. Writes and reads go through the same TiUartSensor, whose
 * buffer is replaced with incoming bytes before they are broadcast. mConnected makes the
 * disconnect broadcast go out once per link whether the stack or close reports it, and
 * mReadPending retries a read that was refused while a write was in flight.
 */
package com.jwtian.bluetooth.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jwtian.bluetooth.ble.sensor.TiUartSensor;

/**
 * Bound service holding one GATT link. Services are discovered as soon as the link is up, and
 * link events and received bytes are sent out as broadcasts carrying the device address.
 * Unbinding closes the link.
 */
public class BleService extends Service {
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.jwtian.bluetooth.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_DISCONNECTED = "com.jwtian.bluetooth.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.jwtian.bluetooth.ble.ACTION_DATA_AVAILABLE";
    /** String: the MAC address of the device the broadcast is about. */
    public static final String EXTRA_ADDRESS = "com.jwtian.bluetooth.ble.EXTRA_ADDRESS";
    /** byte[]: the bytes received, with ACTION_DATA_AVAILABLE. */
    public static final String EXTRA_DATA = "com.jwtian.bluetooth.ble.EXTRA_DATA";

    /**
     * Handed to every client; getService gives direct access to this instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null before connect and after close; getCharacteristic treats null as no link.
     */
    private BluetoothGatt mBluetoothGatt;
    /** The sensor of the last exchange; received bytes are stored in it. */
    private TiUartSensor mSensor;
    /** True from STATE_CONNECTED until the one ACTION_GATT_DISCONNECTED for that link is sent. */
    private boolean mConnected;
    /** A read refused because a write was still in flight; it is sent when the write completes. */
    private volatile boolean mReadPending;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Guarded by the same lock as disconnected(), which close may run on another
                // thread.
                synchronized (BleService.this) {
                    mConnected = true;
                }
                // Discovery must finish before getService can return the UART service, so reads
                // and writes asked for before then do nothing.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                disconnected(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends nothing, so listeners never check the device.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, gatt, null);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mReadPending) {
                // Retries the read refused in readSensor now that the write has finished; if this
                // one is refused too, the flag stays set for the next write completion.
                mReadPending = !gatt.readCharacteristic(characteristic);
            }
        }

        // Before API 33 the value arrives in the characteristic; from API 33 the framework calls
        // the overloads that carry it, and the characteristic may still hold the bytes written.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                dataAvailable(gatt, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                dataAvailable(gatt, value);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding drops the link, so the last client to unbind ends the connection.
        close();
        return super.onUnbind(intent);
    }

    /** Gets the adapter; false when the phone has none. */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
        // Without a BluetoothManager the adapter stays null and initialize returns false.
        return mBluetoothAdapter != null;
    }

    /** Opens GATT to the device; false without an adapter or with a malformed address. */
    public boolean connect(String address) {
        // Without a successful initialize the adapter is null and connect fails.
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // A non-null gatt only means the attempt started; the outcome arrives later in
        // onConnectionStateChange.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /** Writes the sensor's bytes to its characteristic, once services are discovered. */
    public void updateSensor(TiUartSensor sensor) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(sensor);
        if (characteristic != null) {
            // Kept so that bytes read later are stored in the same sensor.
            mSensor = sensor;
            // The sensor's bytes go out in one write; with no characteristic yet nothing is sent
            // and mSensor is left as it was.
            characteristic.setValue(sensor.getData());
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /** Starts a read of the sensor's characteristic; the bytes come back as ACTION_DATA_AVAILABLE. */
    public void readSensor(TiUartSensor sensor) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(sensor);
        if (characteristic != null) {
            mSensor = sensor;
            // Android runs one GATT request at a time and refuses a read while a write is pending.
            mReadPending = !mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(TiUartSensor sensor) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(sensor.getServiceUUID());
        // Null until services are discovered, or when the device lacks the UART service.
        return service == null ? null : service.getCharacteristic(sensor.getCharacteristicUUID());
    }

    private void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGatt gatt = mBluetoothGatt;
        // Cleared first, so calls made during teardown find no link.
        mBluetoothGatt = null;
        // A read queued on the old link must not be sent once another write completes.
        mReadPending = false;
        gatt.disconnect();
        // A closed gatt may never report the disconnect, so it is announced here.
        gatt.close();
        disconnected(gatt);
    }

    private void disconnected(BluetoothGatt gatt) {
        synchronized (this) {
            // The second of the two possible reports finds the flag already false and returns, so
            // listeners see one disconnect.
            if (!mConnected) {
                return;
            }
            mConnected = false;
        }
        broadcast(ACTION_GATT_DISCONNECTED, gatt, null);
    }

    private void dataAvailable(BluetoothGatt gatt, byte[] value) {
        if (mSensor != null) {
            // The stored array is the same one sent in EXTRA_DATA.
            mSensor.setData(value);
        }
        broadcast(ACTION_DATA_AVAILABLE, gatt, value);
    }

    private void broadcast(String action, BluetoothGatt gatt, byte[] data) {
        Intent intent = new Intent(action);
        // The address lets receivers tell which device the event is about when links are switched.
        intent.putExtra(EXTRA_ADDRESS, gatt.getDevice().getAddress());
        if (data != null) {
            // Only data events carry EXTRA_DATA; the other actions have no such extra.
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }
}
