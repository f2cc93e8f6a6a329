/*
 * Adapter that feeds the scene grid from two parallel arrays of resource ids, one tile per entry
 * of names.
 */
package com.Pelravel.Pelravel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Scene tiles: icon images[i] above label names[i]. Both arrays hold resource ids and run in
 * parallel.
 */
public class AdapterGridProfiles extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int[] names;
    private final int[] images;

    public AdapterGridProfiles(Context context, int[] names, int[] images) {
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        // images must be at least as long as names, since getView indexes both by the same
        // position.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the label's string resource id, boxed, not the label text.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both icon and label are set on every bind, so a recycled tile shows no stale icon or
        // label.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_grid_profile, parent, false);
        ((ImageView) v.findViewById(R.id.iv_item_image)).setImageResource(images[position]);
        ((TextView) v.findViewById(R.id.tv_item_name)).setText(names[position]);
        return v;
    }
}
