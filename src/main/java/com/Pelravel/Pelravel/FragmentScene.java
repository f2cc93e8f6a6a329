/*
 * Shows twelve scene tiles in a grid. A tap sends a three-byte frame {COMMAND_HI, COMMAND_LO, tile
 * number} through the shared SmartBT object's commandsendBytes.
 */
package com.Pelravel.Pelravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid of twelve scene profiles. Tapping one sends SLAVE_LED_FADE with that profile's number.
 */
public class FragmentScene extends Fragment {
    /**
     * Parallel to images: the same index gives a tile's label and picture, so both arrays must
     * keep twelve entries in the same order.
     */
    private int[] names = {R.string.profiles1,
            R.string.profiles2, R.string.profiles3,
            R.string.profiles4, R.string.profiles5,
            R.string.profiles6, R.string.profiles7,
            R.string.profiles8, R.string.profiles9,
            R.string.profiles10, R.string.profiles11, R.string.profiles12};
    private int[] images = {R.drawable.scene_btn01_nor,
            R.drawable.scene_btn02_nor, R.drawable.scene_btn03_nor,
            R.drawable.scene_btn04_nor, R.drawable.scene_btn05_nor,
            R.drawable.scene_btn06_nor, R.drawable.scene_btn07_nor,
            R.drawable.scene_btn08_nor, R.drawable.scene_btn09_nor,
            R.drawable.scene_btn10_nor, R.drawable.scene_btn11_nor, R.drawable.scene_btn12_nor};
    private SmartBT app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scene, container, false);
        app = (SmartBT) getActivity().getApplicationContext();
        GridView gridView = (GridView) v.findViewById(R.id.gv_profiles);
        gridView.setAdapter(new AdapterGridProfiles(getActivity(), names, images));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The first two bytes come from COMMAND_HI and COMMAND_LO applied to the same
                // command constant.
                byte hi = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_FADE);
                byte lo = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_FADE);
                // Grid positions start at 0, so the first tile sends 1 and the last sends 12.
                byte val = (byte) (position + 1);
                byte[] b = {hi, lo, val};
                app.commandsendBytes(b);
            }
        });
        return v;
    }
}
