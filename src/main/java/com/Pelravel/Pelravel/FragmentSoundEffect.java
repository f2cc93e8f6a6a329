/*
 * Builds the audio settings screen: a volume slider, five preset buttons and five vertical band
 * sliders. Each control sends one three-byte frame through app.commandsendBytes: COMMAND_HI and
 * COMMAND_LO of a SmartBTCommand constant, then one value byte. Slider positions start from values
 * held in the shared SmartBT object (vol and the eq_ fields). A slider sends only when a drag
 * ends, so one gesture sends one frame however far it moves. Band labels follow the sliders live
 * but never send anything, and nothing here writes new values back into app.
 */
package com.Pelravel.Pelravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jwtian.widget.seekbar.VerticalSeekBar;

public class FragmentSoundEffect extends Fragment {
    /**
     * Number labels for the five band sliders, kept as fields so the slider callbacks can reach
     * them after onCreateView returns.
     */
    private TextView tv_eq1,tv_eq2,tv_eq3,tv_eq4,tv_eq5;
    private SmartBT app;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_sound_effect, container, false);
        // Assigned before any listener is attached, so every callback below finds app set.
        app=(SmartBT) getActivity().getApplicationContext();
        SeekBar sb_vol=(SeekBar)v.findViewById(R.id.sb_vol);
        // Range 0..32, so every progress value fits the signed byte cast below without wrapping.
        // setProgress clamps app.vol into this range.
        sb_vol.setMax(32);
        // Set before the listener is attached, so restoring the stored volume sends no frame.
        sb_vol.setProgress(app.vol);
        sb_vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume frame {hi, lo, progress}: a drag released at 20 sends 20 as the value
                // byte.
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_VOL);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_VOL);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Left empty: volume is sent only on release and has no label to follow the drag.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        v.findViewById(R.id.rb_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets send as soon as they are clicked, even when the same one is clicked
                // again, since nothing here tracks the current preset.
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                // All presets use SLAVE_SET_EQ. The values are nature 0, classical 1, pop 2, bass
                // 3, jazz 4, which is not the order of the buttons here; nature sends
                // EQ_STYLE_FLAT, not EQ_STYLE_NATURE.
                byte val = SmartBTCommand.EQ_STYLE_POP;
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });
        v.findViewById(R.id.rb_classical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                // Same frame layout as pop, with only the value byte differing.
                byte val = SmartBTCommand.EQ_STYLE_CLASSICAL;
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });
        v.findViewById(R.id.rb_jazz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                byte val = SmartBTCommand.EQ_STYLE_JAZZ;
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });
        v.findViewById(R.id.rb_bass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                byte val = SmartBTCommand.EQ_STYLE_BASS;
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });
        v.findViewById(R.id.rb_nature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ);
                // Flat is sent for this button; the value mapping is described at the pop handler.
                byte val = SmartBTCommand.EQ_STYLE_FLAT;
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });
        // Looked up before the sliders are wired, so onProgressChanged never writes to a null
        // label.
        tv_eq1=(TextView)v.findViewById(R.id.tv_eq1);
        tv_eq2=(TextView)v.findViewById(R.id.tv_eq2);
        tv_eq3=(TextView)v.findViewById(R.id.tv_eq3);
        tv_eq4=(TextView)v.findViewById(R.id.tv_eq4);
        tv_eq5=(TextView)v.findViewById(R.id.tv_eq5);
        VerticalSeekBar vsb_eq1=(VerticalSeekBar)v.findViewById(R.id.sb_eq1);
        // Band range 0..100. The top value, 100, is still below 127, so the byte cast keeps it
        // unchanged; for example, 75 goes out as 0x4B.
        vsb_eq1.setMax(100);
        // Applied before the listener exists, so the stored eq_80hz value neither sends a frame
        // nor updates tv_eq1 until the slider is moved.
        vsb_eq1.setProgress(app.eq_80hz);
        vsb_eq1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent on release only, as {hi, lo, progress} for SLAVE_SET_EQ_80HZ.
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_80HZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_80HZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Live label only: concatenating with "" turns progress 42 into "42". This path
                // never sends.
                tv_eq1.setText(progress+"");
            }
        });
        // The widget takes a second listener type as well. Its stop handler sends the same frame
        // as the one above, and its other two callbacks do nothing.
        vsb_eq1.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_80HZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_80HZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });


        VerticalSeekBar vsb_eq2=(VerticalSeekBar)v.findViewById(R.id.sb_eq2);
        vsb_eq2.setMax(100);
        // Second band: same 0..100 range and order of steps as the first, using eq_200hz and
        // SLAVE_SET_EQ_200HZ.
        vsb_eq2.setProgress(app.eq_200hz);
        vsb_eq2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_200HZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_200HZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates tv_eq2 during the drag; the frame goes out in onStopTrackingTouch.
                tv_eq2.setText(progress+"");
            }
        });
        // Duplicates the standard stop handler, so both registered listener kinds send
        // SLAVE_SET_EQ_200HZ with the current progress.
        vsb_eq2.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_200HZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_200HZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });


        VerticalSeekBar vsb_eq3=(VerticalSeekBar)v.findViewById(R.id.sb_eq3);
        vsb_eq3.setMax(100);
        // Third band, starting from eq_500hz. The value byte is the raw progress, 0 to 100.
        vsb_eq3.setProgress(app.eq_500hz);
        vsb_eq3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_500HZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_500HZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Label for the third band; nothing is sent while dragging.
                tv_eq3.setText(progress+"");
            }
        });
        // Same frame as the listener above, so either callback path reports the final 500 Hz
        // value.
        vsb_eq3.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_500HZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_500HZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });


        VerticalSeekBar vsb_eq4=(VerticalSeekBar)v.findViewById(R.id.sb_eq4);
        vsb_eq4.setMax(100);
        // Fourth band, starting from eq_2khz. Like the others, setting it here triggers no send.
        vsb_eq4.setProgress(app.eq_2khz);
        vsb_eq4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_2KHZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_2KHZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only tv_eq4 changes here; SLAVE_SET_EQ_2KHZ is sent on release.
                tv_eq4.setText(progress+"");
            }
        });
        // Mirrors the stop handler above for the widget's own listener type.
        vsb_eq4.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_2KHZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_2KHZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });


        VerticalSeekBar vsb_eq5=(VerticalSeekBar)v.findViewById(R.id.sb_eq5);
        vsb_eq5.setMax(100);
        // Fifth band, starting from eq_8khz. The constant must match the band, or a drag would
        // change another band on the device.
        vsb_eq5.setProgress(app.eq_8khz);
        vsb_eq5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_8KHZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_8KHZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Label for the fifth band, updated for every progress step.
                tv_eq5.setText(progress+"");
            }
        });
        // Same SLAVE_SET_EQ_8KHZ frame on release as the standard listener sends.
        vsb_eq5.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_EQ_8KHZ);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_EQ_8KHZ);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });
        return v;
    }
}
