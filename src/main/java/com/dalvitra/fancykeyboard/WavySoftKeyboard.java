/*
 * Runs an Android input method that shows a themed on-screen keyboard with a suggestion strip, an
 * editing keyboard, voice input, and media panels for emoji, emoji art, emoticons, stickers and
 * GIFs. Key presses reach onKey: word separators commit the pending word, codes from -471 to -445
 * go to handleCursorAction, and letters go into composingText, which is mirrored into the editor
 * as composing text. Changes to that buffer refresh the suggestion strip through updateComposing,
 * which starts a SuggestionLoader query against the dictionary. onCreate and onInitializeInterface
 * prepare preferences, the dictionary and the layouts for the stored language; onCreateInputView
 * inflates and wires the panels; onStartInput picks a layout for the field type, and
 * onStartInputView shows it and reloads sound and preference flags. Shared state includes
 * composingText, mediaPanelOpen, the selection offsets and the static instance, and a theme
 * broadcast rebuilds the theme, the layouts and the background.
 */
package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenvero.StickerPanel;
import com.emojiart.EmojiArtPanel;
import com.cyretro.EmotiPanel;
import com.dalvitra.opengl.AnimationView;
import com.dalvitra.fancykeyboard.dictionary.DictionaryDatabase;
import com.dalvitra.fancykeyboard.store.ThemeResources;
import com.dalvitra.fancykeyboard.store.WavyThemeReciever;
import com.dalvitra.fancykeyboard.video.VideoSurfaceView;
import com.gif.GifPanel;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconsPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as its own KeyboardView listener, so the key view calls onKey, onPress, onText and the
 * swipe methods here. onCreate and onInitializeInterface run before the input view exists, and
 * onStartInputView follows onStartInput for each field.
 */
