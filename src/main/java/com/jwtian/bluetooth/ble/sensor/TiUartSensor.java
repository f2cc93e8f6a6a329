/*
 * Holds the fixed service and characteristic UUIDs that BleService looks up, plus one byte buffer
 * shared by writes and reads.
 */
package com.jwtian.bluetooth.ble.sensor;

import java.util.UUID;

/**
 * The one UART characteristic of a TI CC254x serial module, and the bytes of the last exchange
 * over it: the frame last written, or the bytes last read or notified.
 */
public class TiUartSensor {
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * Starts empty; setData keeps the array reference itself, so changing that array later changes
     * the held bytes.
     */
    private byte[] data = new byte[0];

    public UUID getServiceUUID() {
        return SERVICE_UUID;
    }

    public UUID getCharacteristicUUID() {
        return CHARACTERISTIC_UUID;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * BleService calls this with received bytes, replacing the frame written before.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
