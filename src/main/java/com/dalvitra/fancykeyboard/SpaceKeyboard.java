/*
 * Keyboard layout that remembers its special keys while the XML is parsed, so icons and the enter
 * key's label can be swapped later without searching the key list. Each setter does nothing when
 * the layout lacks that key. Every key is built as a GatedKey, which ignores presses while
 * WavyKeyboardView.isDebugEnabled() returns true.
 */
package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

public class SpaceKeyboard extends Keyboard {

    /**
     * These fields are filled by createKeyFromXml while the superclass constructor parses the
     * layout, before this class's field initializers run. They must stay without initializers;
     * adding one would reset the field after parsing.
     */
    public Key spaceKey;
    public Key enterKey;
    public Key editingKey;
    public Key emojiKey;
    public Key shiftKey;
    public Key deleteKey;
    public CandidateListener listener;

    public SpaceKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    void updateActionKeyLabel(Resources resources, int imeOptions) {
        if (enterKey != null) {
            // IME_FLAG_NO_ENTER_ACTION is kept in the mask, so any options carrying it match no
            // case. For example, IME_ACTION_SEARCH with the flag gives 0x40000003 and falls to
            // default, which shows the return icon. Actions that have no case, such as DONE, also
            // fall to default.
            switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    // Text actions clear both icons so that the label is drawn instead.
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = resources.getText(R.string.label_go_key);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = resources.getText(R.string.label_next_key);
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    enterKey.icon = resources.getDrawable(R.drawable.sym_keyboard_search);
                    enterKey.label = null;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = resources.getText(R.string.label_send_key);
                    break;
                default:
                    enterKey.icon = resources.getDrawable(R.drawable.sym_keyboard_return);
                    enterKey.label = null;
                    break;
            }
        }
    }

    void setSpaceIcon(Drawable icon) {
        if (spaceKey != null) {
            spaceKey.icon = icon;
        }
    }

    public void setListener(CandidateListener listener) {
        this.listener = listener;
    }

    void setShiftIcon(Drawable icon) {
        if (shiftKey != null) {
            shiftKey.icon = icon;
        }
    }

    void setEmojiIcon(Drawable icon) {
        if (emojiKey != null) {
            emojiKey.icon = icon;
        }
    }

    /**
     * Files each key by its first code. If several keys share a code, the last one parsed is kept.
     * Code 10 fills enterKey, 32 fills spaceKey, -50 fills editingKey and -10 fills emojiKey.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        GatedKey key = new GatedKey(res, parent, x, y, parser);
        switch (key.codes[0]) {
            case KEYCODE_DELETE:
                deleteKey = key;
                break;
            case 10:
                enterKey = key;
                break;
            case 32:
                spaceKey = key;
                break;
            case -50:
                editingKey = key;
                break;
            case -10:
                emojiKey = key;
                break;
            case KEYCODE_SHIFT:
                shiftKey = key;
                break;
        }
        return key;
    }

    void setEnterIcon(Drawable icon) {
        if (enterKey != null) {
            enterKey.icon = icon;
        }
    }

    void setEditingIcon(Drawable icon) {
        if (editingKey != null) {
            editingKey.icon = icon;
        }
    }

    void setDeleteIcon(Drawable icon) {
        if (deleteKey != null) {
            deleteKey.icon = icon;
        }
    }

    public class GatedKey extends Key {

        /**
         * False until the first press, so a release is forwarded only after a press that reached
         * super.onPressed.
         */
        boolean pressEnabled;

        public GatedKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        @Override
        public int[] getCurrentDrawableState() {
            return super.getCurrentDrawableState();
        }

        @Override
        public void onPressed() {
            // In debug mode the press is swallowed and pressEnabled is cleared, so the matching
            // onReleased is skipped too and the key's pressed state never changes.
            if (WavyKeyboardView.isDebugEnabled()) {
                pressEnabled = false;
                return;
            }
            pressEnabled = true;
            super.onPressed();
        }

        @Override
        public void onReleased(boolean inside) {
            if (pressEnabled) {
                super.onReleased(inside);
            }
        }


    }
}