@SuppressLint("NewApi")
public class WavySoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    /**
     * Index of the active language layout, read from the "CurrentLang" preference.
     * loadKeyboardLayouts handles 0 to 4, and handleShift treats 1 differently from 0 and 3. It is
     * static, so every instance of the service shares it.
     */
    static int currentLang;
    /**
     * Assigned only in the constructor, so it points at the most recently constructed service
     * object.
     */
    public static InputMethodService instance = null;
    /**
     * Containers for the five media panels, which onCreateInputView looks up in a freshly inflated
     * root. The show and hide helpers use them without a null check, so that lookup must have run
     * first; hideWindow checks each one for null.
     */
    RelativeLayout emojiPanel;
    RelativeLayout emojiArtPanel;
    RelativeLayout emotiPanel;
    RelativeLayout stickerPanel;
    RelativeLayout gifPanel;
    /**
     * Holds the popup menu that setupMenuPanel inflates; toggleMenuPanel flips it between VISIBLE
     * and GONE.
     */
    RelativeLayout customMenuPanel;
    /**
     * Two alternative top rows. showMainRow and showSubRow each make one visible and the other
     * GONE, and the sub row is the one shown while a media panel is open.
     */
    LinearLayout mainRow, subRow;
    /**
     * Area that holds the keys. It is hidden while a media panel or the voice input popup takes
     * its place, and showContent restores it.
     */
    RelativeLayout contentLayout;


    String lastSuggestion;
    View.OnClickListener buttonClickListener;
    /**
     * Built only for dynamic themes in setupInputViewLayout, each moving a full screen width
     * horizontally over 400 ms.
     */
    TranslateAnimation slideInAnimation, slideOutAnimation;
    SoundPool soundPool;
    int prevLang;
    /**
     * Playback volume passed to SoundPool.play, computed in onStartInputView as the stored Key_Vol
     * divided by 15.
     */
    float volume;
    int soundId;
    boolean soundLoaded;
    MediaPlayer mediaPlayer;
    /**
     * Set true in onCreate. The first onFinishInputView pauses the video background and clears it.
     */
    Boolean firstInputView = false;
    /**
     * Tracks whether the video background should be running. onFinishInputView pauses the player
     * and clears it, onStartInputView restarts a paused player and sets it, and theme and
     * configuration changes set it to true.
     */
    public boolean inputViewReady = true;
    /**
     * Private preference file named by AppConfig.prefsName. It holds CurrentLang and PrevLang,
     * which together tell the theme receiver whether the language changed since the layouts were
     * built.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private RelativeLayout animationContainer;
    /**
     * Set true whenever the delete key passes through onKey, and cleared only when a suggestion
     * other than the first is picked. While it is true, updateComposing and onSuggestionClick take
     * the word from the editor text before the cursor instead of from composingText, because after
     * a delete the buffer may no longer hold the whole word.
     */
    private boolean hasComposingText = false;
    private RelativeLayout toggleRowLayout;
    private RelativeLayout inputViewRoot;
    /**
     * onInitializeInterface compares the current maximum width with lastWidth to decide whether
     * the inflated root must be discarded and rebuilt. lastWidth starts at 0.
     */
    private int maxWidth, lastWidth;
    /**
     * Letter layout for the current language; updateShiftState and the caps logic act only while
     * it is the displayed layout. hinShiftedKeyboard is created only for language 1.
     */
    private SpaceKeyboard qwertyKeyboard;
    private SpaceKeyboard hinShiftedKeyboard;
    /**
     * Chosen per field in onStartInput. It is true only for plain text fields that are not
     * password, email, URI or auto-complete fields. It gates the suggestion refresh after each
     * typed letter and the routing of hardware keys into composition.
     */
    private boolean suggestionsEnabled;
    private SpaceKeyboard symbolsKeyboard;
    private SpaceKeyboard symbolsShiftKeyboard;
    private SpaceKeyboard numbersRow;
    private SpaceKeyboard symbolRow;
    private SpaceKeyboard editingRow;
    private SpaceKeyboard dialpadKeyboard;
    private SpaceKeyboard inputKeyboard;
    private SpaceKeyboard editingKeyboard;
    private boolean soundEnabled;
    private boolean defaultEmojiEnabled;
    private boolean vibrationEnabled;
    private boolean qwertyOn = false;
    /**
     * True when onStartInput saw a password variation. It stops suggestion queries and keeps typed
     * words out of the dictionary, and only the text-field branch of onStartInput assigns it.
     */
    private boolean passwordField;
    /**
     * Time of the last single shift tap, used by handleShiftTap to detect a double tap within 800
     * ms.
     */
    private long lastShiftTime;
    /**
     * Caps lock state for languages 0 and 3. While it is set, updateShiftState keeps the letter
     * layout shifted whatever the editor's caps mode.
     */
    private boolean capsLocked;
    private WavyKeyboardView keyboardView;
    private DictionaryDatabase dictionary;
    /**
     * The word being typed, mirrored into the editor as composing text after each change. It is
     * emptied when a word is committed, when the cursor leaves the composing region, and when
     * input finishes.
     */
    private StringBuilder composingText = new StringBuilder();
    private WavySpeechToText speechToText;
    private PopupWindow speechPopup;
    private TextToSpeech tts;
    /**
     * completionMode is set for auto-complete fields only when the service is in fullscreen mode.
     * pickSuggestion then commits from completions instead of from the buffer.
     */
    private boolean completionMode;
    private CompletionInfo[] completions;
    private String wordSeparators;
    private InputMethodManager inputMethodManager;
    private boolean showSuggestions;
    private InputConnection inputConnection;
    /**
     * Modifier state kept with MetaKeyKeyListener across hardware key down and up events. It is
     * reset to 0 when a new input starts that is not a restart.
     */
    private long metaState;
    private View candidateView;
    private HorizontalScrollView suggestionScroll;
    private LinearLayout suggestionLinear;
    /**
     * The most recent suggestion query. updateSuggestions cancels it before starting another, so a
     * slower earlier query does not add stale words to the strip.
     */
    SuggestionLoader suggestionTask;
    /**
     * Builds the TextViews for the suggestion strip; setupCandidateView creates it together with
     * the key view.
     */
    private CandidateAdapter suggestionAdapter;
    private SharedPreferences defaultPrefs;
    SharedPreferences.Editor defaultPrefsEditor;
    AnimationView animationView;
    /**
     * Character offsets used by handleCursorAction. In selection mode, selectionEnd is the fixed
     * anchor and selectionStart is the end that the arrow and word keys move; outside selection
     * mode, selectionStart records the cursor.
     */
    private int selectionStart = 1;
    /**
     * Registered in onCreate for AppConfig.actionUpdateKeys and unregistered in onDestroy.
     */
    private WavyThemeReciever themeReceiver = new ThemeChangeReceiver();
    private ImageLoadTask imageLoadTask;
    /**
     * Loop condition for the repeating backspace of the speech panel. The hold and release
     * callbacks set it, and the repeat thread reads it.
     */
    private boolean backspaceHeld = true;
    /**
     * Applies a theme change broadcast to the live keyboard.
     */
    class ThemeChangeReceiver extends WavyThemeReciever {

        /**
         * Does nothing until the key view exists. It cancels the pending background image load and
         * reapplies the theme to the key view. It reloads the layouts only if the stored language
         * differs from the one last loaded, then rebuilds the background through
         * setupInputViewLayout with the last known width.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (keyboardView != null) {
                if (imageLoadTask != null) {
                    imageLoadTask.cancel(true);
                }
                keyboardView.setTheme(context);
                keyboardView.invalidate();
                inputViewReady = true;
                currentLang = prefs.getInt("CurrentLang", 0);
                prevLang = prefs.getInt("PrevLang", -1);
                // Example: CurrentLang 1 with PrevLang 0 rebuilds every layout for language 1.
                // Equal values keep the layouts and only create a new speech-to-text view, which
                // loadKeyboardLayouts would otherwise create.
                if (prevLang != currentLang) {
                    loadKeyboardLayouts();
                } else {
                    speechToText = new WavySpeechToText(WavySoftKeyboard.this, null);
                }
                onLayoutRefresh();
                // The old video is paused before setupInputViewLayout replaces the view that plays
                // it.
                if (animatedBackground != null) {
                    animatedBackground.pauseVideo();
                }

                setupInputViewLayout(lastWidth);
            }

        }

    }

    private void onLayoutRefresh() {
    }

    private int selectionEnd = 1;
    private String clipboardText;
    /**
     * Raw sound resources bundled with the keyboard. loadSounds plays whichever resource id the
     * sound preference stores, with default_key as the default.
     */
    int[] soundResIds = new int[]{
            R.raw.default_key, R.raw.all_eyes_on_me, R.raw.credulous, R.raw.get_outta_here,
            R.raw.happy_taxi_horn, R.raw.hey_champ, R.raw.hiccup, R.raw.nailed_it,
            R.raw.old_taxi_horn, R.raw.phone_dialing, R.raw.right_here, R.raw.salient,
            R.raw.snippy, R.raw.thin, R.raw.told_you_so, R.raw.you_know
    };
    /**
     * Handed to the chosen layout in onStartInput; this listener class declares no methods of its
     * own.
     */
    CandidateListener candidateListener = new IdleCandidateListener();
    /**
     * Entries of the suggestion strip. When the query is non-empty and not from a password field,
     * index 0 holds the typed word and the dictionary matches follow; onSuggestionClick relies on
     * that position.
     */
    ArrayList<String> suggestionList = new ArrayList<>();
    /**
     * Height in pixels of the animated background, from the anim_veiw_height integer resource read
     * as dp.
     */
    float animHeight = 0;
    ArrayList<String> completionWords = new ArrayList<>();
    VideoSurfaceView animatedBackground;
    EmojIconActions emojiKeyboard = null;
    EmojiArtPanel emojiArtController = null;
    EmotiPanel emotiController = null;
    StickerPanel stickerController = null;
    GifPanel gifController = null;
    /**
     * True while one of the media panels is shown. The media key codes -10 to -14 read it: when it
     * is false they open their own panel and set it, and when it is true they clear it, hide only
     * their own panel and bring the keys back.
     */
    public boolean mediaPanelOpen = false;


    /**
     * Runs before onCreate. The shared click listener must exist before setupInputViewLayout
     * attaches it to the top-row buttons.
     */
    public WavySoftKeyboard() {
        super();
        instance = this;
        buttonClickListener = new MenuClickListener();
    }

    /**
     * Creates the emoji keyboard inside emojiPanel and applies the system-emoji preference. Its
     * backspace button repeats handleBackspace, with 400 and 100 as the RepeatListener timings.
     * Any exception is caught and reported with a toast; if construction failed, emojiKeyboard
     * stays null, which onWindowShown tolerates.
     */
    private void initEmojiPanel() {
        try {
            emojiKeyboard = new EmojIconActions(getApplicationContext(), emojiPanel);
            emojiKeyboard.listenForEmojiClicks();
            emojiKeyboard.setUseSystemEmoji(defaultEmojiEnabled);
            ((ImageButton) emojiKeyboard.getView().findViewById(R.id.emojis_backspace)).setOnTouchListener(new EmojiconsPopup.RepeatListener(400, 100,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBackspace();
                        }
                    }));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please Open " + getResources().getString(R.string.app_name) + " Once Times!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the emoji art map into AppConfig only when it is null or empty. It then builds the
     * panel with system emoji turned off and the same repeating backspace as the emoji panel.
     */
    private void initEmojiArtPanel() {
        try {
            if (AppConfig.emojiArtMap == null || AppConfig.emojiArtMap.size() == 0) {
                AppConfig.loadEmojiArts(getApplicationContext());
            }
            emojiArtController = new EmojiArtPanel(getApplicationContext(), emojiArtPanel);
            emojiArtController.setupView();
            emojiArtController.setDefaultEmojiEnabled(false);
            ((ImageButton) emojiArtController.getView().findViewById(R.id.emojiarts_backspace)).setOnTouchListener(new EmojiconsPopup.RepeatListener(400, 100,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBackspace();
                        }
                    }));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please Open " + getResources().getString(R.string.app_name) + " Once Times!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets up the emoticon panel the same way as the emoji art panel, without a shared data load.
     */
    private void initEmotiPanel() {
        try {
            emotiController = new EmotiPanel(getApplicationContext(), emotiPanel);
            emotiController.setupView();
            emotiController.setDefaultEmojiEnabled(false);
            ((ImageButton) emotiController.getView().findViewById(R.id.emotis_backspace)).setOnTouchListener(new EmojiconsPopup.RepeatListener(400, 100,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBackspace();
                        }
                    }));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please Open " + getResources().getString(R.string.app_name) + " Once Times!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the storage paths before reading sticker folders, and loads the folders only when the
     * cache is empty. Failures become a toast.
     */
    private void initStickerPanel() {
        try {
            AppConfig.savePaths(getApplicationContext(), Environment.getExternalStorageState(), prefs);
            if (AppConfig.stickerFolderCache == null || AppConfig.stickerFolderCache.size() == 0) {
                AppConfig.loadStickerFolders();
            }
            stickerController = new StickerPanel(getApplicationContext(), stickerPanel);
            stickerController.setupView();
            stickerController.setDefaultEmojiEnabled(false);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please Open " + getResources().getString(R.string.app_name) + " Once Times!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * GIF counterpart of initStickerPanel, with its own folder cache.
     */
    private void initGifPanel() {
        try {
            AppConfig.savePaths(getApplicationContext(), Environment.getExternalStorageState(), prefs);
            if (AppConfig.gifFolderCache == null || AppConfig.gifFolderCache.size() == 0) {
                AppConfig.loadGifFolders();
            }
            gifController = new GifPanel(getApplicationContext(), gifPanel);
            gifController.setupView();
            gifController.setDefaultEmojiEnabled(false);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please Open " + getResources().getString(R.string.app_name) + " Once Times!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns without work when suggestions are turned off in preferences or completion mode is
     * active. Otherwise the query is the editor's current word after a delete outside a password
     * field, or else the buffer. Example: after deleting back into "hel", hasComposingText is true
     * and the query is "hel" read from the editor, even though the buffer is empty.
     */
    private void updateComposing() {
        if (!showSuggestions || completionMode) {
            return;
        }
        updateSuggestions((hasComposingText && !passwordField) ? getCurrentWord() : (composingText.length() > 0 ? composingText.toString() : ""));
    }

    private void handleBackspace() {
        int length = composingText.length();
        Log.d("FancySoftKeyboard", "handleBackspace  " + composingText.length());
        // Backspace has three cases. With more than one composing char, it trims the buffer and
        // re-sends it as composing text. With exactly one, it clears the buffer and commits "" to
        // drop the composing span. With none, it sends a real delete key to the editor and
        // returns to the toggle row.
        if (length > 1) {
            composingText.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(composingText, 1);
            updateComposing();
        } else if (length > 0) {
            composingText.setLength(0);
            getCurrentInputConnection().commitText("", 0);
            updateComposing();
        } else {
            if (suggestionList != null) {
                suggestionList.clear();
                showToggleRow();
            }
            sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
        // Shift follows the editor's caps mode after every delete, so deleting back to the start
        // of a sentence can shift the letters again.
        updateShiftState(getCurrentInputEditorInfo());
    }

    /**
     * Shift depends on the language. Language 1 swaps between two separate layouts instead of
     * setting the shift flag. Languages 0 and 3 shift the letter layout, with double-tap caps
     * lock. Other languages ignore shift on letters. The symbol pair is then toggled whatever the
     * language.
     */
    private void handleShift() {
        Log.d("FancyKeyboardView", "handleShift()");
        if (keyboardView == null) {
            Log.d("FancyKeyboardView", "handleShift()/");

            return;
        }
        Keyboard keyboard = keyboardView.getKeyboard();
        currentLang = prefs.getInt("CurrentLang", 0);
        switch (currentLang) {
            case 1:
                // Example: on the shifted layout of language 1, a shift press returns to the plain
                // layout. From any other layout, including symbols, it switches to the shifted
                // layout.
                if (keyboard != qwertyKeyboard && keyboard == hinShiftedKeyboard) {
                    hinShiftedKeyboard.setShifted(false);
                    qwertyKeyboard.setShifted(false);
                    keyboardView.setKeyboard(qwertyKeyboard);
                } else {
                    qwertyKeyboard.setShifted(true);
                    hinShiftedKeyboard.setShifted(true);
                    keyboardView.setKeyboard(hinShiftedKeyboard);
                }
                break;
            case 0:
            case 3:
                if (keyboard == qwertyKeyboard) {
                    handleShiftTap();
                    // Caps lock keeps the layout shifted; otherwise the shift flag toggles.
                    // Example: a first tap with capsLocked false turns shift on. A second tap
                    // within 800 ms sets caps lock, so shift stays on.
                    keyboardView.setShifted(capsLocked || !keyboardView.isShifted());
                }
                break;
            default:
                break;
        }

        // Compares the layout captured before the language switch, so a layout the language branch
        // just installed does not cause a second swap here.
        if (keyboard == symbolsKeyboard) {
            symbolsKeyboard.setShifted(true);
            symbolsShiftKeyboard.setShifted(true);
            keyboardView.setKeyboard(symbolsShiftKeyboard);
        } else if (keyboard == symbolsShiftKeyboard) {
            symbolsShiftKeyboard.setShifted(false);
            symbolsKeyboard.setShifted(false);
            keyboardView.setKeyboard(symbolsKeyboard);
        }
    }

    /**
     * The pending word is committed before hiding, so it stays in the editor; closing() then
     * dismisses any open key popup.
     */
    private void closeKeyboard() {

        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.closing();

    }

    /**
     * While caps lock is on, any tap turns it off; otherwise two taps less than 800 ms apart turn
     * it on. Example: taps at 1000 ms and 1500 ms start caps lock and reset lastShiftTime to 0, so
     * the next tap ends caps lock instead of counting as another quick tap.
     */
    private void handleShiftTap() {
        if (capsLocked) {
            capsLocked ^= true; // Stop capsLock
        } else {
            long currentTime = System.currentTimeMillis();
            if ((lastShiftTime + 800) > currentTime) { // Quick double tap
                capsLocked ^= true; // Start capsLock
                lastShiftTime = 0;
            } else
                lastShiftTime = currentTime;

        }
    }

    private String getWordSeparators() {
        return wordSeparators;
    }

    /**
     * Inflates the menu popup into customMenuPanel and wires its buttons. Each settings button
     * hides the menu and the keyboard window, then starts its activity with
     * FLAG_ACTIVITY_NEW_TASK, which a service needs in order to start an activity. It runs only
     * when onCreateInputView builds a new root, after customMenuPanel has been looked up.
     */
    private void setupMenuPanel() {

        View popupView = getLayoutInflater().inflate(R.layout.wavy_menu_poup_kb_green, null);
        popupView.findViewById(R.id.btnTheme).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenuPanel();
                hideWindow();
                Intent intent = new Intent(getApplicationContext(), WavyThemeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        popupView.findViewById(R.id.btnsound).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenuPanel();
                hideWindow();
                Intent intent = new Intent(getApplicationContext(), WavyChangeSoundActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        popupView.findViewById(R.id.btnLanguage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenuPanel();
                hideWindow();
                Intent intent = new Intent(getApplicationContext(), WavyLanguageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        popupView.findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenuPanel();
                hideWindow();
                Intent intent = new Intent(getApplicationContext(), WavySettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        popupView.findViewById(R.id.btnfont).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenuPanel();
                hideWindow();
                Intent intent = new Intent(getApplicationContext(), WavyChangeFontActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        popupView.findViewById(R.id.btnedit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through onKey so it takes the same path as the editing-keyboard key: the
                // buffer is committed and the editing layout shown.
                onKey(-50, null);
                hideMenuPanel();

            }
        });
        popupView.findViewById(R.id.btnrecord).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts voice input. The main row and key area are hidden under the speech popup,
                // and SpeechCallbackImpl.onSpeechClose shows them again.
                handleCursorAction(-445);
                hideMenuPanel();
                hideMainRow();
                hideContent();

            }
        });
        popupView.findViewById(R.id.btnfont2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideMenuPanel();

            }
        });
        customMenuPanel.setGravity(Gravity.LEFT);

        customMenuPanel.addView(popupView);
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics. Example: 48
     * dp on a display with density 2.0 gives 96 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Must run after keyboardView is set, because the candidate adapter is built with it;
     * onCreateInputView calls it after assigning the key view.
     */
    private View setupCandidateView(View inputView) {
        candidateView = inputView.findViewById(R.id.candidateView);

        suggestionScroll = candidateView.findViewById(R.id.hScrollView);
        suggestionLinear = candidateView.findViewById(R.id.scrollLinear);
        suggestionAdapter = new CandidateAdapter(WavySoftKeyboard.this, keyboardView);
        onLayoutRefresh();
        candidateView.invalidate();
        return candidateView;
    }


    /**
     * Applies shift only while the input view is shown. It appends the character to the buffer and
     * re-sends the whole buffer as composing text, with the cursor after it. Example: buffer "he"
     * and a shifted 'y' give "heY". Suggestions and shift refresh only when suggestions are
     * enabled for the field.
     */
    private void commitCharacter(int primaryCode, int[] keyCodes) {

        if (isInputViewShown() && keyboardView.isShifted()) {
            primaryCode = Character.toUpperCase(primaryCode); // capitalize key
            // on top
        }

        composingText.append((char) primaryCode);
        inputConnection.setComposingText(composingText, 1);

        if (suggestionsEnabled) {
            updateComposing();
            updateShiftState(getCurrentInputEditorInfo());
        }

    }

    /**
     * Acts only on the letter layout. getCursorCapsMode returns a non-zero value when the editor
     * wants capitals at the cursor, such as at the start of a sentence, and caps lock overrides
     * it. It returns early for a null EditorInfo or before the key view exists.
     */
    private void updateShiftState(EditorInfo editorinfo) {
        if (editorinfo == null)
            return;
        if (keyboardView == null)
            return;
        Keyboard current = keyboardView.getKeyboard();
        if (qwertyKeyboard != current)
            return;
        EditorInfo edtinfo = getCurrentInputEditorInfo();
        int caps = 0;
        if (edtinfo != null && edtinfo.inputType != InputType.TYPE_NULL) {
            caps = getCurrentInputConnection().getCursorCapsMode(editorinfo.inputType);
        }
        keyboardView.setShifted(capsLocked || caps != 0);
    }

    /**
     * Moves the buffer into the editor as final text with the cursor after it, then empties the
     * buffer and the strip. An empty buffer leaves the editor untouched.
     */
    private void commitComposing(InputConnection inputConnection) {
        if (composingText.length() > 0) {
            inputConnection.commitText(composingText, 1);
            composingText.setLength(0);
            updateComposing();
        }

    }

    /**
     * Turns a hardware key into a character using the tracked meta state, then feeds it to onKey
     * like an on-screen key. It returns false for keys that produce no character, or when there is
     * no connection, so onKeyDown falls back to default handling.
     */
    private boolean handleKeyEvent(int keyCode, KeyEvent event) {
        metaState = MetaKeyKeyListener.handleKeyDown(metaState, keyCode, event);
        int unicodeChar = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(metaState));
        metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);
        InputConnection ic = getCurrentInputConnection();
        if (unicodeChar == 0 || ic == null)
            return false;
        // A dead key reports the combining accent bit. Masking keeps only the accent character,
        // which onKey then places in the buffer.
        if ((unicodeChar & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            unicodeChar = unicodeChar & KeyCharacterMap.COMBINING_ACCENT_MASK;
        }
        // Combine a pending dead key with this character
        if (composingText.length() > 0) {
            char accent = composingText.charAt(composingText.length() - 1);
            int composed = KeyEvent.getDeadChar(accent, unicodeChar);
            if (composed != 0) {
                unicodeChar = composed;
                composingText.setLength(composingText.length() - 1);
            }
        }
        onKey(unicodeChar, null);
        return true;
    }

    /**
     * Builds the keyboard background and top-row icons for the active theme. A dynamic theme shows
     * either an image animation loaded by ImageLoadTask into an AnimationView, or a raw video from
     * the theme package played in a VideoSurfaceView. In both cases the resource named
     * animation_name plus "00" is the first frame and background. A static theme uses
     * keyboard_bg_p or, without it, the key view's colour. Icons keep their default backgrounds
     * where the theme provides none.
     */
    private void setupInputViewLayout(int maxWidth) {
        // The root is inflated here only when none exists; otherwise the existing views are
        // re-themed.
        if (inputViewRoot == null) {
            inputViewRoot = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.wavy_multikeyboard_inputview, null);
        }
        animationContainer = inputViewRoot.findViewById(R.id.animView);
        ImageView staticImage = inputViewRoot.findViewById(R.id.staticimg);
        animHeight = dpToPx(WavySoftKeyboard.this, getResources().getInteger(
                R.integer.anim_veiw_height));
        ToggleButton menuIcon = inputViewRoot.findViewById(R.id.menuIcon);
        ToggleButton downICon = inputViewRoot.findViewById(R.id.downIcon);

        ToggleButton imgEmoji = inputViewRoot.findViewById(R.id.ibemoji);
        ToggleButton imgArt = inputViewRoot.findViewById(R.id.ibart);
        ToggleButton imgEmoti = inputViewRoot.findViewById(R.id.ibemoti);
        ToggleButton imgStk = inputViewRoot.findViewById(R.id.ibstk);
        ToggleButton imgGif = inputViewRoot.findViewById(R.id.ibgif);
        ToggleButton abcLeft = inputViewRoot.findViewById(R.id.abcIcon);

        ToggleButton downICon2 = inputViewRoot.findViewById(R.id.downIconSub);

        Drawable bg = null;

        float animWidth;
        if (ThemeResources.getBooleanResource("is_dynamic_theme", this)) {
            animationContainer.setVisibility(View.VISIBLE);

            String animObj = ThemeResources.getStringOrDefault("animation_name", this);

            String animObjType = ThemeResources.getStringOrDefault("animation_type", this);
            bg = ThemeResources.getDrawableResource(animObj + "00", this);
            if (bg != null) {
                setKeyboardBackground(bg);
            }
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Full display width in pixels; it sizes the animation and sets the slide distance.
            animWidth = display.getWidth();

            slideInAnimation = new TranslateAnimation(animWidth, 0, 0, 0);
            slideInAnimation.setInterpolator(new LinearInterpolator());
            slideInAnimation.setDuration(400);

            slideOutAnimation = new TranslateAnimation(0, animWidth, 0, 0);
            slideOutAnimation.setInterpolator(new LinearInterpolator());
            slideOutAnimation.setDuration(400);

            // Any animation_type other than IMAGE, compared without regard to case, is treated as
            // a raw video resource.
            if (animObjType.equalsIgnoreCase("IMAGE")) {

                if (animationView != null) {
                    animationView = null;
                }
                animationView = new AnimationView(this);

                imageLoadTask = new ImageLoadTask(this, animationContainer, animationView,
                        staticImage);
                imageLoadTask.execute(animObj);
                // The renderer is given the container size: animHeight from the integer resource
                // and the full display width.
                animationView.renderer.setViewHeight(animHeight);
                animationView.renderer.setViewWidth(animWidth);

                animationContainer.removeAllViews();
                animationContainer.addView(animationView, rlParams);
                Log.d("Video", "rawimage");
            } else {
                int resID = ThemeResources.getRawId(animObj, this);
                Log.d("Video", "raw" + animObj + "  (" + resID + ")");
                Resources res = null;
                AssetFileDescriptor afd = null;
                mediaPlayer = new MediaPlayer();
                try {
                    // The video is read from the active theme package's resources, so the theme
                    // can ship it outside this app.
                    res = ThemeResources.getPackageResources(this,
                            ThemeResources.getActiveThemePackage(this));
                    afd = res.openRawResourceFd(resID);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();

                } catch (Exception e) {
                    // On failure a toast shows the message, and the video view is still built with
                    // the player as it stands.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "err" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (animatedBackground != null) {
                    animatedBackground = null;
                }
                animatedBackground = new VideoSurfaceView(animWidth, animHeight, this, mediaPlayer, afd);
                animationContainer.removeAllViews();
                animationContainer.addView(animatedBackground, rlParams);
                // The video fills the container, so the static image behind it is hidden.
                staticImage.setVisibility(View.GONE);
            }
            staticImage.setBackgroundDrawable(bg);
        } else {
            // Static theme: the animation container is emptied and hidden and the animation
            // references dropped, so nothing from a previous dynamic theme keeps drawing.
            animationContainer.removeAllViews();
            animationContainer.setVisibility(View.GONE);
            animatedBackground = null;
            animationView = null;
            bg = ThemeResources.getDrawableResource("keyboard_bg_p", this);
            setKeyboardBackground(bg);
            if (bg != null) {
                staticImage.setBackgroundDrawable(bg);
            } else {
                if (keyboardView != null)
                    staticImage.setBackgroundColor(keyboardView.keyboardColor);
            }
            staticImage.setVisibility(View.VISIBLE);
            Log.d("Video", "blank");
        }
        Drawable emojiDrawable = ThemeResources.getDrawableResource("emoji_xml", this);
        Drawable artDrawable = ThemeResources.getDrawableResource("art_xml", this);
        Drawable emotiDrawable = ThemeResources.getDrawableResource("emoti_xml", this);
        Drawable stickerDrawable = ThemeResources.getDrawableResource("stk_xml", this);
        Drawable gifDrawable = ThemeResources.getDrawableResource("gif_xml", this);
        Drawable menuDrawable = ThemeResources.getDrawableResource("menu_xml", this);
        Drawable downDrawable = ThemeResources.getDrawableResource("down_xml", this);

        // Every top-row button shares one listener, which switches on the view id.
        menuIcon.setOnClickListener(buttonClickListener);
        downICon.setOnClickListener(buttonClickListener);
        imgEmoji.setOnClickListener(buttonClickListener);
        imgArt.setOnClickListener(buttonClickListener);
        imgEmoti.setOnClickListener(buttonClickListener);
        imgStk.setOnClickListener(buttonClickListener);
        imgGif.setOnClickListener(buttonClickListener);
        abcLeft.setOnClickListener(buttonClickListener);

        downICon2.setOnClickListener(buttonClickListener);

        if (emojiDrawable != null) {
            imgEmoji.setBackgroundDrawable(emojiDrawable);
        }
        if (artDrawable != null) {
            imgArt.setBackgroundDrawable(artDrawable);
        }
        if (emotiDrawable != null) {
            imgEmoti.setBackgroundDrawable(emotiDrawable);
        }
        if (gifDrawable != null) {
            imgGif.setBackgroundDrawable(gifDrawable);
        }
        if (stickerDrawable != null) {
            imgStk.setBackgroundDrawable(stickerDrawable);
        }
        // The menu drawable serves both the menu icon and the abc icon, and the down drawable
        // serves both down icons.
        if (menuDrawable != null) {
            menuIcon.setBackgroundDrawable(menuDrawable);
            abcLeft.setBackgroundDrawable(menuDrawable);
        }
        if (downDrawable != null) {
            downICon.setBackgroundDrawable(downDrawable);
            downICon2.setBackgroundDrawable(downDrawable);
        }

    }

    /**
     * Cancels the previous query, clears the strip and puts the typed word first. A word longer
     * than 15 characters is shortened to its first 5 and last 4 characters joined by "......".
     * Example: "internationalization" (20 characters) shows as "inter......tion". The strip
     * replaces the toggle row only when that entry exists. The query still runs for an empty
     * string, whose filter "%" matches every word, while the strip stays hidden.
     */
    private void updateSuggestions(String query) {
        if (suggestionTask != null) {
            suggestionTask.cancel(true);
        }
        suggestionList.clear();
        if (query.length() > 0 && !(passwordField)) {
            if (query.length() > 15) {
                suggestionList.add(query.substring(0, 5) + "......" + query.substring(query.length() - 4, query.length()));

            } else
                suggestionList.add(query);
        }
        if (suggestionList.size() != 0) {
            hideToggleRow();
        } else {

            showToggleRow();
        }
        suggestionTask = new SuggestionLoader();
        suggestionTask.execute(query);

    }


    /**
     * Sends a down and an up event, so the editor sees one complete key press.
     */
    private void sendKeyCode(int keyCode) {
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }


    /**
     * Newline becomes an Enter key event so the editor can run its own action. Digits become their
     * key codes: '7' gives KEYCODE_0 plus 7, which is KEYCODE_7. Anything else is committed as a
     * single character. The separator path in onKey returns after this call, so the key sound for
     * separators is played here.
     */
    private void commitKeyOrChar(int primaryCode) {

        switch (primaryCode) {
            case '\n':
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
                break;
            default:

                if (primaryCode >= '0' && primaryCode <= '9') {
                    sendKeyCode(KeyEvent.KEYCODE_0 + primaryCode - '0');
                } else {
                    getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
                }
                break;
        }
        if (soundEnabled) {
            soundPool.play(soundId, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Runs the editing-keyboard actions, codes -461 to -445. Offsets come from the lengths of the
     * text before the cursor, up to 1024 characters after it, and the selection. They therefore
     * assume the text before the cursor reaches back to the start of the field. While
     * keyboardView.selectionMode is on, the movement keys extend the selection from the anchor
     * selectionEnd; otherwise they move the cursor.
     */
    private void handleCursorAction(int actionCode) {
        InputConnection inputConnection = this.inputConnection;
        int wordOffset = 0;
        CharSequence beforeText = inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 0);
        CharSequence afterText = this.inputConnection.getTextAfterCursor(1024, 0);
        CharSequence selectText = this.inputConnection.getSelectedText(0);
        switch (actionCode) {
            case -461: // copy

                // Copy keeps the text in the private clipboardText field, not in the system
                // clipboard. It then leaves selection mode and collapses the selection at
                // selectionStart.
                if (selectText != null) {
                    clipboardText = selectText.toString();

                }
                keyboardView.selectionMode = false;
                inputConnection.setSelection(selectionStart, selectionStart);
                break;
            case -460: // end
                if (selectText != null) {
                    // Example: before "abc", after "de" and no selection give 5, the end of the
                    // field when at most 1024 characters follow the cursor. In selection mode the
                    // selection is extended from the anchor to that end.
                    selectionStart = beforeText.length() + afterText.length() + selectText.length();
                } else {
                    selectionStart = beforeText.length() + afterText.length();
                }
                if (keyboardView.selectionMode) {
                    inputConnection.setSelection(selectionEnd, selectionStart);
                } else if (afterText.length() > 0) {

                    inputConnection.setSelection(selectionStart, selectionStart);
                }

                break;
            case -459: // paste

                // Paste commits the stored text over any selection. It does nothing until copy or
                // cut has stored something.
                if (clipboardText != null) {
                    inputConnection.commitText(clipboardText, 1);
                }
                break;
            case -458: // cut

                if (selectText != null) {
                    clipboardText = selectText.toString();
                }

                keyboardView.selectionMode = false;
                // Committing an empty string replaces the selection, which removes the cut text
                // from the editor.
                inputConnection.commitText("", 1);

                break;

            case -456: // cursor down

                if (!keyboardView.selectionMode) {
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                    // selectionStart records the offset from before the key event, since the
                    // editor moves the cursor only when it handles the event.
                    selectionStart = beforeText.length();
                }

                break;

            case -455: // home

                selectionStart = 0;
                if (keyboardView.selectionMode) {
                    inputConnection.setSelection(selectionStart, selectionEnd);
                } else {
                    inputConnection.setSelection(selectionStart, selectionStart);
                }
                break;
            case -454: // cursor right

                // Example: with the anchor at 2 and 3 characters selected after it, the moving end
                // goes from 5 to 2 + 3 + 1 = 6, and the selection becomes 2 to 6. When the moving
                // end is left of the anchor, it moves one place right from the start of the
                // selection, which shrinks it.
                if (keyboardView.selectionMode) {
                    if (selectionEnd < selectionStart) {

                        if (selectText != null) {
                            selectionStart = beforeText.length() + selectText.length() + 1;
                        }
                        inputConnection.setSelection(selectionEnd, selectionStart);
                    } else {

                        selectionStart = beforeText.length() + 1;
                        inputConnection.setSelection(selectionStart, selectionEnd);
                    }

                } else if (afterText.length() > 0) {
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                    selectionStart = beforeText.length();
                }

                break;
            case -453: // select all
                // In an empty field with a selection, this only records the selection length and
                // leaves selection mode. Otherwise selection mode starts with the anchor at 0 and
                // the moving end at the total length.
                if (beforeText.length() == 0 && afterText.length() == 0) {
                    if (selectText != null) {
                        selectionStart = selectText.length();
                        selectionEnd = selectionStart;
                        keyboardView.selectionMode = false;
                    }

                } else {
                    keyboardView.selectionMode = true;
                    selectionEnd = 0;
                    if (selectText != null) {
                        selectionStart = (beforeText.toString() + afterText.toString() + selectText
                                .toString()).length();
                    } else {
                        selectionStart = (beforeText.toString() + afterText.toString()).length();
                    }

                }
                inputConnection.setSelection(selectionEnd, selectionStart);

                break;
            case -452: // cursor left

                // Mirror of cursor right: the moving end steps one place left. That grows the
                // selection when the moving end is left of the anchor and shrinks it when it is
                // right of it; nothing happens at offset 0.
                if (keyboardView.selectionMode) {
                    if (selectionStart > 0) {
                        if (selectionEnd < selectionStart) {
                            if (selectText != null) {
                                selectionStart = beforeText.length() + selectText.length() - 1;
                            }
                            inputConnection.setSelection(selectionEnd, selectionStart);

                        } else {

                            selectionStart = beforeText.length() - 1;
                            inputConnection.setSelection(selectionStart, selectionEnd);
                        }
                    }

                } else if (beforeText.length() > 0) {
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                    selectionStart = beforeText.length();
                }
                break;


            case -451: // next word

                if (!keyboardView.selectionMode) {
                    // Outside selection mode the cursor jumps just past the next space after it.
                    // Example: before "ab" and after "cd ef" give index 2, so the cursor goes to 2
                    // + 2 + 1 = 5, in front of "ef". With no space it goes to the end of the text
                    // after the cursor.
                    int index = afterText.toString().indexOf(' ');
                    if (index != -1) {
                        selectionStart = beforeText.length() + index + 1;
                        inputConnection.setSelection(selectionStart, selectionStart);
                    } else {
                        selectionStart = beforeText.length() + afterText.length();
                        inputConnection.setSelection(selectionStart, selectionStart);
                    }
                } else {
                    if (selectionStart < 0) {
                        break;

                    }
                    // With the moving end left of the anchor, it moves past the first space inside
                    // the selection. If the selection holds no space, the offset stays 0 and the
                    // selection collapses onto the anchor.
                    if (selectionStart < selectionEnd) {
                        if (selectText != null) {
                            try {
                                wordOffset = selectText.toString().indexOf(' ') + 1;
                            } catch (IndexOutOfBoundsException e) {

                            }
                        }
                        if (wordOffset > 0) {
                            selectionStart = beforeText.length() + wordOffset;
                        } else if (wordOffset == 0) {
                            selectionStart = selectionEnd;
                        }
                        inputConnection.setSelection(selectionStart, selectionEnd);
                    } else {
                        try {
                            // indexOf returns -1 when no space follows, so the offset becomes 0
                            // and the moving end jumps to the end of the text after the cursor.
                            wordOffset = afterText.toString().indexOf(' ');
                            wordOffset += 1;
                        } catch (IndexOutOfBoundsException e) {

                        } catch (NullPointerException e) {

                        }
                        if (wordOffset > 0) {

                            selectionStart = selectionStart + wordOffset;
                        }
                        if (wordOffset == 0) {

                            selectionStart = selectionStart + afterText.length();
                        }
                        inputConnection.setSelection(selectionEnd, selectionStart);
                    }
                }
                break;
            case -450: // cursor up
                if (!keyboardView.selectionMode) {
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                    selectionStart = beforeText.length();
                }

                break;
            case -449: // previous word
                if (!keyboardView.selectionMode) {

                    // Outside selection mode the cursor moves onto the last space before it, or to
                    // 0 when there is none. A space at index 0 gives offset 0, which matches
                    // neither branch, so the cursor stays where it is.
                    wordOffset = beforeText.toString().lastIndexOf(' ');
                    if (wordOffset > 0) {
                        selectionStart = wordOffset;
                        inputConnection.setSelection(selectionStart, selectionStart);
                    }
                    if (wordOffset == -1) {
                        selectionStart = 0;
                        inputConnection.setSelection(selectionStart, selectionStart);

                    }
                } else {
                    if (selectionStart > 0) {
                        // When the moving end is right of the anchor, it steps back to the last
                        // space inside the selection. If the selection has no space after its
                        // first character, it moves onto the anchor.
                        if (selectionStart > selectionEnd) {

                            if (selectText != null) {
                                String selection = selectText.toString();
                                if (selection.length() > 0) {
                                    wordOffset = selection.lastIndexOf(' ');
                                }
                            }
                            if (wordOffset > 0) {
                                selectionStart = beforeText.length() + wordOffset;

                            } else if (wordOffset == -1 || wordOffset == 0) {
                                selectionStart = selectionEnd;
                            }

                            inputConnection.setSelection(selectionEnd, selectionStart);

                        } else {

                            // When the moving end is at or left of the anchor, it moves to the
                            // last space before the cursor, or to 0 when there is none.
                            wordOffset = 0;
                            try {
                                wordOffset = beforeText.toString().lastIndexOf(' ');
                            } catch (IndexOutOfBoundsException e) {

                            }
                            if (wordOffset > 0) {
                                selectionStart = wordOffset;
                            }
                            if (wordOffset == -1) {
                                selectionStart = 0;
                            }

                            inputConnection.setSelection(selectionStart, selectionEnd);
                        }
                    }

                }

                break;
            case -448: // speak the selected text
                // Speaking happens in TtsInitListener once the engine is ready. Each press creates
                // a new TextToSpeech instance, and the previous one is shut down.
                if (tts != null)
                    tts.shutdown();
                tts = new TextToSpeech(this, new TtsInitListener());

                break;
            case -447: // toggle selection mode
                // Toggling places both the anchor and the moving end at the current cursor, so the
                // next arrow key starts a selection from there.
                keyboardView.selectionMode = !keyboardView.selectionMode;
                selectionEnd = beforeText.length();
                selectionStart = beforeText.length();
                inputConnection.setSelection(selectionEnd, selectionStart);

                break;
            case -445: // voice input
                // Voice input hides the suggestion strip, commits the buffer and shows the speech
                // view in a popup as tall as the keyboard. The popup is offset upward by that
                // height so it lies over the keyboard. Results and closing come back through
                // speechCallback.
                candidateView.setVisibility(View.INVISIBLE);
                inputConnection.commitText(composingText, 1);
                speechToText.setSpeechToTextListner(speechCallback);
                speechPopup = new PopupWindow(speechToText, RelativeLayout.LayoutParams.MATCH_PARENT,
                        inputViewRoot.getHeight(), false);
                speechPopup.showAsDropDown(inputViewRoot, 0, -inputViewRoot.getHeight());

                break;

            default:
                break;
        }

    }

    /**
     * Runs once the text-to-speech engine has started. It sets US English and speaks whatever is
     * selected in the editor at that moment.
     */
    class TtsInitListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.US);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // language data is missing or the language is not supported

                } else {

                    String selectedText = "";
                    try {
                        // With no selection, getSelectedText can return null. The caught exception
                        // leaves the empty string, which is what gets spoken.
                        selectedText = inputConnection.getSelectedText(0).toString();
                    } catch (NullPointerException e) {

                    }
                    tts.speak(selectedText, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }
    }

    /**
     * Builds every layout for the stored language. Language 0 uses the qwerty resources, 1 the
     * hin_ resources with a separate shifted layout, 2 the arabic_ ones, 3 russian_qwerty and 4
     * azerty. Languages 3 and 4 share the default number and dialpad rows. A value outside 0 to 4
     * leaves the previous layouts in place, which are still null on the first load. Each case also
     * creates a new speech-to-text view.
     */
    private void loadKeyboardLayouts() {
        currentLang = prefs.getInt("CurrentLang", 0);
        switch (currentLang) {
            case 0:
                qwertyKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.qwerty);
                symbolsKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols);
                symbolsShiftKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols_shift);
                editingKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.editing_keyboard);
                numbersRow = new SpaceKeyboard(this, R.xml.numbers_row);
                dialpadKeyboard = new SpaceKeyboard(this, R.xml.dialpad_symbols);
                symbolRow = new SpaceKeyboard(this, R.xml.symbol_row);
                editingRow = new SpaceKeyboard(this, R.xml.editing_row);
                speechToText = new WavySpeechToText(WavySoftKeyboard.this, null);
                break;
            case 1:
                qwertyKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.hin_qwerty);
                hinShiftedKeyboard = new SpaceKeyboard(WavySoftKeyboard.this,
                        R.xml.hin_qwerty_shifted);
                symbolsKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols);
                symbolsShiftKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols_shift);
                editingKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.editing_keyboard);
                numbersRow = new SpaceKeyboard(this, R.xml.hin_numbers_row);
                dialpadKeyboard = new SpaceKeyboard(this, R.xml.hin_dialpad_symbols);
                symbolRow = new SpaceKeyboard(this, R.xml.symbol_row);
                editingRow = new SpaceKeyboard(this, R.xml.editing_row);
                speechToText = new WavySpeechToText(WavySoftKeyboard.this, null);
                break;


            case 2:
                qwertyKeyboard = new SpaceKeyboard(this, R.xml.arabic_qwerty);

                symbolsKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols);
                symbolsShiftKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols_shift);
                editingKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.editing_keyboard);
                numbersRow = new SpaceKeyboard(this, R.xml.arabic_numbers_row);
                dialpadKeyboard = new SpaceKeyboard(this, R.xml.arabic_dialpad_symbols);
                symbolRow = new SpaceKeyboard(this, R.xml.symbol_row);
                editingRow = new SpaceKeyboard(this, R.xml.editing_row);
                speechToText = new WavySpeechToText(WavySoftKeyboard.this, null);
                break;

            case 3:
                qwertyKeyboard = new SpaceKeyboard(this, R.xml.russian_qwerty);

                symbolsKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols);
                symbolsShiftKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols_shift);
                editingKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.editing_keyboard);
                numbersRow = new SpaceKeyboard(this, R.xml.numbers_row);
                dialpadKeyboard = new SpaceKeyboard(this, R.xml.dialpad_symbols);
                symbolRow = new SpaceKeyboard(this, R.xml.symbol_row);
                editingRow = new SpaceKeyboard(this, R.xml.editing_row);
                speechToText = new WavySpeechToText(WavySoftKeyboard.this, null);
                break;

            case 4:
                qwertyKeyboard = new SpaceKeyboard(this, R.xml.azerty);

                symbolsKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols);
                symbolsShiftKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.symbols_shift);
                editingKeyboard = new SpaceKeyboard(WavySoftKeyboard.this, R.xml.editing_keyboard);
                numbersRow = new SpaceKeyboard(this, R.xml.numbers_row);
                dialpadKeyboard = new SpaceKeyboard(this, R.xml.dialpad_symbols);
                symbolRow = new SpaceKeyboard(this, R.xml.symbol_row);
                editingRow = new SpaceKeyboard(this, R.xml.editing_row);
                speechToText = new WavySpeechToText(WavySoftKeyboard.this, null);
                break;
        }
        // PrevLang is written with commit(), which writes synchronously, so the theme receiver's
        // next comparison sees the language these layouts were built for.
        currentLang = prefs.getInt("CurrentLang", 0);
        prevLang = currentLang;
        prefsEditor.putInt("PrevLang", prevLang).commit();
    }

    void toggleMenuPanel() {
        customMenuPanel.setVisibility(customMenuPanel.getVisibility() == View.VISIBLE ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Makes the key view transparent so the background image or animation placed behind it shows
     * through.
     */
    protected void setKeyboardBackground(Drawable background) {

        if (keyboardView != null) {
            keyboardView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Commits a tapped suggestion followed by a space. Position 0 is the typed word, and the other
     * positions are dictionary matches.
     */
    void onSuggestionClick(TextView tv, int id) {

        String suggestion = tv.getText().toString();

        if (suggestion.length() > 0) {
            // id 0 is the typed word itself. It is committed with a trailing space, recorded in
            // the dictionary (added at once when it is new), and confirmed with a toast.
            if (id == 0) {
                // The strip may show a long word shortened; the word it was built from is used.
                suggestion = hasComposingText ? getCurrentWord() : composingText.toString();
                composingText.setLength(0);
                inputConnection.commitText(suggestion + " ", 1);
                if (!dictionary.checkAndRecordWord(suggestion))
                    dictionary.addSuggestion(suggestion);
                showAddedToast(suggestion);


            } else {
                lastSuggestion = null;
                // After a delete, the editor may hold more of the word than the buffer does.
                // Example: the editor shows "hel" before the cursor and the buffer is empty, so 3
                // characters are deleted before the chosen word is committed. Any composing span
                // is replaced by the commit itself.
                if (hasComposingText) {

                    hasComposingText = false;

                    CharSequence curWord = getCurrentWord();

                    inputConnection.deleteSurroundingText(curWord.length() - composingText.length(), 0);
                }

                composingText.setLength(0);
                inputConnection.commitText(suggestion + " ", 1);

                dictionary.checkAndRecordWord(suggestion);

                showToggleRow();
                suggestionList.clear();

            }
        }
    }

    /**
     * Shows a centred custom toast from the wavy_toast_layout view, naming the word just added.
     */
    public void showAddedToast(String word) {
        Context context = getApplicationContext();
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.wavy_toast_layout, null);


        Toast toast = new Toast(context);
        TextView tv = layout.findViewById(R.id.textAdded);
        tv.setText(word + " is added to your dictnory");
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Stored here and passed to the key view, which keeps its own copy.
     */
    public void setQwertyOn(boolean isOn) {
        qwertyOn = isOn;
        if (keyboardView != null) {
            keyboardView.setmQuertyOn(qwertyOn);
        }

    }


    /**
     * Casts the key code to a char and looks for it in the word_separators string loaded in
     * onCreate. Example: code 32 becomes a space, which counts as a separator if that string holds
     * one. Negative editing codes cast to high char values.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }


    void hideMenuPanel() {
        if (customMenuPanel.getVisibility() == View.VISIBLE) {
            customMenuPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Commits the completion at that index only in completion mode and with an index inside the
     * array. Otherwise the buffer is committed if it is non-empty, and the index is not used.
     */
    public void pickSuggestion(int index) {
        if (completionMode && completions != null && index >= 0
                && index < completions.length) {
            CompletionInfo ci = completions[index];
            getCurrentInputConnection().commitCompletion(ci);
            updateShiftState(getCurrentInputEditorInfo());
            return;
        }
        if (composingText.length() > 0) {
            commitComposing(getCurrentInputConnection());
        }

    }

    public void shareImage(String packName) {

        try {
            String subject = getResources().getString(R.string.app_name);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(AppConfig.selectedStickerPath.replace("file://", "")));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(AppConfig.selectedStickerPath.replace("file://", "")));
            }

            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!AppConfig.messengerPackageList.contains(packName)) {
                if (packName.equals("com.android.mms")) {
                    shareIntent.setPackage("com.android.mms");
                } else if (packName.equals("com.google.android.apps.messaging")) {
                    shareIntent.setPackage("com.google.android.apps.messaging");
                }
            } else {
                shareIntent.setPackage(packName);
            }
            startActivity(shareIntent);

        } catch (Exception e) {
            Log.v("Exception :", e.getMessage());
        }

    }

    /**
     * Each hide helper changes visibility only when the panel is shown, and each show helper sets
     * it unconditionally. None of them touches mediaPanelOpen, which the callers keep.
     */
    void hideEmojiPanel() {
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
        }
    }

    void showEmojiPanel() {
        emojiPanel.setVisibility(View.VISIBLE);

    }

    void hideEmojiArtPanel() {
        if (emojiArtPanel.getVisibility() == View.VISIBLE) {
            emojiArtPanel.setVisibility(View.GONE);
        }
    }

    void showEmojiArtPanel() {
        emojiArtPanel.setVisibility(View.VISIBLE);

    }


    void hideEmotiPanel() {
        if (emotiPanel.getVisibility() == View.VISIBLE) {
            emotiPanel.setVisibility(View.GONE);
        }
    }

    void showEmotiPanel() {
        emotiPanel.setVisibility(View.VISIBLE);

    }


    /**
     * Returns every panel to the letter keyboard before the window hides, so the next show starts
     * on the keys. Each panel is checked for null, since this can run before onCreateInputView has
     * looked them up.
     */
    @Override
    public void hideWindow() {
        if (customMenuPanel != null) {
            hideMenuPanel();
        }
        // When the main row is visible, showMainRow also makes the sub row GONE.
        if (mainRow != null && mainRow.getVisibility() == View.VISIBLE) {
            showMainRow();
        }
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
            showContent();
        }
        if (emojiArtPanel != null && emojiArtPanel.getVisibility() == View.VISIBLE) {
            hideEmojiArtPanel();
            showContent();
        }
        if (emotiPanel != null && emotiPanel.getVisibility() == View.VISIBLE) {
            hideEmotiPanel();
            showContent();
        }
        if (stickerPanel != null && stickerPanel.getVisibility() == View.VISIBLE) {
            hideStickerPanel();
            showContent();
        }
        if (gifPanel != null && gifPanel.getVisibility() == View.VISIBLE) {
            hideGifPanel();
            showContent();
        }

        mediaPanelOpen = false;
        super.hideWindow();
    }

    void hideStickerPanel() {
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        }
    }

    void showStickerPanel() {
        stickerPanel.setVisibility(View.VISIBLE);
    }

    void hideGifPanel() {
        if (gifPanel.getVisibility() == View.VISIBLE) {
            gifPanel.setVisibility(View.GONE);
        }
    }

    void showGifPanel() {
        gifPanel.setVisibility(View.VISIBLE);
    }

    void hideContent() {
        contentLayout.setVisibility(View.GONE);

    }

    void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    void showMainRowOnly() {
        mainRow.setVisibility(View.VISIBLE);
    }

    /**
     * Key positions change with the configuration, so an open key popup is dismissed first. The
     * panels are then reset through hideWindow, and the background is marked as running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (keyboardView != null && keyboardView.popup != null) {
            keyboardView.popup.dismiss();
        }
        hideWindow();
        super.onConfigurationChanged(newConfig);
        inputViewReady = true;
    }

    /**
     * Preferences, the dictionary and the separator string are set up before any input arrives,
     * since onKey and loadKeyboardLayouts read them. A root view is inflated early, but
     * onInitializeInterface discards it when the width differs from the recorded one, as it does
     * on the first call.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Log.d("FancySoftKeyboard", "onCreate");
        defaultPrefsEditor = defaultPrefs.edit();
        prefs = getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        wordSeparators = getResources().getString(R.string.word_separators);
        dictionary = new DictionaryDatabase(getApplicationContext());
        registerReceiver(themeReceiver, new IntentFilter(AppConfig.actionUpdateKeys));
        inputViewRoot = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.wavy_multikeyboard_inputview, null);
        firstInputView = true;
        speechCallback = new SpeechCallbackImpl();
    }

    /**
     * Builds and wires everything only when no root exists. On every call it then re-binds the key
     * view, its listener, the letter layout, the candidate strip and both rows to the current
     * root.
     */
    @Override
    public View onCreateInputView() {
        if (inputViewRoot == null) {
            inputViewRoot = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.wavy_multikeyboard_inputview, null);
            if (keyboardView == null) {
                keyboardView = inputViewRoot.findViewById(R.id.keyboard);

            }

            setupInputViewLayout(lastWidth);
            emojiPanel = inputViewRoot.findViewById(R.id.emojiLayout);
            emojiArtPanel = inputViewRoot.findViewById(R.id.emojiArtLayout);
            emotiPanel = inputViewRoot.findViewById(R.id.emotiLayout);
            stickerPanel = inputViewRoot.findViewById(R.id.stickerLayout);
            gifPanel = inputViewRoot.findViewById(R.id.gifLayout);
            customMenuPanel = inputViewRoot.findViewById(R.id.customMenulay);
            // Each init method catches its own exceptions, so this outer catch only covers
            // failures outside them.
            try {
                initEmojiPanel();
                initEmojiArtPanel();
                initEmotiPanel();
                initStickerPanel();
                initGifPanel();
            } catch (Exception e) {
            }

            setupMenuPanel();
        }
        // Looked up again on every call so the field matches the root returned below.
        keyboardView = inputViewRoot.findViewById(R.id.keyboard);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setKeyboard(qwertyKeyboard);

        toggleRowLayout = inputViewRoot.findViewById(R.id.toggleRow);
        candidateView = setupCandidateView(inputViewRoot);
        mainRow = inputViewRoot.findViewById(R.id.raw_main);
        subRow = inputViewRoot.findViewById(R.id.raw_sub);
        contentLayout = inputViewRoot.findViewById(R.id.content);
        return inputViewRoot;

    }


    @Override
    public void onDestroy() {
        hideWindow();
        if (themeReceiver != null) {
            unregisterReceiver(themeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (completionMode) {
            updateComposing();
        }
    }

    /**
     * Clears the buffer and the strip, closes the speech popup and resets the next layout to
     * letters, then resets every panel through hideWindow.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();

        composingText.setLength(0);
        updateComposing();
        if (speechPopup != null)
            speechPopup.dismiss();
        inputKeyboard = qwertyKeyboard;

        if (keyboardView != null) {
            keyboardView.closing();
        }

        hideWindow();
    }

    /**
     * Pauses the video background when the view goes away and clears inputViewReady, so
     * onStartInputView restarts it. The first call after onCreate also pauses the surface view's
     * video.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {

        super.onFinishInputView(finishingInput);
        if (mediaPlayer != null) {
            if (inputViewReady) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                inputViewReady = false;
            }
        }

        if (firstInputView) {
            inputViewReady = false;
            if (animatedBackground != null) {
                animatedBackground.pauseVideo();
            }

            firstInputView = false;
        }
    }

    /**
     * Rebuilds the layouts for the stored language and checks the width. Example: on the first
     * call lastWidth is 0, so a width of 1080 clears the root inflated in onCreate and records
     * 1080, and onCreateInputView then builds a fresh root. An unchanged width keeps the root and
     * only re-themes it.
     */
    @Override
    public void onInitializeInterface() {

        maxWidth = getMaxWidth();
        loadKeyboardLayouts();
        if (qwertyKeyboard != null && maxWidth != lastWidth) {
            inputViewRoot = null;
            lastWidth = maxWidth;
        } else {
            setupInputViewLayout(maxWidth);
        }
    }

    /**
     * Central key dispatch. Word separators commit the pending word and the separator, and codes
     * from -471 to -445 are editing actions. The remaining codes cover delete, shift, cancel,
     * settings, the media panels, the editing keyboard, mode change and letters. The key sound is
     * played at the end when enabled.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        hideMenuPanel();
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Marks that the word may now extend past the buffer, so suggestions are read from the
            // editor text before the cursor.
            hasComposingText = true;
        }
        // Example: with buffer "hello" and a space, "hello" is committed and, outside password
        // fields, saved to the dictionary. The buffer is then replaced and the toggle row shown,
        // and commitKeyOrChar commits the space and plays its own sound.
        if (isWordSeparator(primaryCode)) {
            lastSuggestion = null;
            if (composingText.length() > 0) {
                inputConnection.commitText(composingText, 1);
                // run() is called directly, so the dictionary write happens on this thread before
                // composingText is replaced on the next line. WordSaver reads composingText, so
                // the order matters. Words typed in a password field are not saved.
                if (!passwordField)
                    new WordSaver().run();
                composingText = new StringBuilder();
                composingText.setLength(0);
                showToggleRow();
            }
            commitKeyOrChar(primaryCode);
            updateShiftState(getCurrentInputEditorInfo());
            return;
        } else if (primaryCode > -472 && primaryCode < -444) {

            handleCursorAction(primaryCode);
            if (!soundEnabled) {
                return;
            }
        } else {
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:
                    handleBackspace();
                    break;
                case Keyboard.KEYCODE_SHIFT:
                    handleShift();
                    break;
                case Keyboard.KEYCODE_CANCEL:
                    closeKeyboard();
                    break;
                // Opens the settings screen with the action finish_on_back_press, started as a new
                // task from the service.
                case 1030:
                    Intent intent = new Intent(getApplicationContext(), WavySettingsActivity.class);
                    intent.setAction("finish_on_back_press");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case -10:
                    // Opening the emoji panel re-applies the system-emoji preference, which
                    // onStartInputView may have changed, re-binds its backspace, commits the
                    // buffer and hides the other four panels. On each open the panel view is
                    // re-added to its container and given the current connection, since the editor
                    // may differ.
                    if (!mediaPanelOpen) {
                        emojiKeyboard.setUseSystemEmoji(defaultEmojiEnabled);
                        ((ImageButton) emojiKeyboard.getView().findViewById(R.id.emojis_backspace)).setOnTouchListener(new EmojiconsPopup.RepeatListener(400, 100,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        handleBackspace();
                                    }
                                }));
                        inputConnection.commitText(composingText, 1);
                        hideEmojiArtPanel();
                        hideEmotiPanel();
                        hideStickerPanel();
                        hideGifPanel();
                        showEmojiPanel();
                        showSubRow();
                        hideContent();
                        emojiKeyboard.setInputConnection(getCurrentInputConnection());
                        emojiPanel.removeAllViews();
                        emojiPanel.addView(emojiKeyboard.getView());
                        mediaPanelOpen = true;
                    } else {
                        mediaPanelOpen = false;
                        hideEmojiPanel();
                        showContent();
                    }

                    break;
                case -11:
                    if (!mediaPanelOpen) {
                        inputConnection.commitText(composingText, 1);
                        hideEmojiPanel();
                        hideEmotiPanel();
                        hideStickerPanel();
                        hideGifPanel();
                        showEmojiArtPanel();
                        showSubRow();
                        hideContent();
                        emojiArtController.setInputConnection(getCurrentInputConnection());
                        emojiArtPanel.removeAllViews();
                        emojiArtPanel.addView(emojiArtController.getView());
                        mediaPanelOpen = true;
                    } else {
                        mediaPanelOpen = false;
                        hideEmojiArtPanel();
                        showContent();
                    }

                    break;
                case -12:
                    if (!mediaPanelOpen) {
                        inputConnection.commitText(composingText, 1);
                        hideEmojiPanel();
                        hideEmojiArtPanel();
                        hideStickerPanel();
                        hideGifPanel();
                        showEmotiPanel();
                        showSubRow();
                        hideContent();
                        emotiController.setInputConnection(getCurrentInputConnection());
                        emotiPanel.removeAllViews();
                        emotiPanel.addView(emotiController.getView());
                        mediaPanelOpen = true;
                    } else {
                        mediaPanelOpen = false;
                        hideEmotiPanel();
                        showContent();
                    }

                    break;
                case -13:
                    if (!mediaPanelOpen) {
                        // The category is set in the shared AppConfig state before loading.
                        // Folders and items are loaded only when the cache is empty; otherwise the
                        // cached items are shown.
                        AppConfig.defaultCategory = "sticker";
                        inputConnection.commitText(composingText, 1);
                        if (AppConfig.stickerFolderCache == null || AppConfig.stickerFolderCache.size() == 0) {
                            AppConfig.loadStickerFolders();
                            stickerController.loadItems();

                        } else {
                            stickerController.showItems();
                        }
                        hideEmojiPanel();
                        hideEmojiArtPanel();
                        hideEmotiPanel();
                        hideGifPanel();
                        showStickerPanel();
                        showSubRow();
                        hideContent();
                        stickerController.setInputConnection(getCurrentInputConnection());
                        stickerPanel.removeAllViews();
                        stickerPanel.addView(stickerController.getView());
                        mediaPanelOpen = true;
                    } else {
                        mediaPanelOpen = false;
                        hideStickerPanel();
                        showContent();
                    }

                    break;
                case -14:
                    if (!mediaPanelOpen) {
                        AppConfig.defaultCategory = "gif";
                        inputConnection.commitText(composingText, 1);
                        if (AppConfig.gifFolderCache == null || AppConfig.gifFolderCache.size() == 0) {
                            AppConfig.loadGifFolders();
                            gifController.loadItems();
                        } else {
                            gifController.showItems();
                        }
                        hideEmojiPanel();
                        hideEmojiArtPanel();
                        hideEmotiPanel();
                        hideStickerPanel();
                        showGifPanel();
                        showSubRow();
                        hideContent();
                        gifController.setInputConnection(getCurrentInputConnection());
                        gifPanel.removeAllViews();
                        gifPanel.addView(gifController.getView());
                        mediaPanelOpen = true;
                    } else {
                        mediaPanelOpen = false;
                        hideGifPanel();
                        showContent();
                    }

                    break;
                // Switches to the editing layout after committing the buffer, and records the
                // cursor offset as selectionStart for handleCursorAction.
                case -50: // editing keyboard

                    setQwertyOn(false);
                    showToggleRow();
                    if (inputConnection != null) {
                        inputConnection.commitText(composingText, 1);
                    }
                    keyboardView.setKeyboard(editingKeyboard);
                    selectionStart = inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 0)
                            .length();
                    break;

                // Commits the buffer, then switches between the letter and symbol layouts through
                // toggleKeyboardMode.
                case Keyboard.KEYCODE_MODE_CHANGE:

                    inputConnection.commitText(composingText, 1);
                    showToggleRow();
                    toggleKeyboardMode();
                    break;

                case -100:
                case -40:
                case -30:
                case -20:
                    // these codes only play the key sound
                    break;

                default:

                    // While keyboardView.keyBorderEnabled is set, letter codes are not committed.
                    if (!keyboardView.keyBorderEnabled) {
                        commitCharacter(primaryCode, keyCodes);
                    }
                    break;
            }

            if (!soundEnabled) {
                return;
            }
        }
        soundPool.play(soundId, volume, volume, 1, 0, 1f);

    }


    /**
     * Vibrates for 6 ms on every key press when vibration is enabled in preferences.
     */
    @Override
    public void onPress(int primaryCode) {
        if (vibrationEnabled) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(6);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Reads composingText when run, so it must run before onKey replaces the buffer. A word that
     * checkAndRecordWord does not report as known is passed to checkNewWord.
     */
    class WordSaver implements Runnable {
        @Override
        public void run() {
            if (!dictionary.checkAndRecordWord(composingText.toString()))
                dictionary.checkNewWord(composingText.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // A hardware delete goes through the on-screen delete path only while a word is being
            // composed. Otherwise the editor handles it.
            case KeyEvent.KEYCODE_DEL:

                if (composingText.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                // Returning false leaves Enter to the default handling.
                return false;


            case KeyEvent.KEYCODE_BACK:


                // handleBack gets the first chance at Back, with auto-repeats excluded. When it
                // returns false, the event goes on to the default handling.
                if (event.getRepeatCount() == 0 && keyboardView != null) {
                    if (keyboardView.handleBack()) {
                        return true;
                    }
                }
                break;

            default:

                // Printable hardware keys join the composing word only in fields that have
                // suggestions enabled.
                if (suggestionsEnabled && handleKeyEvent(keyCode, event)) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the meta state in step with handleKeyEvent, which updates it only under the same
     * condition.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (suggestionsEnabled) {
            metaState = MetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Chooses the layout and suggestion mode for the new field from its input type. A number or
     * date field gets symbols and a phone field the dialpad. A password text field gets letters
     * with suggestions off and passwordField set, and an email or URI field gets letters with
     * suggestions off. The auto-complete flag turns on completion mode in fullscreen, and any
     * other class keeps letters. The chosen layout is only stored here; onStartInputView shows it.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        inputConnection = getCurrentInputConnection();
        composingText.setLength(0);
        updateComposing();
        if (!restarting) {
            // Clear shift states.
            metaState = 0;
        }
        suggestionsEnabled = false;
        completionMode = false;
        completions = null;
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                inputKeyboard = symbolsKeyboard;
                break;

            case InputType.TYPE_CLASS_PHONE:
                inputKeyboard = dialpadKeyboard;
                setQwertyOn(false);
                break;
            case InputType.TYPE_CLASS_TEXT:
                inputKeyboard = qwertyKeyboard;
                setQwertyOn(true);
                suggestionsEnabled = true;
                passwordField = false;
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    suggestionsEnabled = false;
                    passwordField = true;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    suggestionsEnabled = false;
                }

                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    suggestionsEnabled = false;
                    completionMode = isFullscreenMode();
                }
                updateShiftState(attribute);
                break;


            default:
                inputKeyboard = qwertyKeyboard;
                updateShiftState(attribute);
                break;
        }
        // Sets the action key label from imeOptions; loadKeyboardLayouts must already have built
        // the chosen layout.
        inputKeyboard.updateActionKeyLabel(getResources(), attribute.imeOptions);
        inputKeyboard.setListener(candidateListener);
    }

    /**
     * Resumes a paused video background and shows the layout chosen in onStartInput with any popup
     * closed. It then reloads the key sound and re-reads the preferences, whose defaults are
     * suggestions on, vibration on, sound off and system emoji off.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);


        if (!inputViewReady) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                inputViewReady = true;
            }

        }

        if (animatedBackground != null) {

            animatedBackground.onResume();
        }


        keyboardView.setKeyboard(inputKeyboard);
        keyboardView.closing();
        loadSounds();
        showSuggestions = defaultPrefs.getBoolean(getPackageName()
                + ".SHOW_SUGGESTIONS", true);
        vibrationEnabled = defaultPrefs.getBoolean(getPackageName()
                + ".ENABLE_VIBRATION", true);
        soundEnabled = defaultPrefs.getBoolean(getPackageName()
                + ".ENABLE_SOUND", false);
        defaultEmojiEnabled = defaultPrefs.getBoolean(getPackageName()
                + ".ENABLE_DEF_EMOJI", false);
        // The stored volume is divided by 15 for SoundPool, which takes values from 0 to 1.
        // Example: 15 gives 1.0, 6 gives 0.4, and the default 1 gives about 0.067.
        volume = defaultPrefs.getFloat("Key_Vol", 1);
        volume = volume / 15;
    }

    /**
     * Handles keys that output text. The pending word and the new text are committed inside one
     * batch edit, so the editor applies them together.
     */
    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
            return;
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 1);
        ic.endBatchEdit();
        updateShiftState(getCurrentInputEditorInfo());
    }

    /**
     * Drops the composition when the cursor moves away from the end of the composing region.
     * Example: with a composing span from 10 to 13, a tap at 5 gives newSelStart 5, not 13. The
     * buffer is emptied, and finishComposingText leaves the text as typed.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd, int candidatesStart,
                                  int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        if (composingText.length() > 0
                && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            composingText.setLength(0);
            updateComposing();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null)
                ic.finishComposingText();
        }

    }

    /**
     * Resets every panel to the letter keyboard. Exceptions are ignored because the panels and
     * rows are null before the input view exists.
     */
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        try {
            hideMenuPanel();
            hideEmojiPanel();
            hideEmojiArtPanel();
            hideEmotiPanel();
            hideStickerPanel();
            hideGifPanel();
            showMainRow();
            showContent();
        } catch (Exception e) {
        }
    }

    /**
     * Re-registers the emoji click listener each time the window appears; a null emojiKeyboard is
     * ignored.
     */
    @Override
    public void onWindowShown() {
        try {
            emojiKeyboard.listenForEmojiClicks();
        } catch (Exception e) {
        }
    }

    void hideMainRow() {
        mainRow.setVisibility(View.GONE);
    }


    void showSubRow() {
        subRow.setVisibility(View.VISIBLE);
        mainRow.setVisibility(View.GONE);
    }

    void showMainRow() {
        subRow.setVisibility(View.GONE);
        mainRow.setVisibility(View.VISIBLE);
    }

    /**
     * The toggle row and the candidate strip share one place: this method shows the row, and
     * hideToggleRow shows the strip.
     */
    public void showToggleRow() {
        toggleRowLayout.setVisibility(View.VISIBLE);
        candidateView.setVisibility(View.GONE);
    }



    /**
     * Swipe gestures map to closing, backspace and, in completion mode only, picking the first
     * completion.
     */
    @Override
    public void swipeDown() {
        closeKeyboard();
    }

    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    @Override
    public void swipeRight() {
        if (completionMode) {
            pickFirstSuggestion();
        }
    }

    @Override
    public void swipeUp() {

    }

    /**
     * Passed to each layout in onStartInput; it adds no methods of its own.
     */
    class IdleCandidateListener implements CandidateListener {

    }

    /**
     * Handles the top-row buttons by view id. Down hides the keyboard along with the key area and
     * main row, abc returns from any media panel to the letter keyboard, and the media buttons
     * forward their key codes to onKey. Sticker and GIF errors become a toast.
     */
    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.downIcon:
                    mediaPanelOpen = false;
                    requestHideSelf(0);
                    hideMenuPanel();
                    hideContent();
                    hideMainRow();
                    break;
                case R.id.abcIcon:
                    hideMenuPanel();
                    hideEmojiPanel();
                    hideEmojiArtPanel();
                    hideEmotiPanel();
                    hideStickerPanel();
                    hideGifPanel();
                    showMainRow();

                    showContent();
                    mediaPanelOpen = false;
                    break;
                case R.id.downIconSub:
                    mediaPanelOpen = false;
                    requestHideSelf(0);
                    break;
                case R.id.ibemoji:
                    hideMenuPanel();
                    onKey(-10, null);
                    break;
                case R.id.ibart:
                    hideMenuPanel();
                    onKey(-11, null);
                    break;
                case R.id.ibemoti:
                    hideMenuPanel();
                    onKey(-12, null);
                    break;
                case R.id.ibstk:
                    try {
                        hideMenuPanel();
                        onKey(-13, null);

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Please Open " + getResources().getString(R.string.app_name) + " Once Times!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.ibgif:
                    try {
                        hideMenuPanel();
                        onKey(-14, null);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Please Open " + getResources().getString(R.string.app_name) + " Once Times!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.menuIcon:
                    toggleMenuPanel();
                    break;

            }
        }
    }

    /**
     * Returns the text between the last space before the cursor and the cursor. Example: "hello
     * wor" gives "wor", and text without a space is returned whole. No connection or no text gives
     * "". Only spaces count as boundaries.
     */
    public String getCurrentWord() {
        CharSequence newCurrentWord = "";

        if (inputConnection != null) {
            CharSequence beforeText = inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 0);

            if (beforeText != null && beforeText.length() > 0) {

                int wordStart = beforeText.toString().lastIndexOf(" ");

                if (wordStart < beforeText.length()) {
                    wordStart += 1;
                    newCurrentWord = beforeText.subSequence(wordStart, beforeText.length());
                }

            }
        }
        return newCurrentWord.toString();
    }

    /**
     * Looks up dictionary words that start with the query off the main thread, then fills the
     * strip on the main thread. A cancelled task does not reach onPostExecute, so only the newest
     * query changes the strip.
     */
    public class SuggestionLoader extends AsyncTask<String, Void, ArrayList<String>> {
        ArrayList<String> foundWords = new ArrayList<>();

        String lastQuery;

        protected ArrayList<String> queryWords(String... params) {
            lastQuery = params[0];
            // Lower-cased prefix pattern. Example: "He" becomes "he%". The query keeps the six
            // rows with the highest word_repeat_count, and column 1 of each row is taken as the
            // word.
            String[] wordFilter = new String[]{lastQuery.toLowerCase() + "%"};
            Cursor cursor = dictionary.database.query("Suggestion_List", null, "word_list LIKE ?",
                    wordFilter, null, null, "word_repeat_count DESC", "6");

            if (cursor == null) {

                return null;
            }

            for (int v = 0; v < cursor.getCount(); v++) {
                cursor.moveToPosition(v);
                String word = cursor.getString(1);
                if (!foundWords.contains(word)) {
                    foundWords.add(word);
                }
            }
            cursor.close();
            return foundWords;
        }

        /**
         * Appends the matches after the typed word and rebuilds the strip. Each view's click
         * passes its own position, so position 0 reaches onSuggestionClick as the typed word. The
         * strip is then scrolled back to its start.
         */
        protected void showWords(ArrayList<String> resultFromDB) {

            if (this.foundWords.size() > 0) {
                suggestionList.addAll(this.foundWords);
            }

            suggestionLinear.removeAllViews();

            for (int v = 0; v < suggestionList.size(); v++) {
                final TextView candidate = suggestionAdapter.createCandidateView(v, suggestionList.get(v));
                suggestionLinear.addView(candidate, v);
                final int position = v;
                candidate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSuggestionClick(candidate, position);
                    }
                });
            }

            suggestionScroll.fullScroll(View.FOCUS_LEFT);
            completionWords = this.foundWords;
            foundWords.clear();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            return queryWords(params);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            showWords(result);
        }

    }

    /**
     * Symbols, shifted symbols, editing and dialpad layouts return to letters. Any other layout,
     * including the shifted layout of language 1, switches to unshifted symbols.
     */
    public void toggleKeyboardMode() {

        if (keyboardView == null) {
            return;
        }
        Keyboard keyboard = keyboardView.getKeyboard();

        if (keyboard == symbolsKeyboard || keyboard == symbolsShiftKeyboard || keyboard == editingKeyboard || keyboard == dialpadKeyboard) {

            keyboard = qwertyKeyboard;
            setQwertyOn(true);
        } else {
            keyboard = symbolsKeyboard;
            setQwertyOn(false);
        }
        keyboardView.setKeyboard(keyboard);
        if (keyboard == symbolsKeyboard) {
            symbolsKeyboard.setShifted(false);
        }

    }

    /**
     * Used by a right swipe in completion mode.
     */
    public void pickFirstSuggestion() {
        pickSuggestion(0);

    }

    /**
     * Shows the candidate strip in place of the toggle row; updateSuggestions calls it when the
     * strip has an entry.
     */
    public void hideToggleRow() {
        toggleRowLayout.setVisibility(View.GONE);
        candidateView.setVisibility(View.VISIBLE);
    }

    public void loadSounds() {
        // A new SoundPool is created on each load, after the previous one is released, with the
        // chosen sound (default_key if none is stored) at priority 1.
        if (soundPool != null)
            soundPool.release();
        soundPool = new SoundPool(0, AudioManager.STREAM_MUSIC, 0);
        // The preference stores a raw resource id. The pool loads it at priority 1 and returns the
        // id that play uses.
        int soundNo = defaultPrefs.getInt(PreferenceKeys.soundPreferenceKey, R.raw.default_key);
        soundId = soundPool.load(getApplicationContext(), soundNo, 1);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener());
    }

    /**
     * Sets soundLoaded when the pool reports a finished load, whatever the status.
     */
    class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            soundLoaded = true;
        }

    }

    /**
     * Hides the keyboard and shares the selected sticker with the most recently used app. Above
     * KITKAT_WATCH, the app comes from usage statistics since time 0, keyed by last-used time in a
     * TreeMap so the largest key wins; below it, the top running task is used. With no statistics,
     * the name stays "" and goes to shareImage as it is.
     */
    public void shareToForegroundApp() {
        requestHideSelf(0);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String foregroundAppPackageName = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, time);
            if (stats != null && !stats.isEmpty()) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                foregroundAppPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            }

        } else {
            foregroundAppPackageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        shareImage(foregroundAppPackageName);
    }

    /**
     * Receives events from the speech view. Closing restores the main row and the key area hidden
     * when voice input started, and results are committed directly.
     */
    class SpeechCallbackImpl implements SpeechCallback {


        @Override
        public void onSpeechClose() {
            speechPopup.dismiss();
            showMainRowOnly();
            showContent();
        }

        @Override
        public void onSpeechResult(String result) {
            inputConnection.commitText(result, 1);
        }

        @Override
        public void onBackspaceRelease() {
            backspaceHeld = false;
        }

        @Override
        public void onBackspaceHold() {
            backspaceHeld = true;
            // The Handler is created on the calling thread, so the posted backspaces run there and
            // not on the loop thread. Example: a hold of about one second posts about ten
            // backspaces.
            final Handler handler = new Handler();

            // While the speech panel's backspace is held, this loop posts one backspace to the
            // main thread every 100 ms until onBackspaceRelease clears backspaceHeld.
            Thread t = new Thread() {
                @Override
                public void run() {
                    while (backspaceHeld) {
                        handler.post(new RepeatBackspaceTask());
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                    }
                }

                class RepeatBackspaceTask implements Runnable {
                    @Override
                    public void run() {
                        handleBackspace();
                    }
                }

            };
            t.start();
        }

    }

    /**
     * Created in onCreate and attached to the speech view each time voice input starts.
     */
    SpeechCallback speechCallback;


}
