/*
 * Robolectric tests of typing: letters composing and separators committing, shift and caps lock,
 * backspace, the enter key's label, the layout chosen by field kind or saved language, and the
 * suggestion strip with the word counts behind it. Tests press keys through a KeyboardHarness and
 * read back the field's text, its composing span and selection, and the strip's chips. Word counts
 * are read straight from the Suggestion_List table through a new DictionaryDatabase, so a test can
 * check what committing or tapping a word recorded. chooseLanguage saves a language through the
 * language screen and then binds the keyboard again.
 */
package com.dalvitra.fancykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.dictionary.DictionaryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTypingTest {

    @Before
    public void runLoadersInline() {
        // The suggestion loader's query then runs before its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Returns an empty list when the candidate view is not visible; otherwise it returns the text
     * of every child of the row in order, with the typed word first in these tests.
     */
    static List<String> strip(KeyboardHarness h) {
        List<String> words = new ArrayList<>();
        if (h.find(R.id.candidateView).getVisibility() == View.VISIBLE) {
            LinearLayout row = h.find(R.id.scrollLinear);
            for (int i = 0; i < row.getChildCount(); i++) {
                words.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        return words;
    }

    /**
     * Returns the first key on the layout bound now whose primary code matches, or null, so
     * callers switch or bind before looking.
     */
    static Keyboard.Key key(KeyboardHarness h, int code) {
        for (Keyboard.Key key : ((KeyboardView) h.find(R.id.keyboard)).getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    /**
     * The result is -1 when there is no composing span, which is how the tests tell a committed
     * word from one still being composed.
     */
    static int composingStart(KeyboardHarness h) {
        return BaseInputConnection.getComposingSpanStart(h.field.getText());
    }

    /**
     * Letters build a composing word, a space or comma commits it, and digits reach the field as
     * key events rather than text.
     */
    @Test
    public void lettersComposeAndSeparatorsCommitWithDigitsAsKeyEvents() {
        KeyboardHarness h = new KeyboardHarness();
        List<Integer> keyEvents = new ArrayList<>();
        h.field.setOnKeyListener((v, code, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) keyEvents.add(code);
            return false;
        });
        h.type("hi");
        assertEquals("hi", h.text());
        assertEquals(0, composingStart(h));
        h.type(" you,42");
        assertEquals("hi you,42", h.text());
        assertEquals(-1, composingStart(h));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2), keyEvents);
        // Text a key sends lands after the word being composed, with the cursor after both.
        h.field.setSelection(3);
        // With the cursor at offset 3, after hi and the space, ab is composed there and onText
        // puts cd after it: hi abcdyou,42, with the cursor at 3 + 2 + 2 = 7.
        h.type("ab");
        h.ime.onText("cd");
        assertEquals("hi abcdyou,42", h.text());
        assertEquals(7, h.field.getSelectionStart());
    }

    /**
     * Expected letters: A and B after two quick taps lock caps, c after the next tap ends the
     * lock, D after one tap, and after the pause E then f from a lone tap.
     */
    @Test
    public void shiftCapitalisesOneLetterAndOnlyAQuickDoubleTapLocksCaps() throws Exception {
        KeyboardHarness h = new KeyboardHarness();
        h.key(Keyboard.KEYCODE_SHIFT);
        h.key(Keyboard.KEYCODE_SHIFT);
        h.type("ab");
        h.key(Keyboard.KEYCODE_SHIFT);
        h.type("c");
        h.key(Keyboard.KEYCODE_SHIFT);
        h.type("d");
        Thread.sleep(850); // a tap more than 800 ms after the last one is a single tap again
        h.key(Keyboard.KEYCODE_SHIFT);
        h.type("ef");
        assertEquals("ABcDEf", h.text());
    }

    /**
     * Backspace first shortens the composing word, then drops the span once the word is empty,
     * then deletes committed text.
     */
    @Test
    public void backspaceTrimsTheWordThenDropsItsSpanThenDeletesText() {
        KeyboardHarness h = new KeyboardHarness();
        h.key(Keyboard.KEYCODE_DELETE); // nothing to delete yet
        h.type("ab cd");
        // From ab cd, the first delete leaves the composing c at offset 3, the second removes it
        // and its span, and the third deletes the space.
        h.key(Keyboard.KEYCODE_DELETE);
        assertEquals("ab c", h.text());
        assertEquals(3, composingStart(h));
        h.key(Keyboard.KEYCODE_DELETE);
        assertEquals("ab ", h.text());
        assertEquals(-1, composingStart(h));
        h.key(Keyboard.KEYCODE_DELETE);
        assertEquals("ab", h.text());
    }

    /**
     * The key with code 10, the newline, shows Go, Next or Send for those actions, an icon and no
     * label for search, and no label when the field sets the no-enter-action flag.
     */
    @Test
    public void enterKeyIsLabelledByTheFieldAction() {
        KeyboardHarness h = new KeyboardHarness();
        int[] actions = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEND};
        String[] labels = {"Go", "Next", "Send"};
        for (int i = 0; i < actions.length; i++) {
            h.field.setImeOptions(actions[i]);
            // Rebinding makes the keyboard read the new ime options.
            h.bind();
            assertEquals(labels[i], String.valueOf(key(h, 10).label));
        }
        h.field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        h.bind();
        assertNull(key(h, 10).label);
        assertNotNull(key(h, 10).icon);
        // A field that asks for no enter action keeps the return key.
        h.field.setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        h.bind();
        assertNull(key(h, 10).label);
    }

    /**
     * Number fields get a layout holding @, and phone fields one with digits but neither @ nor
     * letters; the mode key switches a text keyboard to symbols and back. A password field shows
     * no strip and commits the without changing its stored count.
     */
    @Test
    public void fieldKindPicksTheLayoutAndPasswordsGetNoSuggestions() {
        KeyboardHarness number = new KeyboardHarness(InputType.TYPE_CLASS_NUMBER);
        assertNotNull(key(number, '@'));
        number.type("12");
        assertEquals("12", number.text());

        KeyboardHarness phone = new KeyboardHarness(InputType.TYPE_CLASS_PHONE);
        assertNotNull(key(phone, '5'));
        assertNull(key(phone, '@'));
        assertNull(key(phone, 'q'));

        KeyboardHarness text = new KeyboardHarness();
        text.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertNotNull(key(text, '@'));
        text.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertNotNull(key(text, 'q'));

        KeyboardHarness password = new KeyboardHarness(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.type("th");
        assertTrue(strip(password).isEmpty());
        // count returns -1 when the word has no row, so the comparison also holds if the was never
        // stored.
        int uses = count("the");
        password.type("e ");
        assertEquals(uses, count("the")); // nothing typed in a password field is recorded
        text.type("th");
        assertFalse(strip(text).isEmpty());
    }

    /**
     * Typing wor lists the typed word and then word, work and world; tapping world commits it with
     * a space, and its stored count must equal 1031 afterwards.
     */
    @Test
    public void stripShowsPrefixMatchesAndATapCommitsAndCountsTheWord() {
        KeyboardHarness h = new KeyboardHarness();
        h.type("wor");
        assertEquals(Arrays.asList("wor", "word", "work", "world"), strip(h));
        LinearLayout row = h.find(R.id.scrollLinear);
        // Child 3 is world, after the typed word at index 0.
        row.getChildAt(3).performClick();
        KeyboardHarness.idle();
        assertEquals("world ", h.text());
        assertEquals(1031, count("world"));
    }

    /**
     * Typing th shows the typed word followed by six stored matches. A long typed word that
     * matches nothing is shown shortened, and tapping it still commits the whole word.
     */
    @Test
    public void stripListsTheSixMostUsedWordsAndShortensALongTypedWord() {
        KeyboardHarness h = new KeyboardHarness();
        h.type("th");
        assertEquals(Arrays.asList("th", "the", "that", "they", "this", "there", "their"), strip(h));
        h.type("ingsandmorethings");
        // thingsandmorethings, 19 letters, is shown as its first five letters, six dots and its
        // last four: thing......ings.
        assertEquals(Arrays.asList("thing......ings"), strip(h));
        ((LinearLayout) h.find(R.id.scrollLinear)).getChildAt(0).performClick();
        KeyboardHarness.idle();
        assertEquals("thingsandmorethings ", h.text());
    }

    /**
     * On the language at index 3, a typed new word is offered only after it has been committed
     * three times, while a word tapped from the strip is offered the next time its prefix is
     * typed.
     */
    @Test
    public void aTypedNewWordIsSuggestedFromItsThirdUseAndATappedOneAtOnce() {
        KeyboardHarness h = new KeyboardHarness();
        // On the Russian layout: words that URL encoding changes are counted and promoted too.
        chooseLanguage(h, 3);
        assertNotNull(key(h, 'д'));
        // Each round types до, checks that дом is not yet offered, and completes дом with a space.
        for (int use = 0; use < 3; use++) {
            h.type("до");
            assertEquals(Arrays.asList("до"), strip(h));
            h.type("м ");
        }
        h.type("до");
        assertEquals(Arrays.asList("до", "дом"), strip(h));

        // жжы is committed by tapping its own chip at index 0.
        h.type(" жжы");
        ((LinearLayout) h.find(R.id.scrollLinear)).getChildAt(0).performClick();
        KeyboardHarness.idle();
        assertTrue(h.text().endsWith(" до жжы "));
        h.type("жж");
        assertEquals(Arrays.asList("жж", "жжы"), strip(h));
        h.type("ы");
        ((LinearLayout) h.find(R.id.scrollLinear)).getChildAt(0).performClick();
        KeyboardHarness.idle();
        // After the second tap of the chip, the stored count is 101.
        assertEquals(101, count("жжы"));
    }

    /**
     * Word jumps in one two with its trailing space, eight characters: backward from 8 stops at 7,
     * then 3, then 0, and stays at 0; forward goes to 4, then 8, and stays there; after three is
     * typed, a forward jump reaches the end at 13.
     */
    @Test
    public void wordJumpsStopAtTheEndsOfTheText() {
        KeyboardHarness h = new KeyboardHarness();
        h.type("one two ");
        h.key(-50);
        h.key(-449);
        assertEquals(7, h.field.getSelectionStart());
        h.key(-449);
        assertEquals(3, h.field.getSelectionStart());
        h.key(-449);
        assertEquals(0, h.field.getSelectionStart());
        h.key(-449);
        assertEquals(0, h.field.getSelectionStart());
        h.key(-451);
        assertEquals(4, h.field.getSelectionStart());
        h.key(-451);
        assertEquals(8, h.field.getSelectionStart());
        h.key(-451);
        assertEquals(8, h.field.getSelectionStart());
        h.type("three");
        h.key(-451);
        assertEquals(13, h.field.getSelectionStart());
    }

    /**
     * The layout for language 1 has key 2348, and shift swaps to one with 2349; typing 2349
     * commits भ, and the next shift brings back the layout with 2348.
     */
    @Test
    public void savedLanguagePicksTheLayoutAndHindiShiftSwapsLayouts() {
        KeyboardHarness h = new KeyboardHarness();
        chooseLanguage(h, 1);
        assertNotNull(key(h, 2348)); // ब
        h.key(Keyboard.KEYCODE_SHIFT);
        assertNotNull(key(h, 2349)); // भ
        h.key(2349);
        h.key(Keyboard.KEYCODE_SHIFT);
        assertNotNull(key(h, 2348));
        assertEquals("भ", h.text());
    }

    /** Picks the language at this index on the language screen; the keyboard is bound anew. */
    static void chooseLanguage(KeyboardHarness h, int index) {
        // A new language screen is built on each call; the adapter's view for the index is created
        // on its own and its ivsel clicked.
        WavyLanguageActivity screen = Robolectric.buildActivity(WavyLanguageActivity.class).setup().get();
        screen.languageGrid.getAdapter().getView(index, null, screen.languageGrid)
                .findViewById(R.id.ivsel).performClick();
        KeyboardHarness.idle();
        // Binding afterwards makes the keyboard load the saved language.
        h.bind();
    }

    /**
     * Opens a DictionaryDatabase on each call and reads word_repeat_count for the exact word,
     * returning -1 when there is no row.
     */
    static int count(String word) {
        DictionaryDatabase dictionary = new DictionaryDatabase(
                org.robolectric.RuntimeEnvironment.getApplication());
        try (Cursor c = dictionary.database.rawQuery(
                "SELECT word_repeat_count FROM Suggestion_List WHERE word_list = ?", new String[]{word})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
