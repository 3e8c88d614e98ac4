/*
 * Robolectric tests of the keyboard's emoticon panel, opened by key code -12, and of the custom
 * emoticon screen reached through the panel's Edit button. Each test builds a fresh
 * KeyboardHarness. The helpers find the panel by R.id.emotiLayout in the keyboard's window, find
 * its tab strip inside the HorizontalScrollView and its GridView, and tap cells by clicking views
 * made by the grid's adapter.
 */
package com.cyretro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

import com.dalvitra.fancykeyboard.KeyboardHarness;
import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavyThemeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmoticonTest {
    private KeyboardHarness kb;

    @Before
    public void setUp() {
        kb = new KeyboardHarness();
    }

    @Test
    public void panelCommitsKaomojiFromEachPageAndCustomOnes() {
        kb.key(-12);
        ViewGroup tabs = tabs();
        assertEquals(4, tabs.getChildCount());
        tap(grid(), 0);
        tabs.getChildAt(1).performClick();
        tap(grid(), 2);
        // Taps append to the field: the first face of page 0, then the third face of page 1.
        assertEquals(KaomojiFaces.kaomojis[0] + KaomojiCrying.kaomojis[2], kb.text());

        // "Edit" opens the custom emoticon screen; what is added there shows on the "Mine" page
        CustomEmotisActivity screen = openCustomScreen();
        add(screen, "(^_^)");
        add(screen, "(-_-)");
        kb.key(-12);
        kb.key(-12);
        tabs().getChildAt(3).performClick();
        assertEquals(2, grid().getAdapter().getCount());
        // Cleared so the next assertion sees only the tapped custom face.
        kb.field.setText("");
        tap(grid(), 1);
        assertEquals("(-_-)", kb.text());
    }

    @Test
    public void customScreenAddsOnceClearsDeletesAndGoesBack() {
        kb.key(-12);
        CustomEmotisActivity screen = openCustomScreen();
        GridView grid = screen.findViewById(R.id.gvemoti);
        add(screen, "(o_o)");
        add(screen, "(>_<)");
        add(screen, "(o_o)");
        // A repeated face and an empty string add nothing, so both the grid and the saved count
        // sizeemtc stay at 2.
        add(screen, "");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, screen.getSharedPreferences("myprefs", 0).getInt("sizeemtc", 0));

        screen.findViewById(R.id.btn_clear).performClick();
        assertEquals("", screen.inputField.getText().toString());

        // outside delete mode a tap removes nothing; in it, a tap removes that one
        tap(grid, 0);
        assertEquals(2, grid.getAdapter().getCount());
        screen.findViewById(R.id.ivdel).performClick();
        tap(grid, 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("(>_<)", grid.getAdapter().getItem(0));
        assertEquals(1, screen.getSharedPreferences("myprefs", 0).getInt("sizeemtc", 0));
        // Stored faces are renumbered after a delete: the one that remains moves to emtc0.
        assertEquals("(>_<)", screen.getSharedPreferences("myprefs", 0).getString("emtc0", null));

        screen.findViewById(R.id.ib_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(WavyThemeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private CustomEmotisActivity openCustomScreen() {
        // The tab strip sits in a HorizontalScrollView whose parent is the bottom bar, and the
        // bar's child 1 must be the Edit button.
        ViewGroup bar = (ViewGroup) tabs().getParent().getParent();
        Button edit = (Button) bar.getChildAt(1);
        assertEquals("Edit", edit.getText().toString());
        edit.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen is built from the intent that Edit started, so it gets any extras the panel
        // put on it.
        return Robolectric.buildActivity(CustomEmotisActivity.class, intent).setup().get();
    }

    private static void add(CustomEmotisActivity screen, String text) {
        screen.inputField.setText(text);
        screen.findViewById(R.id.btn_add).performClick();
    }

    private static void tap(GridView grid, int position) {
        ListAdapter adapter = grid.getAdapter();
        // Builds a fresh cell with no recycled view and clicks it, so these tests reach the
        // listener set on the cell view, not the grid's item click listener.
        adapter.getView(position, null, grid).performClick();
    }

    private ViewGroup panel() {
        return kb.ime.getWindow().getWindow().getDecorView().findViewById(R.id.emotiLayout);
    }

    private ViewGroup tabs() {
        return (ViewGroup) KeyboardHarness.find(panel(), HorizontalScrollView.class).getChildAt(0);
    }

    private GridView grid() {
        return KeyboardHarness.find(panel(), GridView.class);
    }
}
