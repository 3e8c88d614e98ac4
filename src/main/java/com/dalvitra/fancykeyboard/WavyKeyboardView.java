package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dalvitra.fancykeyboard.store.ThemeKeys;
import com.dalvitra.fancykeyboard.store.ThemeResources;

/**
 * The main keyboard view. Adds to the themed drawing of WavyMiniKeyboardView the colours the
 * candidate strip and background use, the editing keyboard's selection flag and the font chosen
 * on the font screen.
 */
public class WavyKeyboardView extends WavyMiniKeyboardView {
    /**
     * Static, so shared by every keyboard view.
     */
    static boolean debugEnabled = false;

    // These are set by setTheme, which the super constructor already calls, so they must not
    // have initialisers that would reset them afterwards.
    int highlightTextColor, firstCandidateTextColor, keyboardColor;
    /**
     * No initialisers, for the same reason as the colour fields above.
     */
    boolean selectionMode, keyBorderEnabled;
    boolean mQuertyOn;

    public WavyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    void setmQuertyOn(boolean qwertyOn) {
        mQuertyOn = qwertyOn;
    }

    @Override
    public void setTheme(Context context) {
        // The base theme is applied first; the colours and typeface below are set after it.
        super.setTheme(context);
        // Looked up by resource name in the active theme.
        keyboardColor = ThemeResources.getColorResource("keyboard_color", context);
        firstCandidateTextColor = ThemeResources.getColorResource("popup_sp_text_color", context);
        highlightTextColor = ThemeResources.getColorResource("special_key_text_color", context);
        // The font screen saves the chosen font's package and asset path in the default
        // preferences; a font that can no longer be read leaves the default font in place.
        String fontPackage = prefs.getString(ThemeKeys.fontPackageKey, context.getPackageName());
        // With no saved choice, DEFAULT.TTF is read from this application's own assets.
        String fontPath = prefs.getString(ThemeKeys.fontPathKey, "DEFAULT.TTF");
        try {
            paint.setTypeface(Typeface.createFromAsset(
                    context.createPackageContext(fontPackage, 0).getAssets(), fontPath));
        } catch (Exception e) {
        }
    }
}
