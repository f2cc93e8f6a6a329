/*
 * Adapter that feeds the music-site grid; one array of drawable ids gives both each tile's image
 * and its caption.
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
 * Music site tiles, each showing one drawable from images with the drawable's name below it.
 */
public class AdapterGridWebMusic extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int[] images;

    public AdapterGridWebMusic(Context context, int[] images) {
        inflater = LayoutInflater.from(context);
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed drawable id of the tile.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_grid_web_music, parent, false);
        ((ImageView) v.findViewById(R.id.iv_item_image)).setImageResource(images[position]);
        ((TextView) v.findViewById(R.id.tv_item_name)).setText(v.getResources().getResourceEntryName(images[position]));
        return v;
    }
}
