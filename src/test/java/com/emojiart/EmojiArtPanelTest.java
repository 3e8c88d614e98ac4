/*
 * Opens the emoji-art panel in a KeyboardHarness with key code -11, checks that its category tabs
 * come from assets, and that tapping a cell commits that art as text. It then checks that the
 * panel's own backspace removes the last character and that the same key hides the panel and shows
 * the keys again. The static AppConfig.emojiArtMap is cleared first so that this run fills it, and
 * the test then reads it back to know which art to expect.
 */
package com.emojiart;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;

import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.KeyboardHarness;
import com.dalvitra.fancykeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiArtPanelTest {

    @Test
    public void panelShowsAssetCategoriesAndTapCommitsArt() throws Exception {
        AppConfig.emojiArtMap = null;
        KeyboardHarness kb = new KeyboardHarness();
        kb.key(-11);
        ViewGroup panel = panel(kb);
        // The tab buttons sit inside the scroll view's first child: three categories, with
        // "Animals" first and "Love" last.
        ViewGroup tabs = (ViewGroup) KeyboardHarness.find(panel, HorizontalScrollView.class).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Animals", ((Button) tabs.getChildAt(0)).getText().toString());
        assertEquals("Love", ((Button) tabs.getChildAt(2)).getText().toString());

        tabs.getChildAt(1).performClick();
        GridView grid = KeyboardHarness.find(panel, GridView.class);
        // Adapter item 1 of the "Fun" tab must equal entry 1 of the map loaded for that category.
        String art = (String) grid.getAdapter().getItem(1);
        assertEquals(AppConfig.emojiArtMap.get("Fun")[1], art);
        // getView builds a fresh cell, and clicking it commits the art text through the harness.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(art, kb.text());

        // the panel's backspace deletes before the cursor
        View backspace = panel.findViewById(R.id.emojiarts_backspace);
        // A down then an up event make a full press. The idle lets the deletion posted by the
        // press run, which removes one char.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        KeyboardHarness.idle();
        assertEquals(art.substring(0, art.length() - 1), kb.text());

        // the key again closes the panel and brings the keys back
        kb.key(-11);
        assertEquals(View.GONE, panel.getVisibility());
        // After the panel closes, the main key content view must be visible again.
        assertEquals(View.VISIBLE, kb.ime.getWindow().getWindow().getDecorView().findViewById(R.id.content).getVisibility());
    }

    private static ViewGroup panel(KeyboardHarness kb) {
        return kb.ime.getWindow().getWindow().getDecorView().findViewById(R.id.emojiArtLayout);
    }
}
