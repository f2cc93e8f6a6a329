/*
 * Drives the lamp, scene, warm light, sound effect and timer screens of a started app and checks
 * every frame the app writes to the device end of an opened serial link. Each test calls start()
 * first, which fills the shared activity and sink fields. After that, each UI action is followed
 * by one check, in the order the frames are written. The small helpers turn seek bar releases,
 * list taps and raw touches into the calls a finger would make. They also run the main looper, so
 * effects land before the check.
 */
package com.Pelravel.Pelravel;

import static com.Pelravel.Pelravel.AppTestSupport.app;
import static com.Pelravel.Pelravel.AppTestSupport.frame;
import static com.Pelravel.Pelravel.AppTestSupport.idle;
import static com.Pelravel.Pelravel.AppTestSupport.openMenu;
import static com.Pelravel.Pelravel.AppTestSupport.openSppLink;
import static com.Pelravel.Pelravel.AppTestSupport.received;
import static com.Pelravel.Pelravel.AppTestSupport.startApp;
import static com.Pelravel.Pelravel.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.PipedInputStream;
import java.util.ArrayList;

/** Jobs 3 to 7: the Lamp and Scene tabs, the warm light, sound effect and timer screens. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {
    private ActivityMainmenu1 activity;
    /**
     * Reading end of the link. A zero-length result from received(sink) is how the tests assert
     * that the app wrote nothing.
     */
    private PipedInputStream sink;

    private void start() throws Exception {
        activity = startApp().get();
        sink = openSppLink(activity);
    }

    /** The device has received exactly this one frame since the last check. */
    private void sent(int... command) throws Exception {
        assertArrayEquals(frame(command), received(sink));
    }

    /** Waits for FragmentLamp's timer thread to send the picked colour. */
    private void sentByTimer(int... command) throws Exception {
        // The colour is written from a separate timer thread, so the check waits until bytes are
        // readable. Comparing at once could read an empty stream and fail.
        waitFor(() -> sink.available() > 0);
        sent(command);
    }

    private static void release(SeekBar bar, int value) {
        bar.setProgress(value);
        // setProgress alone fires only onProgressChanged. The screens send their value when a drag
        // ends, so the stop-tracking callback is called by hand with the same bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** The row or tile at position, scrolled into view. */
    private static View row(AdapterView<?> list, int position) {
        // A list holds child views only for visible rows, so it is scrolled to the position and
        // laid out by idle() before the child is read. The child index is the position less the
        // first visible one: position 8 with row 5 first gives child 3.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(AdapterView<?> list, int position) {
        // The position doubles as the row id, so the listener gets the view, position and id that
        // a real tap gives.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    private static String time(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_alarm_text2)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero, and the event goes straight to the
        // view's dispatch rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The colour-sending timer threads alive now. */
    private static long timers() {
        // java.util.Timer names its thread Timer-N by default, so this counts every such thread in
        // the JVM, not only the lamp's. Tests therefore compare counts and never expect a fixed
        // number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private int id(String name) {
        // Looks an id up by its resource name, so loops can build names such as rb_pop or sb_eq3.
        // An unknown name gives 0.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void lampTabSendsPowerBrightnessColourAndSelect() throws Exception {
        start();
        CheckBox power = activity.findViewById(R.id.cb_pwoer);
        power.performClick();
        sent(8, 5, 0);
        // Back from the Scene tab, the box shows the lamp's last state and sends nothing, and the
        // lamp's new view has the only colour timer.
        long before = timers();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        // Tab 2 is Scene and tab 0 is Lamp. Switching away and back builds the lamp view again.
        tabs.getChildTabViewAt(2).performClick();
        idle();
        tabs.getChildTabViewAt(0).performClick();
        idle();
        waitFor(() -> timers() == before);
        assertEquals(0, received(sink).length);
        // The earlier reference belongs to the replaced view, so the box is looked up again.
        power = activity.findViewById(R.id.cb_pwoer);
        assertFalse(power.isChecked());
        power.performClick();
        sent(8, 5, 1);
        SeekBar lumin = activity.findViewById(R.id.sb_lumin);
        release(lumin, 200);
        // 200 goes out as 0xC8 in the frame.
        sent(8, 1, 0xC8);
        // Moving the brightness slider also turns the power box on.
        assertTrue(power.isChecked());

        // The wheel's left edge, level with its centre, is full cyan.
        View wheel = activity.findViewById(R.id.cpv_v1);
        touch(wheel, MotionEvent.ACTION_DOWN, 0, wheel.getHeight() / 2f);
        sentByTimer(8, 2, 0, 0xFF, 0xFF);
        // Picking a colour sets the brightness slider to its maximum, 255.
        assertEquals(255, lumin.getProgress());

        ImageButton red = activity.findViewById(R.id.ib_red);
        red.performClick();
        // The picked preset swaps its image for the tick.
        assertEquals(R.drawable.lamp_ic_tick, shadowOf(red.getDrawable()).getCreatedFromResId());
        sentByTimer(8, 2, 0xFF, 0, 0);

        activity.findViewById(R.id.rl_select).performClick();
        sent(8, 9, 1);
    }

    @Test
    public void sceneTilesSendTheirNumber() throws Exception {
        start();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        idle();
        tap(activity.findViewById(R.id.gv_profiles), 0);
        // Tile at position 0 is sent as scene number 1.
        sent(8, 6, 1);
    }

    @Test
    public void warmLightSlidersAndPresets() throws Exception {
        start();
        openMenu(activity, R.id.menu_warm);
        SeekBar warm = activity.findViewById(R.id.sb_warm);
        release(warm, 200);
        // The warm slider's progress is sent unchanged: 200 goes out as 200.
        sent(8, 7, 200);
        release(activity.findViewById(R.id.sb_lumin), 60);
        sent(8, 8, 60);
        // Expected warm slider position after each preset. The five presets sit in two grids,
        // three in the first and two in the second.
        int[] slider = {0, 85, 128, 170, 255};
        for (int i = 0; i < 5; i++) {
            // i % 3 picks the tile inside its grid: i 3 is tile 0 and i 4 is tile 1 of the second
            // grid, while the frame numbers run 1 to 5.
            tap(activity.findViewById(i < 3 ? R.id.gv_color_temp1 : R.id.gv_color_temp2), i % 3);
            sent(8, 9, i + 1);
            assertEquals(slider[i], warm.getProgress());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void soundEffectVolumePresetsAndBands() throws Exception {
        // Native graphics mode, set on this test, lays views out with real sizes, which the band
        // touches and the visible-area check rely on.
        start();
        openMenu(activity, R.id.menu_sound);
        release(activity.findViewById(R.id.sb_vol), 20);
        sent(4, 3, 20);
        String[] presets = {"pop", "classical", "jazz", "bass", "nature"};
        // Value sent for each preset name, paired by index. It does not follow screen order: pop
        // sends 2 and nature sends 0.
        int[] values = {2, 1, 4, 3, 0};
        for (int i = 0; i < 5; i++) {
            activity.findViewById(id("rb_" + presets[i])).performClick();
            sent(4, 5, values[i]);
        }
        // Each band dragged from its middle to its top: the label follows, the release sends 100.
        for (int i = 0; i < 5; i++) {
            View band = activity.findViewById(id("sb_eq" + (i + 1)));
            // A down at half the height is the band's middle. The move to y 0 is its top.
            touch(band, MotionEvent.ACTION_DOWN, 0, band.getHeight() / 2f);
            touch(band, MotionEvent.ACTION_MOVE, 0, 0);
            // Dragging alone sends nothing; only the up sends.
            assertEquals(0, received(sink).length);
            touch(band, MotionEvent.ACTION_UP, 0, 0);
            assertEquals("100", ((TextView) activity.findViewById(id("tv_eq" + (i + 1)))).getText().toString());
            // Band i+1 sends on command 0x0C plus i, so band 1 uses 0x0C and band 5 uses 0x10.
            sent(4, 0x0C + i, 100);
        }
        // The band names stay, and all five presets show on a screen 320 dp wide.
        ArrayList<View> names = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(names, "80Hz", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, names.size());
        View nature = activity.findViewById(id("rb_nature"));
        Rect shown = new Rect();
        assertTrue(nature.getGlobalVisibleRect(shown));
        // A visible width equal to the full width means the nature button is not clipped at the
        // screen edge.
        assertEquals(nature.getWidth(), shown.width());
    }

    @Test
    public void timerRowsPickTimesAndSwitches() throws Exception {
        start();
        FragmentTimer timer = (FragmentTimer) openMenu(activity, R.id.menu_timer);
        ListView list = activity.findViewById(R.id.lv_list);
        tap(list, 0);
        // Tapping row 0 opens no dialog, unlike row 1 below.
        assertNull(ShadowDialog.getLatestDialog());

        tap(list, 1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 13:05 and confirmed. The frame carries the hour and minute as the
        // raw bytes 13 and 5.
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        sent(5, 0x14, 13, 5);
        // The time is stored in the application's shared list and shown in the row with two-digit
        // fields.
        assertEquals("13:05", app().alarmTimeStr.get(1));
        assertEquals("13:05", time(list, 1));

        // The switch inside row 0 turns that alarm on, and its frame carries no time bytes.
        row(list, 0).findViewById(R.id.sw_alarm).performClick();
        assertTrue(app().alarmOn.get(0));
        sent(5, 0x16);

        // TimeSet updates row 8 to 7:05, shown zero-padded as 07:05, and sends no frame.
        timer.TimeSet(8, 7, 5);
        assertEquals("07:05", app().alarmTimeStr.get(8));
        assertEquals("07:05", time(list, 8));
        assertEquals(0, received(sink).length);
    }
}
