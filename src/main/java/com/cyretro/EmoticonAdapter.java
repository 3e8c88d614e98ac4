/*
 * Backs the custom emoticon screen's grid with a list the caller supplies, and copies each
 * deletion into EmoticonStore. Taps do nothing until enableDeleteMode is called. After that, each
 * redraw tints the cells red, and a tap removes that cell's emoticon from both the list and the
 * store. addItem changes only the list, so saving a new emoticon to the store is left to the
 * caller.
 */
package com.cyretro;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The custom emoticon screen's grid. In delete mode the cells turn red and a tap removes that
 * emoticon from the list and from the store.
 */
public class EmoticonAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> items;
    private boolean deleteMode = false;

    public EmoticonAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    /** Adds the emoticon unless it is there already; adding ends delete mode. */
    public void addItem(String emoticon) {
        // Duplicates are skipped, so adding an emoticon that is already there only redraws the
        // grid and leaves delete mode.
        if (!this.items.contains(emoticon)) {
            this.items.add(emoticon);
        }
        this.deleteMode = false;
        notifyDataSetChanged();
    }

    public int getEmoticonCount() {
        return this.items.size();
    }

    public void enableDeleteMode() {
        this.deleteMode = true;
        notifyDataSetChanged();
    }

    public void disableDeleteMode() {
        this.deleteMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused cells keep their old colour and listener, so both are set again on every bind
        // below.
        final TextView cell = EmoticonBaseAdapter.cell(this.context, convertView);
        cell.setText(this.items.get(position));
        cell.setBackgroundColor(this.deleteMode ? Color.rgb(255, 170, 170) : Color.TRANSPARENT);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EmoticonAdapter.this.deleteMode) {
                    return;
                }
                // Removal goes by text, not position; remove(Object) drops only the first equal
                // entry from the list.
                String emoticon = cell.getText().toString();
                EmoticonAdapter.this.items.remove(emoticon);
                EmoticonStore.getInstance(EmoticonAdapter.this.context).removeEmoticon(emoticon);
                notifyDataSetChanged();
            }
        });
        return cell;
    }
}
