/*
 * Checks the start activity: its three tabs, a saved picture of the first screen, and each options
 * menu item with what it opens. It also checks that settings changed in the application object are
 * written when the activity stops and read back by loadParameters. Every test starts the app
 * through startApp(). Native graphics mode on the class gives the decor view real sizes, so it can
 * be drawn.
 */
package com.Pelravel.Pelravel;

import static com.Pelravel.Pelravel.AppTestSupport.app;
import static com.Pelravel.Pelravel.AppTestSupport.idle;
import static com.Pelravel.Pelravel.AppTestSupport.openMenu;
import static com.Pelravel.Pelravel.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.prinobex.music.FragmentMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1 (start, menu, settings saved on leaving) and job 17 (settings round trip). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsThreeTabsAndSavesAPicture() throws Exception {
        ActivityMainmenu1 activity = startApp().get();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"Lamp", "Music", "Scene"};
        for (int i = 0; i < 3; i++) {
            // Each tab's label sits in its own tabText view, and the order must be Lamp, Music,
            // Scene.
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabText)).getText().toString());
        }
        assertNotNull(activity.findViewById(R.id.cpv_v1));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero size would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The picture is written under target so it can be looked at after the run. The test only
        // checks that the file is not empty.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }

    @Test
    public void eachMenuItemOpensItsScreenAndBackReturnsHome() throws Exception {
        ActivityMainmenu1 activity = startApp().get();
        int[] items = {R.id.menu_ble, R.id.menu_spp, R.id.menu_timer, R.id.menu_warm, R.id.menu_sound,
                R.id.menu_web, R.id.menu_senor};
        // items and screens are paired by index: each entry is the fragment class expected for
        // that menu item.
        Class<?>[] screens = {FragmentBLE.class, FragmentSPP.class, FragmentTimer.class, FragmentWarm.class,
                FragmentSoundEffect.class, FragmentWebMusic.class, FragmentSenor.class};
        for (int i = 0; i < items.length; i++) {
            assertNotNull(shadowOf(activity).getOptionsMenu().findItem(items[i]));
            assertEquals(screens[i], openMenu(activity, items[i]).getClass());
            // Back pops the opened screen. The home fragment and its tab host must be in
            // fl_content again before the next item is tried.
            activity.onBackPressed();
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof FragmentHome);
            assertNotNull(activity.findViewById(android.R.id.tabs));
        }
        // Update opens a separate activity, so the check reads the next started intent rather than
        // a fragment.
        openMenu(activity, R.id.menu_update);
        assertEquals(UpdataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Local music switches the home screen to its Music tab. That child fragment is found by
        // the tag Music under the fragment tagged home.
        openMenu(activity, R.id.menu_local_music);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager()
                .findFragmentByTag("Music") instanceof FragmentMusic);
    }

    @Test
    public void settingsAreStoredWhenTheAppLeavesAndReadBack() throws Exception {
        ActivityController<ActivityMainmenu1> controller = startApp();
        SmartBT app = app();
        // These defaults exist before any change: alarm 1 at 12:00 and light 3 named Light 3.
        assertEquals("12:00", app.alarmTimeStr.get(1));
        assertEquals("Light 3", app.lightNameList.get(3));
        app.alarmTimeStr.set(1, "13:05");
        app.alarmOn.set(0, true);
        app.btNameList.put("00:11:22:33:44:55", "Kitchen");
        app.lastAddress = "00:11:22:33:44:55";
        // Pausing and stopping the activity is what writes the settings.
        controller.pause().stop();

        // The fields are cleared so the asserts below can only pass on values that loadParameters
        // reads back from storage.
        app.alarmTimeStr = null;
        app.alarmOn = null;
        app.btNameList = null;
        app.lastAddress = null;
        app.loadParameters();
        assertEquals("13:05", app.alarmTimeStr.get(1));
        assertEquals(true, app.alarmOn.get(0));
        assertEquals("Kitchen", app.btNameList.get("00:11:22:33:44:55"));
        assertEquals("00:11:22:33:44:55", app.lastAddress);
    }
}
