/*
 * Robolectric tests of the keyboard's tools beyond typing: an editing layout whose keys select,
 * copy, paste, cut, move the cursor and speak the selection; the voice input panel; the emoji
 * panel with its repeating backspace; and the menu that opens the app's screens. Each test drives
 * a fresh KeyboardHarness by key code or by clicking views it finds, then checks the field's text
 * and selection. touch dispatches a single event and idles, so a press and its release can be
 * split around waits. findGrid locates the emoji grid by walking the panel's view tree.
 */
package com.dalvitra.fancykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KeyboardToolsTest {

    /**
     * Down time and event time are the same and the coordinates are 0,0, since the held-key tests
     * only need the action; the idle runs anything the handler posted.
     */
    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        KeyboardHarness.idle();
    }

    static void assertSelection(KeyboardHarness h, int start, int end) {
        assertEquals(start, h.field.getSelectionStart());
        assertEquals(end, h.field.getSelectionEnd());
    }

    /**
     * Starting from the 12 characters of hello world and its space, the selection is spoken,
     * copied and pasted to give 24 characters, then cut to empty and pasted back, with cursor
     * moves and arrow keys checked in between.
     */
    @Test
    public void editingKeyboardSelectsCopiesPastesCutsMovesAndSpeaks() {
        KeyboardHarness h = new KeyboardHarness();
        h.type("hello world ");
        // After -50 the layout holds key -453, the same layout the menu's edit button brings up.
        h.key(-50);
        assertNotNull(KeyboardTypingTest.key(h, -453));
        h.key(-459); // paste before any copy inserts nothing
        assertEquals("hello world ", h.text());
        h.key(-453);
        assertSelection(h, 0, 12);
        h.key(-448);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // No engine calls back under Robolectric, so the init listener is invoked by hand with
        // success after US English is marked available; the spoken text is then checked against
        // the selection.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US); // the engine speaks US English
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hello world ", tts.getLastSpokenText());
        h.key(-461);
        h.key(-459);
        // The 12 characters are now 24: the selection was copied and pasted once.
        assertEquals("hello world hello world ", h.text());
        h.key(-455);
        // -455 puts the cursor at offset 0 and -460 puts it at 24, the text length.
        assertSelection(h, 0, 0);
        h.key(-460);
        assertSelection(h, 24, 24);
        // The arrows go to the field as key events; it moves its own cursor.
        List<Integer> keyEvents = new ArrayList<>();
        // The listener returns false so the field still handles each key and moves its own cursor;
        // only down events are recorded, so each arrow counts once.
        h.field.setOnKeyListener((v, code, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) keyEvents.add(code);
            return false;
        });
        h.key(-452);
        h.key(-450);
        h.key(-456);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_DOWN), keyEvents);
        h.key(-453);
        h.key(-458);
        // Selecting all and cutting empties the field, and the next paste restores all 24
        // characters.
        assertEquals("", h.text());
        h.key(-459);
        assertEquals("hello world hello world ", h.text());
    }

    /**
     * In one two three with its trailing space, the cursor goes to offset 0 and after -447 the
     * selection end follows the movement keys: -451 gives 0..4 (one and its space), -454 extends
     * one character to 5, and -452 goes one back to 4.
     */
    @Test
    public void selectionModeGrowsAndShrinksTheSelectionFromTheCursor() {
        KeyboardHarness h = new KeyboardHarness();
        h.type("one two three ");
        h.key(-50);
        h.key(-455);
        h.key(-447);
        h.key(-451);
        assertSelection(h, 0, 4);
        h.key(-454);
        assertSelection(h, 0, 5);
        h.key(-452);
        assertSelection(h, 0, 4);
        // The selected one and its space are copied, the cursor moves to the end at 14, and the
        // paste appends them: one two three one.
        h.key(-461);
        h.key(-460);
        h.key(-459);
        assertEquals("one two three one ", h.text());
        // The same selection, cut from the start, leaves two three one with the cursor at 0.
        h.key(-455);
        h.key(-447);
        h.key(-451);
        h.key(-458);
        assertEquals("two three one ", h.text());
        assertSelection(h, 0, 0);
    }

    /**
     * A recogniser error leaves the field empty and shows No match. Recognised text is committed
     * with a leading space, holding the panel's backspace deletes repeatedly, and the keyboard
     * button closes the panel and shows the keys again.
     */
    @Test
    public void voicePanelCommitsRecognisedTextDeletesWhileHeldAndCloses() throws Exception {
        KeyboardHarness h = new KeyboardHarness();
        h.find(R.id.menuIcon).performClick();
        h.find(R.id.btnrecord).performClick();
        KeyboardHarness.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View panel = popup.getContentView();
        // Each click on the toggle starts a session that the shadow recogniser then ends by
        // triggering an error or results.
        panel.findViewById(R.id.toggleButton).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("", h.text());
        assertEquals("No match", ((TextView) panel.findViewById(R.id.textView1)).getText().toString());
        panel.findViewById(R.id.toggleButton).performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("hello there")));
        recognizer.triggerOnResults(results);
        KeyboardHarness.idle();
        // The 11-character result arrives as 12, with the space before it.
        assertEquals(" hello there", h.text());

        View backspace = panel.findViewById(R.id.backpressButton);
        touch(backspace, MotionEvent.ACTION_DOWN);
        // Holding must bring the text from 12 characters down to 9 or fewer; the loop waits in
        // real time, up to 100 × 20 ms, idling after each wait.
        for (int i = 0; i < 100 && h.text().length() > 9; i++) {
            Thread.sleep(20);
            KeyboardHarness.idle();
        }
        touch(backspace, MotionEvent.ACTION_UP);
        // What is left must be a prefix of the committed text, so only trailing characters were
        // deleted.
        assertTrue(h.text(), h.text().length() <= 9 && " hello there".startsWith(h.text()));

        panel.findViewById(R.id.keyboardButton).performClick();
        KeyboardHarness.idle();
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, h.find(R.id.content).getVisibility());
    }

    /**
     * Two emoji taps commit two surrogate pairs. Pressing the emoji backspace deletes one whole
     * emoji at once, keeps deleting while held, and stops when released.
     */
    @Test
    public void emojiTapCommitsTheEmojiAndItsBackspaceRepeatsWhileHeld() {
        KeyboardHarness h = new KeyboardHarness();
        h.type("abc ");
        h.find(R.id.ibemoji).performClick();
        RelativeLayout panel = h.find(R.id.emojiLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, h.find(R.id.content).getVisibility());
        GridView grid = findGrid(panel);
        // Items 0 and 1 commit the two emoji asserted next, each two Java chars long.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("abc \uD83D\uDE00\uD83D\uDE01", h.text());

        View backspace = h.find(R.id.emojis_backspace);
        touch(backspace, MotionEvent.ACTION_DOWN);
        // The press alone removes the last emoji, both halves of its surrogate pair.
        assertEquals("abc \uD83D\uDE00", h.text());
        // After 550 ms held, the other emoji and the space are gone too, so the repeat deleted at
        // least twice more.
        ShadowLooper.idleMainLooper(550, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("abc", h.text());
        touch(backspace, MotionEvent.ACTION_UP);
        // Another 500 ms after the release deletes nothing, so the repeat ended with the press.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("abc", h.text());
    }

    /**
     * Depth-first search of the view tree: the first GridView met in child order is returned, or
     * null when there is none.
     */
    static GridView findGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView grid = findGrid(group.getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    /**
     * Each of the five menu buttons starts its screen and hides the menu. The edit button brings
     * up the layout with key -453, the second font button only hides the menu, and the record
     * button shows the voice popup.
     */
    @Test
    public void menuOpensTheFiveScreensTheEditingKeyboardAndVoiceInput() {
        KeyboardHarness h = new KeyboardHarness();
        int[] buttons = {R.id.btnTheme, R.id.btnsound, R.id.btnLanguage, R.id.btnSetting, R.id.btnfont};
        Class<?>[] screens = {WavyThemeActivity.class, WavyChangeSoundActivity.class,
                WavyLanguageActivity.class, WavySettingsActivity.class, WavyChangeFontActivity.class};
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < buttons.length; i++) {
            // The harness is bound again before each round, so every round opens the menu on a
            // newly bound keyboard.
            h.bind();
            h.find(R.id.menuIcon).performClick();
            assertEquals(View.VISIBLE, h.find(R.id.customMenulay).getVisibility());
            h.find(buttons[i]).performClick();
            // getNextStartedActivity takes intents in order, so each round checks the one its own
            // click started.
            assertEquals(screens[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, h.find(R.id.customMenulay).getVisibility());
        }
        h.bind();
        h.find(R.id.menuIcon).performClick();
        h.find(R.id.btnedit).performClick();
        assertNotNull(KeyboardTypingTest.key(h, -453));
        assertEquals(View.GONE, h.find(R.id.customMenulay).getVisibility());
        h.find(R.id.menuIcon).performClick();
        h.find(R.id.btnfont2).performClick();
        assertEquals(View.GONE, h.find(R.id.customMenulay).getVisibility());
        h.find(R.id.menuIcon).performClick();
        h.find(R.id.btnrecord).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
