package com.Pelravel.Pelravel;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PipedInputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Starts the app as the launcher does and reaches its screens. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static SmartBT app() {
        return (SmartBT) RuntimeEnvironment.getApplication();
    }

    /** The activity the manifest names for MAIN/LAUNCHER, started from the launcher's intent. */
    @SuppressWarnings("unchecked")
    static ActivityController<ActivityMainmenu1> startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<ActivityMainmenu1> cls = (Class<ActivityMainmenu1>) Class.forName(launch.getComponent().getClassName());
        ActivityController<ActivityMainmenu1> controller = Robolectric.buildActivity(cls, launch).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    static final String SPP_ADDRESS = "00:11:22:33:44:55";

    /**
     * Connects the SPP link to a device as the SPP screen's tap does and hands back what the
     * device receives.
     */
    static PipedInputStream openSppLink(ActivityMainmenu1 activity) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SPP_ADDRESS);
        activity.onFragmentSPPSelected(device);
        waitFor(() -> app().isSPPConnected);
        return shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
    }

    /** The bytes the device has received since the last call. */
    static byte[] received(PipedInputStream sink) throws Exception {
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    /** A frame as commandsendBytes builds it, from its command bytes and payload. */
    static byte[] frame(int... command) {
        byte[] frame = new byte[command.length + 4];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) (command.length - 2);
        int sum = frame[2];
        for (int i = 0; i < command.length; i++) {
            frame[i + 3] = (byte) command[i];
            sum += command[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        return frame;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen through the options menu and hands back what fills the content frame. */
    static Fragment openMenu(ActivityMainmenu1 activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }
}
