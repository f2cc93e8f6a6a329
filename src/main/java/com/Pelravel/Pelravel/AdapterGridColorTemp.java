/*
 * Adapter that feeds a grid of colour-temperature swatches from two parallel arrays; each tile's
 * colour is also its item.
 */
package com.Pelravel.Pelravel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Colour-temperature tiles: a swatch of the ARGB colour colors[i] above the label names[i] (a
 * string resource id).
 */
public class AdapterGridColorTemp extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int[] names;
    private final int[] colors;

    public AdapterGridColorTemp(Context context, int[] names, int[] colors) {
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        // Counted from names, so colors must be at least as long or getView throws.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed ARGB int, so a click handler can read the colour straight from the
        // adapter.
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Colour and label are both set on every bind, so a recycled tile keeps nothing from its
        // last position.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_grid_color_temp, parent, false);
        v.findViewById(R.id.v_item_color).setBackgroundColor(colors[position]);
        ((TextView) v.findViewById(R.id.tv_item_name)).setText(names[position]);
        return v;
    }
}
