package com.cyretro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.R;

/**
 * One page of the emoticon panel: rootView holds a grid (R.id.Emoti_GridView). With a list of
 * emoticons the grid shows them, and a tap hands the emoticon to the host's listener. A page
 * without a list (the custom page) sets its own adapter on the grid.
 */
public class EmoticonBaseAdapter {
    public interface OnEmoticonClickListener {
        void onEmoticonClick(String emoticon);
    }

    /**
     * A FrameLayout holding the grid; the panel adds it as a page.
     */
    View rootView;
    EmoticonPanelHost host;

    public EmoticonBaseAdapter(Context context, String[] emoticons, EmoticonPanelHost host, EmoticonPanelCallback callback, boolean selectable) {
        this.host = host;
        // A null callback leaves the host's current listener in place.
        if (callback != null) {
            host.emoticonListener = callback;
        }
        GridView grid = new GridView(context);
        grid.setId(R.id.Emoti_GridView);
        // Three emoticons per row.
        grid.setNumColumns(3);
        FrameLayout root = new FrameLayout(context);
        root.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootView = root;
        if (emoticons != null) {
            // Resource 0 is never inflated, because getView is overridden.
            grid.setAdapter(new ArrayAdapter<String>(context, 0, emoticons) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final TextView cell = cell(getContext(), convertView);
                    cell.setText(getItem(position));
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener is looked up at tap time, so a later change on the host
                            // reaches cells already shown.
                            if (EmoticonBaseAdapter.this.host.emoticonListener != null) {
                                // Text is read from the cell, so a reused cell commits what it
                                // shows now.
                                EmoticonBaseAdapter.this.host.emoticonListener.onEmoticonSelected(cell.getText().toString());
                            }
                        }
                    });
                    return cell;
                }
            });
        }
    }

    /** The grid cell every emoticon grid uses: convertView again when there is one. */
    static TextView cell(Context context, View convertView) {
        // Style is set only when a cell is created. Callers set text, background and listener on
        // every bind.
        if (convertView instanceof TextView) {
            return (TextView)convertView;
        }
        TextView cell = new TextView(context);
        // 48 dp in pixels, truncated: density 2.75 gives 132.
        int height = (int)(48 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        cell.setTextSize(14);
        cell.setMaxLines(2);
        return cell;
    }
}
