/*
 * Keeps the state the app's screens share in public fields of one Application object and carries
 * its Bluetooth traffic. commandsendBytes wraps a payload in a 0x55 0xAA frame with a length byte
 * and checksum, then sends it over BLE when the device supports BLE and over SPP otherwise;
 * checkBytes tests a received buffer against the same framing. loadParameters restores names,
 * alarms and lastAddress from preferences. It must run before getDeviceName, and before the BLE
 * binding through serviceConnection, which connects to lastAddress.
 */
package com.Pelravel.Pelravel;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinobex.music.control.IMusicService;
import com.jwtian.bluetooth.ble.sensor.TiUartSensor;
import com.jwtian.bluetooth.ble.service.BleScanner;
import com.jwtian.bluetooth.ble.service.BleService;
import com.jwtian.bluetooth.spp.SPPConnectorService;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SmartBT extends Application {
    public static final boolean DBG = true;
    public boolean isSPPConnected;
    public BluetoothAdapter mBtAdapter;
    /**
     * Set by createBond and connectSPP before they act, so it names the device of the latest
     * attempt whatever the outcome.
     */
    public String connectingAddress;//连接中的蓝牙设备mac地址
    public BleService bleService;
    /**
     * BLE send and read both do nothing until this is true; this class never assigns it after its
     * declaration.
     */
    public boolean gattDiscovered = false;
    public BluetoothLeScanner bluetoothLeScanner;

    public HashMap<String, String> btNameList;
    public static final int mAppId = 1;
    public Intent a2dp_service;
    public boolean Select_Lamp_uiFlags = false;
    public boolean Lamp_on_off = true;
    public int bright = 120;
    public int eq_80hz = 50, eq_200hz = 50, eq_500hz = 50, eq_2khz = 50, eq_8khz = 50, vol = 32;
    private String Address = "";
    private String LastConnectAddress = "";
    private String DeviceName;
    private BleScanner scanner;

    public String lastAddress;
    public ArrayList<String> alarmTimeStr;
    public ArrayList<Boolean> alarmOn;
    public ArrayList<String> lightNameList;
    public WebView webview;
    public SPPConnectorService mSPPControlService = null;

    /**
     * A stored name for the MAC address wins over the name the device reports. btNameList is
     * created only by loadParameters, so calling this earlier throws.
     */
    public String getDeviceName(BluetoothDevice bd) {
        String ret;
        ret = btNameList.get(bd.getAddress());
        if (ret == null) {
            ret = bd.getName();
        }
        return ret;
    }

    /**
     * The address is recorded first; the Boolean result is unboxed, and lookup or invocation
     * errors reach the caller as exceptions.
     */
    public boolean createBond(BluetoothDevice btDevice) throws Exception {
        connectingAddress = btDevice.getAddress();
        // BluetoothDevice.createBond is invoked via reflection
        Method createBondMethod = btDevice.getClass().getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * The address is recorded before the attempt; exceptions from connect, including one from a
     * null service, are caught here, so this method reports no outcome.
     */
    public void connectSPP(BluetoothDevice device) {
        connectingAddress = device.getAddress();
        try {
            mSPPControlService.connect(device);
        } catch (Exception e) {

        }
    }

    /**
     * Picks the transport for commandsendBytes from capability alone: BLE support plus API level
     * KitKat or newer makes it true whether or not any link is up.
     */
    public boolean isBLE() {
        return (getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT));
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getLastConnectAddress() {
        return LastConnectAddress;
    }

    public void setLastConnectAddress(String address) {
        LastConnectAddress = address;
    }

    public String getDeviceName() {
        return DeviceName;

    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    /**
     * Key names handed out through getters; this class's own load and save use other literal keys
     * and touch none of these.
     */
    private final String LastAddrKey = "LastDeviceAddress";
    public String getLastAddrKey() {
        return LastAddrKey;
    }

    private final String LastModeKey = "LastMode";
    public String getLastModeKey() {
        return LastModeKey;
    }

    private final String LastSpeedKey = "LastSpeed";
    public String getLastSpeedKey() {
        return LastSpeedKey;
    }

    private final String LastLuminKey = "LastLumin";
    public String getLastLuminKey() {
        return LastLuminKey;
    }

    private final String LastRepeatKey = "LastRepeat";
    public String getLastRepeatKey() {
        return LastRepeatKey;
    }

    private final String LastPlayKey = "LastPlay";
    public String getLastPlayKey() {
        return LastPlayKey;
    }

    private final String LastMusicRepeatKey = "LastMusicRepeat";
    public String getLastMusicRepeatKey() {
        return LastMusicRepeatKey;
    }

    private final String LastMusicShuffleKey = "LastMusicShuffle";
    public String getLastMusicShuffleKey() {
        return LastMusicShuffleKey;
    }

    public GridView gridView;
    public IMusicService mService = null;

    private final String LastPlayListKey = "LastPlayListKey";
    public String getLastPlayListKey() {
        return LastPlayListKey;
    }

    public BluetoothAdapter.LeScanCallback mLeScanCallback;

    public ListView fileListView;

    private void sendBytes(byte[] byteArray) {
        // The frame is dropped without notice when no SPP service is set, its state is not
        // STATE_CONNECTED, or the array is empty.
        if (mSPPControlService != null) {
            if (mSPPControlService.getState() == SPPConnectorService.STATE_CONNECTED) {
                if (byteArray.length > 0) {
                    mSPPControlService.write(byteArray);
                }
            }
        }
    }

    /**
     * Loads the frame into the shared UartSensor and asks bleService to write it; nothing happens
     * until bleService is bound and gattDiscovered is true.
     */
    private void sendBytesBLE(byte[] byteArray) {
        if (bleService != null && gattDiscovered) {
            Log.i("SmartBT", "send: " + BytesUtils.BytesToString(byteArray));

            UartSensor.setData(byteArray);
            bleService.updateSensor(UartSensor);
        }
    }

    public TiUartSensor UartSensor = new TiUartSensor();
    /**
     * commandsendBytes calls this after every send, the SPP path included; it does nothing unless
     * bleService is bound and gattDiscovered is true.
     */
    private void readBytesBLE() {
        if (bleService != null && gattDiscovered) {
            bleService.readSensor(UartSensor);
        }
    }

    // Frame layout: 0x55 0xAA, length, payload, checksum (two's complement of the sum from the length byte on)
    public void commandsendBytes(byte[] com_buf) {
        // The length byte is payload length minus two, making the frame payload plus four bytes; a
        // one-byte payload wraps it to 0xFF.
        byte len = (byte) (0xFF & (com_buf.length - 2));
        byte[] byteArray = {(byte) 0x55, (byte) 0xaa, len};
        byte[] sum = {0};
        byteArray = BytesUtils.appendToByteArray(byteArray, com_buf);
        // Example: payload 01 03 gives 55 AA 00 01 03; the sum from index 2 is 0+1+3 = 4, so the
        // checksum is 256-4 = 0xFC and all bytes from the length byte on add to 0 modulo 256.
        for (int i = 2; i < byteArray.length; i++) {
            sum[0] += byteArray[i];
        }
        // sum[0] wraps as a signed byte, but the cast keeps the right low eight bits: a running
        // sum of -4 (0xFC) gives 260, cast to 4.
        sum[0] = (byte) (256 - sum[0]);
        byteArray = BytesUtils.appendToByteArray(byteArray, sum);
        Log.e("SmartBT", BytesUtils.BytesToString(byteArray));
        if (isBLE()) {
            sendBytesBLE(byteArray);
        } else {
            sendBytes(byteArray);
        }
        readBytesBLE();
    }

    /**
     * The shortest accepted frame is six bytes: header, length byte, two payload bytes and
     * checksum. The length byte must equal total length minus six, and the checksum is recomputed
     * as in commandsendBytes. So 55 AA 00 01 03 FC passes, and a change to any single byte fails.
     */
    public boolean checkBytes(byte[] buf) {
        boolean ret = false;
        if (buf.length >= 6) {
            if (buf[0] == (byte) 0x55) {
                if (buf[1] == (byte) 0xaa) {
                    // Compared modulo 256, so frames of 262 bytes or more are checked against a
                    // wrapped length.
                    byte len = (byte) (0xFF & (buf.length - 6));
                    if (len == buf[2]) {
                        byte[] sum = {0};
                        for (int i = 2; i < (buf.length - 1); i++) {
                            sum[0] += buf[i];
                        }
                        sum[0] = (byte) (256 - sum[0]);
                        if (sum[0] == buf[buf.length - 1]) {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }
    public ScanCallback mScanCallback;
    /**
     * On Lollipop and later, bluetoothLeScanner is assigned only by startScan and is null while
     * Bluetooth is off; then there is no scan to stop. The older path tolerates being called with
     * no scan running.
     */
    public void stopScan() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(mScanCallback);
            }

        }else {

            if(scanner!=null){
                scanner.stopScanning();
                // Clearing it makes the next startScan build a new BleScanner with the current
                // mLeScanCallback.
                scanner = null;
            }

        }
    }
    /**
     * mLeScanCallback (before Lollipop) or mScanCallback (Lollipop and later) must be assigned
     * before this runs.
     */
    public void startScan() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){

            // A scanner is rebuilt only when none exists or it has stopped, so repeated calls
            // don't start a second scan.
            if(scanner==null||(!(scanner.isScanning())))
            {
                scanner = new BleScanner(BluetoothAdapter.getDefaultAdapter(),mLeScanCallback);

                scanner.startScanning();
            }
        }else {

            BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);

            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

            // Fetched fresh on each call. The platform returns null here while Bluetooth is off,
            // and then there is no scan.
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(mScanCallback);
            }

        }
    }

    /**
     * Four entries are stored as Gson JSON and decoded with a TypeToken that carries the generic
     * type. Any that comes back null is replaced by defaults, so afterwards none of the four
     * collections is null.
     */
    public void loadParameters() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Type type = new TypeToken<HashMap<String,String>>(){}.getType();
        String json = prefs.getString("nameList", "");
        btNameList = new Gson().fromJson(json,type);
        if (btNameList == null) {
            btNameList = new HashMap<String,String>();
        }

        type = new TypeToken<ArrayList<String>>(){}.getType();
        json = prefs.getString("alarmTimeStr", "");
        alarmTimeStr = new Gson().fromJson(json,type);
        if (alarmTimeStr == null) {
            alarmTimeStr = new ArrayList<String>();
            for (int i=0;i<10;i++) {
                alarmTimeStr.add("12:00");
            }
        }

        type = new TypeToken<ArrayList<Boolean>>(){}.getType();
        json = prefs.getString("alarmOn", "");
        alarmOn = new Gson().fromJson(json, type);
        if (alarmOn == null) {
            alarmOn = new ArrayList<Boolean>();
            for (int i=0;i<10;i++) {
                alarmOn.add(false);
            }
        }

        type = new TypeToken<ArrayList<String>>(){}.getType();
        json = prefs.getString("lightNameList", "");
        lightNameList = new Gson().fromJson(json,type);
        if (lightNameList == null) {
            // 21 default entries: index 0 is the R.string.all text, then one formatted label for
            // each number 1 to 20.
            lightNameList = new ArrayList<String>();
            lightNameList.add(getString(R.string.all));
            for (int i=1;i<=20;i++) {
                lightNameList.add(getString(R.string.light,i));
            }
        }

        lastAddress = prefs.getString("lastAddress", "");
    }

    /**
     * Writes the same five keys loadParameters reads and commits synchronously; a key renamed on
     * only one side means the saved value is not found on load.
     */
    public void saveParameters() {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = spf.edit();
        Gson gson = new Gson();

        String json = gson.toJson(btNameList);
        prefsEditor.putString("nameList", json);

        json = gson.toJson(alarmTimeStr);
        prefsEditor.putString("alarmTimeStr", json);

        json = gson.toJson(alarmOn);
        prefsEditor.putString("alarmOn", json);

        json = gson.toJson(lightNameList);
        prefsEditor.putString("lightNameList", json);

        prefsEditor.putString("lastAddress", lastAddress);

        prefsEditor.commit();
    }

    /**
     * Keeps the service from the local binder and connects to lastAddress once initialize
     * succeeds; if initialize fails, bleService stays set but no connection is made. lastAddress
     * is restored by loadParameters, so that should run before binding.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
                return;
            }
            bleService.connect(lastAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Makes BLE sends and reads no-ops; gattDiscovered keeps its value.
            bleService = null;
        }
    };
}
