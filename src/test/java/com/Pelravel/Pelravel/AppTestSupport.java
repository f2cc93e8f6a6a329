package com.Pelravel.Pelravel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
