/*
 * Starts and stops a pre-Lollipop LE scan for one adapter and callback pair.
 */
package com.jwtian.bluetooth.ble.service;

import android.bluetooth.BluetoothAdapter;

/**
 * LE scan through the pre-Lollipop adapter API. Found devices go to the callback until
 * stopScanning is called.
 */
public class BleScanner {
    private final BluetoothAdapter adapter;
    private final BluetoothAdapter.LeScanCallback callback;
    private boolean scanning;

    public BleScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    public void startScanning() {
        // Records whether startLeScan accepted the scan, so a refused start reads false from
        // isScanning.
        scanning = adapter.startLeScan(callback);
    }

    public void stopScanning() {
        // The same callback instance that started the scan is passed to stop it; the flag is
        // cleared even if no scan was running.
        adapter.stopLeScan(callback);
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }
}
