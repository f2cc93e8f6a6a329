/*
 * Keeps the rows of a device list, one per MAC address, and renders them. addDevice inserts or
 * overwrites a row, setDeviceCheck and renameDevice change one field of an existing row, and clear
 * or clearAll prune the list. None of them calls notifyDataSetChanged, so the owning screen must
 * do that after changing rows.
 */
package com.Pelravel.Pelravel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Rows of the device lists, one per address: name, address and a check showing the connected
 * device. Rows added with rssi 0 are known devices (bonded or connected) and survive clear().
 */
public class BleDevicesAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Insertion order is display order; find scans it from the start on every lookup.
     */
    private final ArrayList<Row> rows = new ArrayList<Row>();

    private static class Row {
        BluetoothDevice device;
        /** Shown instead of the device's own name when not null. */
        String name;
        int rssi;
        boolean check;
    }

    public BleDevicesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** Adds a row for the device, or updates the row its address already has. */
    public void addDevice(BluetoothDevice device, String name, int rssi, String scanResult, boolean check) {
        // Matching by address, not by object, means a device reported again by a later scan
        // updates its row instead of adding a second one.
        Row row = find(device);
        if (row == null) {
            row = new Row();
            row.device = device;
            rows.add(row);
        }
        // Every field is overwritten, so a later call with a non-zero rssi turns a known row into
        // a scanned one that clear() will drop.
        row.name = name;
        row.rssi = rssi;
        row.check = check;
    }

    /** Drops the scanned rows and keeps the known ones. */
    public void clear() {
        Iterator<Row> it = rows.iterator();
        while (it.hasNext()) {
            // rssi 0 marks a known device; e.g. rows with rssi -60, 0 and -75 leave only the 0
            // row.
            if (it.next().rssi != 0) {
                it.remove();
            }
        }
    }

    public void clearAll() {
        rows.clear();
    }

    public void setDeviceCheck(BluetoothDevice device, boolean check) {
        Row row = find(device);
        // A device not in the list is ignored.
        if (row != null) {
            row.check = check;
        }
    }

    public void renameDevice(BluetoothDevice device, String name) {
        Row row = find(device);
        if (row != null) {
            row.name = name;
        }
    }

    private Row find(BluetoothDevice device) {
        for (Row row : rows) {
            // Compared by address string, so the device passed in must not be null.
            if (row.device.getAddress().equals(device.getAddress())) {
                return row;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position).device;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_device, parent, false);
        }
        Row row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.tv_device_name))
                .setText(row.name != null ? row.name : row.device.getName());
        ((TextView) convertView.findViewById(R.id.tv_device_address)).setText(row.device.getAddress());
        ((CheckBox) convertView.findViewById(R.id.cb_device_check)).setChecked(row.check);
        return convertView;
    }
}
