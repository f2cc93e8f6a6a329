/*
 * Hosts the main screen and routes every Bluetooth event to whichever device or sensor screen is
 * open. onCreate loads SmartBT's saved parameters, creates the SPP service with mHandler, installs
 * both LE scan callbacks on the shared app object and registers mReceiver for classic discovery
 * and BleService broadcasts; onStop saves the parameters again and onDestroy unregisters the
 * receiver. Scan results, SPP messages and BLE broadcasts are all handled on the UI thread and
 * reach a screen only through findScreen, so an event that arrives while its screen is closed
 * changes the app's flags but no list. Menu items swap fragments into fl_content over
 * FragmentHome.
 */
package com.Pelravel.Pelravel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.jwtian.bluetooth.ble.service.BleService;
import com.jwtian.bluetooth.spp.SPPConnectorService;
import com.prinobex.music.FragmentMusic;

/**
 * Start screen. Loads the saved settings, shows the lamp / music / scene tabs and opens every
 * other screen from its menu. It also joins the Bluetooth links to the device lists: scan
 * results, discovered devices, link state changes and frames read from the device.
 */
public class ActivityMainmenu1 extends FragmentActivity implements FragmentHome.OnTabClickListener,
        FragmentLamp.LightNameOnClickListener, FragmentMusic.webOnItemClickListener,
        FragmentSPP.OnFragmentSPPListener {

    /**
     * Tags by which findScreen finds the open BLE, SPP and sensor screens; TAG_HOME also finds
     * FragmentHome so its child tab fragments can be reached.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_BLE = "ble";
    private static final String TAG_SPP = "spp";
    private static final String TAG_SENOR = "senor";
    /** Index of the music tab in FragmentHome. */
    private static final int TAB_MUSIC = 1;

    /**
     * Application object shared by all screens; it holds the adapter, scan callbacks, SPP service
     * and link flags this activity writes.
     */
    private SmartBT app;
    /**
     * Last tab index reported by FragmentHome through OnTabClick; onKeyDown intercepts back only
     * when it equals TAB_MUSIC, and it starts at 0 on each creation.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu1);
        app = (SmartBT) getApplicationContext();
        // Loaded before anything reads the app's settings; onStop writes them back.
        app.loadParameters();
        app.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Given mHandler, so link state changes and bytes read over SPP come back as messages
        // handled below.
        app.mSPPControlService = new SPPConnectorService(this, mHandler);

        // Callback for the older LE scan API; both callbacks feed addScannedDevice, which moves to
        // the UI thread because scan callbacks may not run on it.
        app.mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                addScannedDevice(device, rssi);
            }
        };
        // ScanCallback exists only from API 21, so on older phones it is not created here and only
        // the LeScanCallback is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            app.mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    addScannedDevice(result.getDevice(), result.getRssi());
                }
            };
        }

        // ACTION_FOUND comes from classic discovery and feeds the SPP list; the three BleService
        // actions carry the GATT link state and received bytes.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BleService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);

        // After recreation the fragment manager restores FragmentHome by itself, so adding one
        // here would put a second home on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, new FragmentHome(), TAG_HOME).commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved on every stop, so settings changed in any screen are kept even if the process is
        // then killed.
        app.saveParameters();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Music entries reuse the home screen's music tab; the others open a new fragment, tagged
        // only when this activity must find it later to pass Bluetooth events.
        int id = item.getItemId();
        if (id == R.id.menu_update) {
            startActivity(new Intent(this, UpdataActivity.class));
        } else if (id == R.id.menu_local_music) {
            showMusicTab().setphonemusic();
        } else if (id == R.id.menu_music_sites) {
            showMusicTab().setwebmusic();
        } else if (id == R.id.menu_ble) {
            showScreen(new FragmentBLE(), TAG_BLE);
        } else if (id == R.id.menu_spp) {
            showScreen(new FragmentSPP(), TAG_SPP);
        } else if (id == R.id.menu_timer) {
            // Untagged screens never receive Bluetooth events from this activity.
            showScreen(new FragmentTimer(), null);
        } else if (id == R.id.menu_warm) {
            showScreen(new FragmentWarm(), null);
        } else if (id == R.id.menu_sound) {
            showScreen(new FragmentSoundEffect(), null);
        } else if (id == R.id.menu_web) {
            showScreen(new FragmentWebMusic(), null);
        } else if (id == R.id.menu_senor) {
            showScreen(new FragmentSenor(), TAG_SENOR);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A menu screen takes the place of the home screen and goes on the back stack, so back
     * returns home. A screen already open is closed first.
     */
    private void showScreen(Fragment screen, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Removes the screen an earlier call pushed, so the back stack holds at most one entry and
        // back always lands on home; with an empty stack it does nothing.
        fm.popBackStackImmediate();
        fm.beginTransaction().replace(R.id.fl_content, screen, tag).addToBackStack(null).commit();
    }

    /**
     * Returns home, selects the music tab and hands back its fragment.
     */
    private FragmentMusic showMusicTab() {
        getSupportFragmentManager().popBackStackImmediate();
        // Runs the pop and any queued transactions now, so FragmentHome's view and its tabhost
        // exist before findViewById looks for them.
        getSupportFragmentManager().executePendingTransactions();
        ((TabHost) findViewById(android.R.id.tabhost)).setCurrentTab(TAB_MUSIC);
        return musicFragment();
    }

    /** The music tab's fragment, once that tab has been shown. */
    private FragmentMusic musicFragment() {
        FragmentManager tabs = getSupportFragmentManager().findFragmentByTag(TAG_HOME).getChildFragmentManager();
        // Flushes child transactions the tab switch may have queued, so a fragment just attached
        // can be found by its tag.
        tabs.executePendingTransactions();
        // The music tab is tagged with the music string resource; the result is null if that
        // fragment does not exist.
        return (FragmentMusic) tabs.findFragmentByTag(getString(R.string.music));
    }

    /**
     * While the music tab shows a page, the back key first walks the page's history; when the
     * page has none left, the site grid comes back in place of the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only with an empty back stack is the music tab actually showing; otherwise back pops the
        // open menu screen as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentTab == TAB_MUSIC
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            FragmentMusic music = musicFragment();
            // When app.webview is hidden the site grid is showing, and back falls through to the
            // default handling.
            if (music != null && app.webview.getVisibility() == View.VISIBLE) {
                if (!music.onKeyDown(keyCode, event)) {
                    music.setwebmusic();
                }
                // The key is consumed in both branches, so back never leaves the activity while a
                // page is shown.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnTabClick(int tabIndex) {
        currentTab = tabIndex;
    }

    @Override
    public void LightNameOnClick() {
        // FragmentLamp's light list is not shown, so there is nothing to open here.
    }

    @Override
    public void gridItemClick() {
        // FragmentMusic shows the chosen site's page itself.
    }

    @Override
    public void onFragmentSPPSelected(BluetoothDevice device) {
        // FragmentSPP drops the service when it disconnects, so a new one is made for the next link.
        if (app.mSPPControlService == null) {
            app.mSPPControlService = new SPPConnectorService(this, mHandler);
        }
        // Success or failure of the link comes back later as state messages to mHandler.
        app.connectSPP(device);
    }

    private void addScannedDevice(final BluetoothDevice device, final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looked up on every result, because the BLE screen may have been closed or
                // recreated between scans.
                FragmentBLE ble = (FragmentBLE) findScreen(TAG_BLE);
                if (ble != null) {
                    ble.addDevice(device, rssi, null, false);
                }
            }
        });
    }

    /** The screen with this tag, when it is open with its list built. */
    private Fragment findScreen(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        // isAdded and getView rule out a fragment kept only on the back stack or whose view was
        // destroyed, since its list would not exist.
        return f != null && f.isAdded() && f.getView() != null ? f : null;
    }

    private void checkDevice(String tag, String address, boolean check) {
        Fragment f = findScreen(tag);
        // Null or malformed addresses are ignored, since getRemoteDevice throws on them.
        if (f == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        BluetoothDevice device = app.mBtAdapter.getRemoteDevice(address);
        // Callers pass only TAG_BLE or TAG_SPP, so any screen that is not FragmentBLE is the SPP
        // screen.
        if (f instanceof FragmentBLE) {
            ((FragmentBLE) f).setDeviceCheck(device, check);
        } else {
            ((FragmentSPP) f).setDeviceCheck(device, check);
        }
    }

    /** A whole valid frame from the device turns the sensor image while the sensor screen shows. */
    private void onDeviceBytes(byte[] data) {
        if (data != null && app.checkBytes(data)) {
            FragmentSenor senor = (FragmentSenor) findScreen(TAG_SENOR);
            // isVisible is false while the screen is hidden or the activity is in the background,
            // so no animation runs unseen.
            if (senor != null && senor.isVisible()) {
                senor.senorAnimation();
            }
        }
    }

    /**
     * Created on the main thread with the activity, so SPP messages are handled on the UI thread
     * where screens can be changed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SPPConnectorService.MESSAGE_STATE_CHANGE) {
                if (msg.arg1 == SPPConnectorService.STATE_CONNECTED) {
                    app.isSPPConnected = true;
                    // lastAddress keeps the address this link was opened for, so the drop below
                    // unchecks the same row.
                    app.lastAddress = app.connectingAddress;
                    checkDevice(TAG_SPP, app.lastAddress, true);
                } else if (app.isSPPConnected) {
                    // Dropped, or moving to another device (CONNECTING comes with no NONE).
                    app.isSPPConnected = false;
                    checkDevice(TAG_SPP, app.lastAddress, false);
                }
            } else if (msg.what == SPPConnectorService.MESSAGE_READ) {
                // msg.obj holds the bytes read over SPP.
                onDeviceBytes((byte[]) msg.obj);
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Null for ACTION_FOUND, which carries its device in EXTRA_DEVICE instead.
            String address = intent.getStringExtra(BleService.EXTRA_ADDRESS);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                FragmentSPP spp = (FragmentSPP) findScreen(TAG_SPP);
                if (spp != null) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // RSSI falls back to 0 when the broadcast has no EXTRA_RSSI.
                    spp.addDevice(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0), null, false);
                }
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Set for whichever device's services came up; checkDevice then checks that
                // device's row.
                app.gattDiscovered = true;
                checkDevice(TAG_BLE, address, true);
            } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // A link that was dropped for another device must not clear the new one's flag.
                if (address != null && address.equals(app.lastAddress)) {
                    app.gattDiscovered = false;
                }
                // The row is unchecked even when the flag is kept, because that row's own link is
                // gone.
                checkDevice(TAG_BLE, address, false);
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                onDeviceBytes(intent.getByteArrayExtra(BleService.EXTRA_DATA));
            }
        }
    };
}
