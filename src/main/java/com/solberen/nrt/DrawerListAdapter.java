/*
 * Lists the drawer's strings with the stock ArrayAdapter row, then restyles each row. Every row
 * gets the NRT font from the app's assets and is aligned right or left by the flag given at
 * construction.
 */
package com.solberen.nrt;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The drawer's rows in the NRT font, right-aligned for the right-hand drawer.
 */
public class DrawerListAdapter extends ArrayAdapter<String> {

    private final Typeface nrtFont;
    private final boolean right;

    public DrawerListAdapter(Context context, int layout, String[] items, boolean right) {
        super(context, layout, items);
        // Loaded once per adapter, so getView does not reopen the asset for every row.
        this.nrtFont = Typeface.createFromAsset(context.getAssets(), "fonts/NRT-Reg.ttf");
        this.right = right;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills in its text. The layout passed in
        // must be a plain TextView for this cast to hold.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTypeface(nrtFont);
        row.setGravity((right ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        return row;
    }
}
