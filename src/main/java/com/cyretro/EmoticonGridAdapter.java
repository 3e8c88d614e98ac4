/*
 * Feeds a grid straight from an EmoticonStore: count, items and cell text are read from the store
 * on each call. Because of this, a notifyDataSetChanged after the store changes is enough to show
 * the change. Taps pass their text to the listener set with setOnEmoticonClickListener, and they
 * are ignored until one is set.
 */
package com.cyretro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the stored custom emoticons; a tap hands the emoticon to the click listener.
 */
public class EmoticonGridAdapter extends BaseAdapter {
    private final Context context;
    private final EmoticonStore store;
    private EmoticonBaseAdapter.OnEmoticonClickListener clickListener;

    public EmoticonGridAdapter(Context context, EmoticonStore store) {
        this.context = context;
        this.store = store;
    }

    public void setOnEmoticonClickListener(EmoticonBaseAdapter.OnEmoticonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return this.store.size();
    }

    @Override
    public Object getItem(int position) {
        return this.store.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells come from the shared builder, so they match the other emoticon grids in height,
        // colour and text size.
        final TextView cell = EmoticonBaseAdapter.cell(this.context, convertView);
        cell.setText(this.store.get(position));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EmoticonGridAdapter.this.clickListener != null) {
                    EmoticonGridAdapter.this.clickListener.onEmoticonClick(cell.getText().toString());
                }
            }
        });
        return cell;
    }
}
