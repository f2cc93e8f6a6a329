/*
 * Shows Bluetooth devices in a list backed by BleDevicesAdapter and lets the user scan for them,
 * connect, disconnect and rename them. It shares state with other screens through the SmartBT
 * application object: mBtAdapter, lastAddress, isSPPConnected, btNameList and mSPPControlService.
 * The lifecycle order matters: onAttach binds the host as OnFragmentSPPListener, onCreate fetches
 * app, onCreateView builds the views, and onActivityCreated creates the adapter and sets
 * app.mBtAdapter. addDevice, clearAll and the scan helpers therefore must not run before
 * onActivityCreated. A tap is passed to the host to connect, or stops the service when it hits the
 * connected device.
 */
package com.Pelravel.Pelravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Iterator;
import java.util.Set;

public class FragmentSPP extends Fragment {
    private Button sib_search;
    private ImageView iv_scan;
    private ListView lv_devices;
    private SmartBT app;
    /**
     * Created in onActivityCreated; every list method below dereferences it, so it is null until
     * then.
     */
    private BleDevicesAdapter adapter;
    OnFragmentSPPListener mListener;
    /**
     * Kept as a field so the dialog's own button handlers can dismiss it after b.show() returns
     * it.
     */
    private AlertDialog renameDialog;
    /**
     * Spinning indicator shown on iv_scan only while a scan runs.
     */
    Animation scanAnim;

    public interface OnFragmentSPPListener {
        void onFragmentSPPSelected(BluetoothDevice device);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context cast to SmartBT; this throws if the manifest names a different
        // Application class.
        app = (SmartBT) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_devices_spp, null);
        scanAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.scan);
        // A linear interpolator keeps the scan icon turning at a constant speed instead of easing.
        scanAnim.setInterpolator(new LinearInterpolator());
        lv_devices = (ListView) v.findViewById(R.id.lv_devices);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery is stopped before any connect or disconnect, because an ongoing
                // inquiry slows Bluetooth connections.
                cancelDiscovery();
                setViewInitialState();
                BluetoothDevice bd = (BluetoothDevice) adapter.getItem(position);
                // A tap on the device that is already connected over SPP disconnects it: the
                // service is stopped and its reference cleared. Any other device goes to the host.
                if (app.isSPPConnected && bd.getAddress().equals(app.lastAddress)) {
                    app.mSPPControlService.stop();
                    app.mSPPControlService = null;
                } else {
                    mListener.onFragmentSPPSelected(bd);
                }
            }
        });
        lv_devices
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        BluetoothDevice bd = (BluetoothDevice) adapter.getItem(position);
                        showRenameDialog(bd);
                        // Consumed, so the item click does not follow and connect or disconnect.
                        return true;
                    }
                });
        sib_search = (Button) v.findViewById(R.id.sib_search);
        iv_scan = (ImageView) v.findViewById(R.id.iv_scan);
        sib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the list from scratch: clear both lists, add the bonded devices again,
                // then start discovery.
                clearAll();
                sib_search.setVisibility(View.GONE);
                sib_search.setEnabled(false);
                addPairedDevices();
                doDiscovery();
                iv_scan.setVisibility(View.VISIBLE);
                if (scanAnim != null) {
                    iv_scan.startAnimation(scanAnim);
                }
                // Ends the scan after 5000 ms whether or not discovery finished, and restores the
                // search button.
                new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelDiscovery();
                                setViewInitialState();

                            }
                        }, 5000);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new BleDevicesAdapter(getActivity());
        lv_devices.setAdapter(adapter);
        // checkBluetoothAddress guards getRemoteDevice, which throws IllegalArgumentException for
        // a malformed address such as an empty lastAddress.
        if (app.gattDiscovered && BluetoothAdapter.checkBluetoothAddress(app.lastAddress)) {
            // Uses getDefaultAdapter directly because app.mBtAdapter is only assigned on the next
            // line.
            addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress), 0, null, true);
        }
        app.mBtAdapter=BluetoothAdapter.getDefaultAdapter();
        // Must follow the assignment above, since addPairedDevices reads app.mBtAdapter.
        addPairedDevices();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentSPPListener; otherwise attaching fails
            // with a rethrown ClassCastException.
            mListener = (OnFragmentSPPListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement");
        }
    }

    public void clearList() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clear both paired devices & scanned devices, used for re-scanning devices.
     */
    public void clearAll() {
        adapter.clearAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Add a new device to the adapter
     *
     * @param device the device to add
     * @param rssi   Remote RSSI, or 0 if this is a paired device
     */
    public void addDevice(BluetoothDevice device, int rssi, String scanResult, boolean check) {
        // The display name is taken from btNameList by address, so a rename saved earlier
        // reappears after each rescan.
        adapter.addDevice(device, app.btNameList.get(device.getAddress()), rssi, scanResult, check);
        adapter.notifyDataSetChanged();
    }

    /**
     * Set whether the device is checked
     *
     * @param device the device to update
     */
    public void setDeviceCheck(BluetoothDevice device, boolean check) {
        adapter.setDeviceCheck(device, check);
        adapter.notifyDataSetChanged();
    }

    /**
     * Long-press handler. A non-empty name is saved in app.btNameList under the device address and
     * shown in the list; an empty name changes nothing.
     */
    private void showRenameDialog(final BluetoothDevice device) {
        final EditText rename = new EditText(getActivity());
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.rename).setView(rename)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String name = rename.getText().toString();
                        if (name.length() > 0) {
                            app.btNameList.put(device.getAddress(), name);
                            adapter.renameDevice(device, name);
                            adapter.notifyDataSetChanged();
                            renameDialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        renameDialog.dismiss();
                    }
                });
        renameDialog = b.show();
    }

    private void cancelDiscovery() {
        if (app.mBtAdapter.isDiscovering()) {
            app.mBtAdapter.cancelDiscovery();
        }
    }

    /**
     * startDiscovery returns at once; found devices are reported asynchronously through platform
     * broadcasts.
     */
    private void doDiscovery() {
        // If we're already discovering, stop it
        if (app.mBtAdapter.isDiscovering()) {
            app.mBtAdapter.cancelDiscovery();
        }
        // Request discover from BluetoothAdapter
        app.mBtAdapter.startDiscovery();
    }

    /**
     * Idle UI: search button visible and enabled, scan icon stopped and hidden. Both the item tap
     * and the 5-second timer call this.
     */
    public void setViewInitialState() {
        sib_search.setEnabled(true);
        iv_scan.clearAnimation();
        iv_scan.setVisibility(View.GONE);
        sib_search.setVisibility(View.VISIBLE);
    }

    /**
     * Adds every bonded device with rssi 0 and check false.
     */
    private void addPairedDevices() {
        Set<BluetoothDevice> pairedDevices = app.mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
            while (iterator.hasNext()) {
                BluetoothDevice device = iterator.next();
                String address = device.getAddress();
                addDevice(app.mBtAdapter.getRemoteDevice(address), 0, null, false);
                // The connected device is added a second time with check true, so the adapter
                // marks it as the current connection.
                if (address.equals(app.lastAddress) && app.isSPPConnected) {
                    addDevice(app.mBtAdapter.getRemoteDevice(app.lastAddress), 0, null, true);
                }
            }
        }
    }

}
