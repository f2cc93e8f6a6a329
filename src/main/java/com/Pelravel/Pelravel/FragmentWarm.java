/*
 * Sends lamp colour and brightness commands from two sliders and two preset grids. Each slider
 * sends a three-byte frame (command high byte, command low byte, progress) only when the finger is
 * lifted. A grid tap moves the cool/warm slider to a matching position and sends a mode frame with
 * a preset number from 1 to 5, three presets in the first grid and two in the second. Every send
 * first sets app.Lamp_on_off to true.
 */
package com.Pelravel.Pelravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

public class FragmentWarm extends Fragment {
    private SmartBT app;
    /**
     * Names and colours are paired by position and passed together to the grid adapter, so each
     * pair of arrays must stay the same length.
     */
    private int[] names1 = {R.string.ct1,R.string.ct2,R.string.ct3};
    private int[] colors1 = {0xFFFFFFFF,0xFFE5E5FE,0xFFFCD856};
    private int[] names2 = {R.string.ct4,R.string.ct5};
    private int[] colors2 = {0xFFF29C27,0xFFEE8026};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_warm, container, false);
        app = (SmartBT) getActivity().getApplicationContext();

        SeekBar sb_cool_warm = (SeekBar) v.findViewById(R.id.sb_warm);
        // A maximum of 255 keeps progress within one unsigned byte.
        sb_cool_warm.setMax(255);
        // The cool/warm slider always starts in the middle, whatever the lamp's current state.
        sb_cool_warm.setProgress(128);
        sb_cool_warm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sending only here, not in onProgressChanged, gives one frame per drag instead of one
            // per step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                app.Lamp_on_off = true;
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_COOL_WARM_TEMPERATURE);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_COOL_WARM_TEMPERATURE);
                // The cast keeps the low eight bits, so progress 200 becomes the Java byte -56 but
                // goes out as the bit pattern 0xC8.
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });

        SeekBar sb_lumin = (SeekBar) v.findViewById(R.id.sb_lumin);
        sb_lumin.setMax(255);
        // SeekBar clamps this to the range 0 to 255 set just above.
        sb_lumin.setProgress(app.bright);
        sb_lumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                app.Lamp_on_off = true;
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE);
                byte val = (byte)seekBar.getProgress();
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });

        //1.为GridView设置数据适配器
        GridView gridView =(GridView) v.findViewById(R.id.gv_color_temp1);
        gridView.setAdapter(new AdapterGridColorTemp(getActivity(), names1,colors1));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                // The parameter v here is the tapped cell, so the slider is looked up through the
                // activity instead.
                SeekBar sb_cool_warm = (SeekBar) getActivity().findViewById(R.id.sb_warm);
                // The slider is moved to match the preset. Across both grids the presets map to 0,
                // 85, 128, 170 and 255. Setting progress from code does not trigger
                // onStopTrackingTouch, so only the SLAVE_LED_COLOR_TEMPERATURE_MODE frame is sent.
                if(position==0){
                    sb_cool_warm.setProgress(0);
                }else if(position==1){
                    sb_cool_warm.setProgress(85);
                }else if(position==2){
                    sb_cool_warm.setProgress(128);
                }
                app.Lamp_on_off = true;
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
                // Positions 0 to 2 become preset numbers 1 to 3.
                byte val = (byte)(position + 1);
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });

        GridView gridView1 = (GridView) v.findViewById(R.id.gv_color_temp2);
        gridView1.setAdapter(new AdapterGridColorTemp(getActivity(), names2,colors2));
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                SeekBar sb_cool_warm = (SeekBar) getActivity().findViewById(R.id.sb_warm);
                if(position==0){
                    sb_cool_warm.setProgress(170);
                }else if(position==1){
                    sb_cool_warm.setProgress(255);
                }
                app.Lamp_on_off = true;
                byte hi = (byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
                byte lo = (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
                // Positions 0 and 1 become 4 and 5, continuing the numbering of the first grid.
                byte val = (byte)(position + 4);
                byte[] b = {hi,lo,val};
                app.commandsendBytes(b);
            }
        });

        return v;
    }
}
