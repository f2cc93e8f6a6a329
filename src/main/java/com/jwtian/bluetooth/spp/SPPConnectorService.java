package com.jwtian.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial Port Profile link to one device over RFCOMM. Connecting and reading run on a thread of
 * their own; every state change and every read is reported to the Handler given at construction.
 */
public class SPPConnectorService {
    private static final String TAG = "SPPConnectorService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** arg1 is the new state. */
    public static final int MESSAGE_STATE_CHANGE = 1;
    /** obj is a byte[] holding exactly the bytes of one read, arg1 their count. */
    public static final int MESSAGE_READ = 2;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private LinkThread mLink;
    private int mState = STATE_NONE;

    public SPPConnectorService(Context context, Handler handler) {
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        if (mState != state) {
            mState = state;
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    /** Drops any current link and connects to the device in the background. */
    public synchronized void connect(BluetoothDevice device) {
        if (mLink != null) {
            mLink.cancel();
        }
        mLink = new LinkThread(device);
        setState(STATE_CONNECTING);
        mLink.start();
    }

    /** Closes the link, or gives up the attempt in progress. */
    public synchronized void stop() {
        if (mLink != null) {
            mLink.cancel();
            mLink = null;
        }
        setState(STATE_NONE);
    }

    /** Sends the bytes on the caller's thread; does nothing unless connected. */
    public void write(byte[] out) {
        LinkThread link;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            link = mLink;
        }
        try {
            link.mOut.write(out);
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /** Called by a link thread once connected; false if it was stopped or replaced meanwhile. */
    private synchronized boolean linkUp(LinkThread link) {
        if (mLink != link) {
            return false;
        }
        setState(STATE_CONNECTED);
        return true;
    }

    /** Called by a link thread whose connect failed or whose link was lost. */
    private synchronized void linkDown(LinkThread link) {
        link.cancel();
        if (mLink == link) {
            mLink = null;
            setState(STATE_NONE);
        }
    }

    private class LinkThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mSocket;
        private volatile OutputStream mOut;

        LinkThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            InputStream in;
            try {
                // Discovery slows a connection down.
                mAdapter.cancelDiscovery();
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                in = mSocket.getInputStream();
                mOut = mSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                linkDown(this);
                return;
            }
            if (!linkUp(this)) {
                cancel();
                return;
            }
            byte[] buffer = new byte[1024];
            try {
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    mHandler.obtainMessage(MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
                }
            } catch (IOException e) {
                Log.i(TAG, "link closed", e);
            }
            linkDown(this);
        }

        void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            // A real socket's read ends when it is closed; a piped stream (as Robolectric's
            // socket uses) only wakes on an interrupt. Not while connect may still be waiting.
            if (mOut != null) {
                interrupt();
            }
        }
    }
}
