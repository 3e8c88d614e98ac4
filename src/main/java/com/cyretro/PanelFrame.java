/*
 * Builds a two-part panel: a content area that fills the height left over, and a fixed-height bar
 * under it. The bar's scrolling tab strip takes all width not used by controls added after it.
 * Callers add pages with addPage, then any controls directly to bar, then addBackspace, and
 * finally call showPage. Each tab keeps the index its page had when it was added. Only one page is
 * attached to the content area at a time.
 */
package com.cyretro;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The frame the emoticon and emoji art panels share: the current page over a bar of tabs, one
 * per page (the chosen one marked), followed by the panel's own controls.
 */
public class PanelFrame {
    public final LinearLayout view;
    public final LinearLayout bar;
    private final Context context;
    private final FrameLayout content;
    private final LinearLayout tabs;
    private final ArrayList<View> pages = new ArrayList<>();

    public PanelFrame(Context context) {
        this.context = context;
        this.view = new LinearLayout(context);
        this.view.setOrientation(LinearLayout.VERTICAL);
        this.view.setBackgroundColor(Color.rgb(236, 239, 241));
        this.view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.content = new FrameLayout(context);
        // Height 0 with weight 1 lets the content take whatever height the bar leaves.
        this.view.addView(this.content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        this.bar = new LinearLayout(context);
        this.bar.setBackgroundColor(Color.rgb(207, 216, 220));
        // 44 times the whole-number density, e.g. 132 px at density 3.
        this.view.addView(this.bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44 * dp()));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        this.tabs = new LinearLayout(context);
        scroll.addView(this.tabs);
        // Width 0 with weight 1 makes the tab strip fill the space before later bar children, and
        // the scroll view lets many tabs run off sideways.
        this.bar.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private int dp() {
        return (int)this.context.getResources().getDisplayMetrics().density;
    }

    /** Adds the page with a tab that shows it. */
    public void addPage(String title, View page) {
        // Captured for each tab so each button shows the page that was added with it.
        final int index = this.pages.size();
        this.pages.add(page);
        Button tab = new Button(this.context);
        tab.setText(title);
        tab.setAllCaps(false);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(index);
            }
        });
        this.tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Ends the bar with the backspace button that the keyboard finds by this id and drives. */
    public void addBackspace(int id) {
        ImageButton backspace = new ImageButton(this.context);
        backspace.setId(id);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        this.bar.addView(backspace, new LinearLayout.LayoutParams(56 * dp(), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showPage(int index) {
        // Clears the old page first, so a view is never attached twice and only one page shows.
        this.content.removeAllViews();
        this.content.addView(this.pages.get(index), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < this.tabs.getChildCount(); i++) {
            // The chosen tab turns white; tab i matches page i because addPage adds both together.
            this.tabs.getChildAt(i).setBackgroundColor(i == index ? Color.WHITE : Color.TRANSPARENT);
        }
    }
}
