/*
 * Builds an emoticon panel whose grid is filled from the shared EmoticonStore. A tap on a grid
 * cell is forwarded to the host's emoticonListener, when one is set.
 */
package com.cyretro;

import android.content.Context;
import android.widget.GridView;

import com.dalvitra.fancykeyboard.R;

public class EmoticonPanel
  extends EmoticonBaseAdapter
{
  EmoticonGridAdapter gridAdapter;
  private boolean selectable = false;
  
  /**
   * The superclass constructor must already have set rootView, because the grid is looked up
   * inside it.
   */
  public EmoticonPanel(Context context, String[] emoticons, EmoticonPanelHost host, EmoticonPanelCallback callback, boolean selectable)
  {
    super(context, emoticons, host, callback, selectable);
    this.selectable = selectable;
    EmoticonStore store = EmoticonStore.getInstance(this.rootView.getContext());
    this.gridAdapter = new EmoticonGridAdapter(this.rootView.getContext(), store);
    ((GridView)this.rootView.findViewById(R.id.Emoti_GridView)).setAdapter(this.gridAdapter);
    this.gridAdapter.setOnEmoticonClickListener(new EmoticonBaseAdapter.OnEmoticonClickListener()
    {
      @Override
      public void onEmoticonClick(String emoticon)
      {
        // With no listener attached, taps are ignored.
        if (EmoticonPanel.this.host.emoticonListener != null) {
          EmoticonPanel.this.host.emoticonListener.onEmoticonSelected(emoticon);
        }
      }
    });
    if (this.gridAdapter != null) {
      this.gridAdapter.notifyDataSetChanged();
    }
  }
}
